/*
 * Mutable contact record with private fields: the same ids and display fields as AttOrFans, plus
 * user_type, verify_status and contact_name_letter. The eleven-argument constructor fills every
 * field except contact_name_letter, which only setContact_name_letter sets, and toString renders
 * all twelve fields.
 */
package com.elrovel.www.cf.Entity;

public class Contacts {
    /**
     * Neither constructor sets this, so it stays null until setContact_name_letter is called;
     * nothing here computes it from contact_nick_name.
     */
    private String contact_name_letter  ; // 姓名第一个字母
    private int contact_id;      // 联系人表ID
    private int user_id;        // 用户ID
    private int contact_user_id;    // 联系人ID
    private String contact_nick_name;  // 昵称
    private String contact_user_image;    // 头像
    private String contact_user_role_text;  // 角色，类型
    private String contact_city;   //所在城市
    private String contact_co;  // 所在公司
    /**
     * With the no-argument constructor, user_type is an int that reads 0 and verify_status is a
     * String that reads null.
     */
    private int user_type;  // 联系人类型
    private String verify_status;  // 认证状态
    /**
     * An unparsed string; no date format is checked.
     */
    private String create_time; // 创建时间
    public Contacts() {
    }

    /**
     * contact_name_letter is not a parameter, so an object built here prints
     * contact_name_letter='null' in toString until the setter runs.
     */
    public Contacts(int contact_id, int user_id, int contact_user_id, String contact_nick_name, String contact_user_image, String contact_user_role_text, String contact_city, String contact_co, int user_type, String verify_status, String create_time) {
        this.contact_id = contact_id;
        this.user_id = user_id;
        this.contact_user_id = contact_user_id;
        this.contact_nick_name = contact_nick_name;
        this.contact_user_image = contact_user_image;
        this.contact_user_role_text = contact_user_role_text;
        this.contact_city = contact_city;
        this.contact_co = contact_co;
        this.user_type = user_type;
        this.verify_status = verify_status;
        this.create_time = create_time;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getVerify_status() {
        return verify_status;
    }

    public void setVerify_status(String verify_status) {
        this.verify_status = verify_status;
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

    public String getContact_name_letter() {
        return contact_name_letter;
    }

    public void setContact_name_letter(String contact_name_letter) {
        this.contact_name_letter = contact_name_letter;
    }

    @Override
    public String toString() {
        // Fields print in constructor order with contact_name_letter last, although it is declared
        // first. Strings are single-quoted, so a null city appears as contact_city='null'. For
        // example, contact_id 3 with user_type 2 yields output that starts Contacts{contact_id=3
        // and later contains user_type=2.
        return "Contacts{" +
                "contact_id=" + contact_id +
                ", user_id=" + user_id +
                ", contact_user_id=" + contact_user_id +
                ", contact_nick_name='" + contact_nick_name + '\'' +
                ", contact_user_image='" + contact_user_image + '\'' +
                ", contact_user_role_text='" + contact_user_role_text + '\'' +
                ", contact_city='" + contact_city + '\'' +
                ", contact_co='" + contact_co + '\'' +
                ", user_type=" + user_type +
                ", verify_status='" + verify_status + '\'' +
                ", create_time='" + create_time + '\'' +
                ", contact_name_letter='" + contact_name_letter + '\'' +
                '}';
    }
}
