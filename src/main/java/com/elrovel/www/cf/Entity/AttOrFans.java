/*
 * Mutable holder for one contact entry that pairs a user_id with a contact_user_id and carries the
 * contact's display details. It has the same fields as Contacts except user_type, verify_status
 * and contact_name_letter. It has no toString, equals or hashCode, so two instances with equal
 * values are still unequal.
 */
package com.elrovel.www.cf.Entity;

/**
 * 联系人对象
 */

public class AttOrFans {
    /**
     * Package-private fields, so same-package code can change them without using the setters.
     */
    int contact_id ;
    int user_id ;
    int contact_user_id ;
    String contact_nick_name ;
    String contact_user_image ;
    String contact_user_role_text ;
    String contact_city ;
    String contact_co ;
    /**
     * create_time is an unparsed string; no date format is enforced.
     */
    String create_time ;

    /**
     * Arguments are positional and several neighbouring ones are Strings, so passing the nickname
     * and the image in swapped order compiles without error.
     */
    public AttOrFans(int contact_id, int user_id, int contact_user_id, String contact_nick_name, String contact_user_image, String contact_user_role_text, String contact_city, String contact_co, String create_time) {
        this.contact_id = contact_id;
        this.user_id = user_id;
        this.contact_user_id = contact_user_id;
        this.contact_nick_name = contact_nick_name;
        this.contact_user_image = contact_user_image;
        this.contact_user_role_text = contact_user_role_text;
        this.contact_city = contact_city;
        this.contact_co = contact_co;
        this.create_time = create_time;
    }

    public int getContact_id() {
        return contact_id;
    }

    public void setContact_id(int contact_id) {
        this.contact_id = contact_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getContact_user_id() {
        return contact_user_id;
    }

    public void setContact_user_id(int contact_user_id) {
        this.contact_user_id = contact_user_id;
    }

    public String getContact_nick_name() {
        return contact_nick_name;
    }

    public void setContact_nick_name(String contact_nick_name) {
        this.contact_nick_name = contact_nick_name;
    }

    public String getContact_user_image() {
        return contact_user_image;
    }

    public void setContact_user_image(String contact_user_image) {
        this.contact_user_image = contact_user_image;
    }

    public String getContact_user_role_text() {
        return contact_user_role_text;
    }

    public void setContact_user_role_text(String contact_user_role_text) {
        this.contact_user_role_text = contact_user_role_text;
    }

    public String getContact_city() {
        return contact_city;
    }

    public void setContact_city(String contact_city) {
        this.contact_city = contact_city;
    }

    public String getContact_co() {
        return contact_co;
    }

    public void setContact_co(String contact_co) {
        this.contact_co = contact_co;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * This no-argument constructor is placed last; it leaves every int at 0 and every String null
     * until the setters run.
     */
    public AttOrFans() {

    }
}
