/*
 * Holds one entry as twenty-eight values that the full constructor or setters fill, plus two
 * Bitmap fields, logo and hengfu, that only setLogo and setHengfu fill. Each accessor passes its
 * field straight through with no checks or conversion. toString renders all thirty fields on one
 * line, including both String arrays and both Bitmaps, so the object can be inspected as a whole.
 */
package com.elrovel.www.cf.Entity;

import android.graphics.Bitmap;

import java.util.Arrays;

public class Index {

    /**
     * Fields have no access modifier, so code in the same package can read or write them without
     * the accessors.
     */
    int id;
    int trend_id;
    boolean is_praised;
    int praise_count;
    int comt_count;
    String trend_content;
    /**
     * Declared after trend_content, but the full constructor takes it fourth, right after
     * is_praised. Matching callers to field order here would shift every argument.
     */
    String scence_type;
    String trend_type;
    String ctry;
    String create_time;
    String space_time;
    /**
     * An array kept by reference; null is allowed, and toString prints it as null through
     * Arrays.toString.
     */
    String[] img_links;
    int user_id;
    String nick_name;
    String user_image;
    /**
     * df_p_id is a String even though id, trend_id and user_id are int, so it defaults to null
     * rather than 0.
     */
    String df_p_id;
    String df_p_img;
    String df_p_name;
    /**
     * related1 is int while related2 to related7 are Strings, so after the empty constructor
     * related1 reads 0 and the others read null.
     */
    int related1;
    String related2;
    String proj_area;
    String related3;
    String position;
    String[] demand_user_role_text;
    String related4;
    String related5;
    String related6;
    String related7;

    /**
     * Neither Bitmap is a constructor parameter; both stay null until their setter is called,
     * whichever constructor built the object.
     */
    Bitmap logo;
    Bitmap hengfu;

    public String getScence_type() {
        return scence_type;
    }

    public void setScence_type(String scence_type) {
        this.scence_type = scence_type;
    }

    public String getDf_p_id() {
        return df_p_id;
    }

    public void setDf_p_id(String df_p_id) {
        this.df_p_id = df_p_id;
    }

    public String getDf_p_img() {
        return df_p_img;
    }

    public void setDf_p_img(String df_p_img) {
        this.df_p_img = df_p_img;
    }

    public String getDf_p_name() {
        return df_p_name;
    }

    public void setDf_p_name(String df_p_name) {
        this.df_p_name = df_p_name;
    }

    /**
     * Leaves ints at 0, is_praised false, and every String, array and Bitmap null.
     */
    public Index() {

    }

    public String getRelated6() {
        return related6;
    }

    public void setRelated6(String related6) {
        this.related6 = related6;
    }

    public String getRelated7() {
        return related7;
    }

    public void setRelated7(String related7) {
        this.related7 = related7;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTrend_id() {
        return trend_id;
    }

    public void setTrend_id(int trend_id) {
        this.trend_id = trend_id;
    }

    public boolean isIs_praised() {
        return is_praised;
    }

    public void setIs_praised(boolean is_praised) {
        this.is_praised = is_praised;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getComt_count() {
        return comt_count;
    }

    public void setComt_count(int comt_count) {
        this.comt_count = comt_count;
    }

    public String getTrend_content() {
        return trend_content;
    }

    public void setTrend_content(String trend_content) {
        this.trend_content = trend_content;
    }

    public String getTrend_type() {
        return trend_type;
    }

    public void setTrend_type(String trend_type) {
        this.trend_type = trend_type;
    }

    public String getCtry() {
        return ctry;
    }

    public void setCtry(String ctry) {
        this.ctry = ctry;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getSpace_time() {
        return space_time;
    }

    public void setSpace_time(String space_time) {
        this.space_time = space_time;
    }

    public String[] getImg_links() {
        return img_links;
    }

    /**
     * Stores the caller's array without copying; later edits to that array are visible through
     * getImg_links and in toString.
     */
    public void setImg_links(String[] img_links) {
        this.img_links = img_links;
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

    public int getRelated1() {
        return related1;
    }

    public void setRelated1(int related1) {
        this.related1 = related1;
    }

    public String getRelated2() {
        return related2;
    }

    public void setRelated2(String related2) {
        this.related2 = related2;
    }

    public String getProj_area() {
        return proj_area;
    }

    public void setProj_area(String proj_area) {
        this.proj_area = proj_area;
    }

    public String getRelated3() {
        return related3;
    }

    public void setRelated3(String related3) {
        this.related3 = related3;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String[] getDemand_user_role_text() {
        return demand_user_role_text;
    }

    public void setDemand_user_role_text(String[] demand_user_role_text) {
        this.demand_user_role_text = demand_user_role_text;
    }

    public String getRelated4() {
        return related4;
    }

    public void setRelated4(String related4) {
        this.related4 = related4;
    }

    public String getRelated5() {
        return related5;
    }

    public void setRelated5(String related5) {
        this.related5 = related5;
    }

    /**
     * Takes twenty-eight values, with scence_type in fourth place rather than its field position.
     * Most neighbours are Strings, for example trend_content, trend_type and ctry, so a misplaced
     * argument compiles silently.
     */
    public Index(int id, int trend_id, boolean is_praised, String scence_type, int praise_count, int comt_count, String trend_content, String trend_type, String ctry, String create_time, String space_time, String[] img_links, int user_id, String nick_name, String user_image, String df_p_id, String df_p_img, String df_p_name, int related1, String related2, String proj_area, String related3, String position, String[] demand_user_role_text, String related4, String related5, String related6, String related7) {
        this.id = id;
        // Each line writes a distinct field from its own parameter, so the order of these
        // assignments has no effect.
        this.scence_type = scence_type;
        this.trend_id = trend_id;
        this.is_praised = is_praised;
        this.praise_count = praise_count;
        this.comt_count = comt_count;
        this.trend_content = trend_content;
        this.trend_type = trend_type;
        this.ctry = ctry;
        this.create_time = create_time;
        this.space_time = space_time;
        this.img_links = img_links;
        this.user_id = user_id;
        this.nick_name = nick_name;
        this.user_image = user_image;
        this.df_p_id = df_p_id;
        this.df_p_img = df_p_img;
        this.df_p_name = df_p_name;
        this.related1 = related1;
        this.related2 = related2;
        this.proj_area = proj_area;
        this.related3 = related3;
        this.position = position;
        this.demand_user_role_text = demand_user_role_text;
        this.related4 = related4;
        this.related5 = related5;
        this.related6 = related6;
        this.related7 = related7;
    }

    /**
     * Returns null unless setLogo has been called, since no constructor sets it.
     */
    public Bitmap getLogo() {
        return logo;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public Bitmap getHengfu() {
        return hengfu;
    }

    public void setHengfu(Bitmap hengfu) {
        this.hengfu = hengfu;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null String prints as 'null', which
        // looks the same as the text "null". Arrays go through Arrays.toString, so img_links
        // {"a","b"} prints img_links=[a, b] and a null array prints img_links=null. The Bitmaps
        // print through their own toString.
        return "Index{" +
                "id=" + id +
                ", trend_id=" + trend_id +
                ", is_praised=" + is_praised +
                ", praise_count=" + praise_count +
                ", comt_count=" + comt_count +
                ", scence_type='" + scence_type + '\'' +
                ", trend_content='" + trend_content + '\'' +
                ", trend_type='" + trend_type + '\'' +
                ", ctry='" + ctry + '\'' +
                ", create_time='" + create_time + '\'' +
                ", space_time='" + space_time + '\'' +
                ", img_links=" + Arrays.toString(img_links) +
                ", user_id=" + user_id +
                ", nick_name='" + nick_name + '\'' +
                ", user_image='" + user_image + '\'' +
                ", df_p_id='" + df_p_id + '\'' +
                ", df_p_img='" + df_p_img + '\'' +
                ", df_p_name='" + df_p_name + '\'' +
                ", related1=" + related1 +
                ", related2='" + related2 + '\'' +
                ", proj_area='" + proj_area + '\'' +
                ", related3='" + related3 + '\'' +
                ", position='" + position + '\'' +
                ", demand_user_role_text=" + Arrays.toString(demand_user_role_text) +
                ", related4='" + related4 + '\'' +
                ", related5='" + related5 + '\'' +
                ", related6='" + related6 + '\'' +
                ", related7='" + related7 + '\'' +
                ", logo=" + logo +
                ", hengfu=" + hengfu +
                '}';
    }
}
