/*
 * Holds nine user values, an int id and eight Strings, with one getter and one setter each. The
 * only constructor requires all nine values, so an empty instance cannot be built and filled in
 * later. Nothing is checked or derived; setters simply overwrite the stored value.
 */
package com.elrovel.www.cf.Entity;

public class User {

    int user_id;
    String user_name;
    String user_image;
    String co_name;
    String ctiy;
    String postion;
    /**
     * A single String here, whereas Find keeps user_role_text as an array of Strings.
     */
    String user_role_text;
    /*昵称*/
    String nick_name;
    /*区域*/
    String common_area;

    /**
     * Takes common_area before nick_name, the opposite of the field order. Both are Strings, so
     * swapped arguments compile and land in the wrong fields.
     */
    public User(int user_id, String user_name, String user_image, String co_name, String ctiy, String postion, String user_role_text, String common_area, String nick_name) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_image = user_image;
        this.co_name = co_name;
        this.ctiy = ctiy;
        this.postion = postion;
        this.user_role_text = user_role_text;
        this.nick_name = nick_name;
        this.common_area = common_area;
    }

    public String getCommon_area() {
        return common_area;
    }

    public void setCommon_area(String common_area) {
        this.common_area = common_area;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getCo_name() {
        return co_name;
    }

    public void setCo_name(String co_name) {
        this.co_name = co_name;
    }

    public String getCtiy() {
        return ctiy;
    }

    public void setCtiy(String ctiy) {
        this.ctiy = ctiy;
    }

    public String getPostion() {
        return postion;
    }

    public void setPostion(String postion) {
        this.postion = postion;
    }

    public String getUser_role_text() {
        return user_role_text;
    }

    public void setUser_role_text(String user_role_text) {
        this.user_role_text = user_role_text;
    }
}
