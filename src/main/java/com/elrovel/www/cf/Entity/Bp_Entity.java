/*
 * Mutable holder for one bp record that ties a bp_id to a user_id and a proj_id and carries an
 * org.json JSONObject of further detail. Values go in through the constructor or the setters and
 * come out unchanged through the getters; nothing is derived or validated here.
 */
package com.elrovel.www.cf.Entity;

import org.json.JSONObject;

/**
 * bp 实体类
 */

public class Bp_Entity {
    int bp_id ;
    int user_id ;
    int proj_id ;
    String proj_image ;
    String bp_name ;
    int view_count ;
    /**
     * The JSONObject is held by reference: the constructor, setDetail and getDetail all pass the
     * same object, so editing it after any of these calls changes what this entity holds.
     */
    JSONObject detail ;
    /**
     * space_time and create_time are independent strings; nothing here computes one from the
     * other.
     */
    String space_time ;
    /**
     * Boolean wrapper that stays null until set; unboxing a null result of getIs_default into a
     * primitive boolean throws NullPointerException.
     */
    Boolean is_default ;
    String create_time ;

    public Bp_Entity(int bp_id, int user_id, int proj_id, String proj_image, String bp_name, int view_count, JSONObject detail, String space_time, Boolean is_default, String create_time) {
        this.bp_id = bp_id;
        this.user_id = user_id;
        this.proj_id = proj_id;
        this.proj_image = proj_image;
        this.bp_name = bp_name;
        this.view_count = view_count;
        this.detail = detail;
        this.space_time = space_time;
        this.is_default = is_default;
        this.create_time = create_time;
    }

    public Bp_Entity() {
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getBp_id() {
        return bp_id;
    }

    public void setBp_id(int bp_id) {
        this.bp_id = bp_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public String getProj_image() {
        return proj_image;
    }

    public void setProj_image(String proj_image) {
        this.proj_image = proj_image;
    }

    public String getBp_name() {
        return bp_name;
    }

    public void setBp_name(String bp_name) {
        this.bp_name = bp_name;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public String getSpace_time() {
        return space_time;
    }

    public void setSpace_time(String space_time) {
        this.space_time = space_time;
    }

    public Boolean getIs_default() {
        return is_default;
    }

    public void setIs_default(Boolean is_default) {
        this.is_default = is_default;
    }

    public JSONObject getDetail() {
        return detail;
    }

    public void setDetail(JSONObject detail) {
        this.detail = detail;
    }
}
