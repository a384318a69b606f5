/*
 * Holds one item as a flat record of thirty fields, grouped by the prefixes act_, proj_ and user_
 * plus several counts and flags, with a plain getter and setter for each. Values go in either all
 * at once through the full constructor, or one by one through the setters after the empty
 * constructor. They come out only through the getters. No method checks, converts or combines
 * fields, so a reader gets back exactly what the caller stored.
 */
package com.elrovel.www.cf.Entity;

public class Find {

    String start_time;
    int id ;
    int act_id;
    String act_subject;
    String act_image;
    int apply_count;
    int bp_id;
    int proj_id;
    String proj_name;
    String proj_logo;
    String proj_image;
    String proj_sign;
    String core_advantage;
    String city;
    /**
     * proj_grogress and proj_grogress_text are separate Strings, and nothing keeps one in step
     * with the other; a setter call on one leaves the other unchanged. The same holds for
     * proj_area and proj_area_text.
     */
    String proj_grogress;
    String proj_grogress_text;
    String proj_area;
    String proj_area_text;
    /**
     * Both amounts are int, so a stored value must fit in 32 bits, at most 2,147,483,647.
     */
    int finc_amount;
    int amount;
    /**
     * user_role is a single String while user_role_text is an array; they are stored independently
     * and no code checks that they agree.
     */
    String user_role;
    String[] user_role_text;
    boolean is_can_viewbp;
    /**
     * Unlike comt_count and fans_count, which are int, this count is a String. Arithmetic on it
     * needs a parse first, and it is null rather than 0 after the empty constructor.
     */
    String follow_count;
    int comt_count;
    int user_id;
    String nick_name;
    String user_image;
    int fans_count;
    boolean is_followed;

    /**
     * Parameters follow the field declaration order one to one. Ten neighbours in a row are
     * Strings, proj_name through proj_area_text, so a swapped argument compiles without error.
     */
    public Find(String start_time, int id, int act_id, String act_subject, String act_image, int apply_count, int bp_id, int proj_id, String proj_name, String proj_logo, String proj_image, String proj_sign, String core_advantage, String city, String proj_grogress, String proj_grogress_text, String proj_area, String proj_area_text, int finc_amount, int amount, String user_role, String[] user_role_text, boolean is_can_viewbp, String follow_count, int comt_count, int user_id, String nick_name, String user_image, int fans_count, boolean is_followed) {
        this.start_time = start_time;
        this.id = id;
        this.act_id = act_id;
        this.act_subject = act_subject;
        this.act_image = act_image;
        this.apply_count = apply_count;
        this.bp_id = bp_id;
        this.proj_id = proj_id;
        this.proj_name = proj_name;
        this.proj_logo = proj_logo;
        this.proj_image = proj_image;
        this.proj_sign = proj_sign;
        this.core_advantage = core_advantage;
        this.city = city;
        this.proj_grogress = proj_grogress;
        this.proj_grogress_text = proj_grogress_text;
        this.proj_area = proj_area;
        this.proj_area_text = proj_area_text;
        this.finc_amount = finc_amount;
        this.amount = amount;
        this.user_role = user_role;
        this.user_role_text = user_role_text;
        this.is_can_viewbp = is_can_viewbp;
        this.follow_count = follow_count;
        this.comt_count = comt_count;
        this.user_id = user_id;
        this.nick_name = nick_name;
        this.user_image = user_image;
        this.fans_count = fans_count;
        this.is_followed = is_followed;
    }

    /**
     * Leaves every int at 0, every boolean false, and the Strings and the array null. A getter
     * called before its setter returns those defaults.
     */
    public Find() {
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * The accessor is named isIs_followed because the bean "is" prefix is added to a field already
     * called is_followed.
     */
    public boolean isIs_followed() {
        return is_followed;
    }

    public void setIs_followed(boolean is_followed) {
        this.is_followed = is_followed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAct_id() {
        return act_id;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public String getAct_subject() {
        return act_subject;
    }

    public void setAct_subject(String act_subject) {
        this.act_subject = act_subject;
    }

    public String getAct_image() {
        return act_image;
    }

    public void setAct_image(String act_image) {
        this.act_image = act_image;
    }

    public int getApply_count() {
        return apply_count;
    }

    public void setApply_count(int apply_count) {
        this.apply_count = apply_count;
    }

    public int getBp_id() {
        return bp_id;
    }

    public void setBp_id(int bp_id) {
        this.bp_id = bp_id;
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public String getProj_name() {
        return proj_name;
    }

    public void setProj_name(String proj_name) {
        this.proj_name = proj_name;
    }

    public String getProj_logo() {
        return proj_logo;
    }

    public void setProj_logo(String proj_logo) {
        this.proj_logo = proj_logo;
    }

    public String getProj_image() {
        return proj_image;
    }

    public void setProj_image(String proj_image) {
        this.proj_image = proj_image;
    }

    public String getProj_sign() {
        return proj_sign;
    }

    public void setProj_sign(String proj_sign) {
        this.proj_sign = proj_sign;
    }

    public String getCore_advantage() {
        return core_advantage;
    }

    public void setCore_advantage(String core_advantage) {
        this.core_advantage = core_advantage;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProj_grogress() {
        return proj_grogress;
    }

    public void setProj_grogress(String proj_grogress) {
        this.proj_grogress = proj_grogress;
    }

    public String getProj_grogress_text() {
        return proj_grogress_text;
    }

    public void setProj_grogress_text(String proj_grogress_text) {
        this.proj_grogress_text = proj_grogress_text;
    }

    public String getProj_area() {
        return proj_area;
    }

    public void setProj_area(String proj_area) {
        this.proj_area = proj_area;
    }

    public String getProj_area_text() {
        return proj_area_text;
    }

    public void setProj_area_text(String proj_area_text) {
        this.proj_area_text = proj_area_text;
    }

    public int getFinc_amount() {
        return finc_amount;
    }

    public void setFinc_amount(int finc_amount) {
        this.finc_amount = finc_amount;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    public String[] getUser_role_text() {
        return user_role_text;
    }

    /**
     * Stores the caller's array reference without copying, so later changes to that array show
     * through getUser_role_text.
     */
    public void setUser_role_text(String[] user_role_text) {
        this.user_role_text = user_role_text;
    }

    public boolean isIs_can_viewbp() {
        return is_can_viewbp;
    }

    public void setIs_can_viewbp(boolean is_can_viewbp) {
        this.is_can_viewbp = is_can_viewbp;
    }

    /**
     * Returns the String as stored, which may be null.
     */
    public String getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(String follow_count) {
        this.follow_count = follow_count;
    }

    public int getComt_count() {
        return comt_count;
    }

    public void setComt_count(int comt_count) {
        this.comt_count = comt_count;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }
}
