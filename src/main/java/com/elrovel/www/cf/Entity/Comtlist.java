/*
 * Mutable record of one comment on a trend. It holds the commenter and the user being replied to,
 * each as an id, a nickname and an image, plus a creation time and an interval time. It is filled
 * by the eleven-argument constructor or by setters after the no-argument one, and nothing is
 * derived or validated.
 */
package com.elrovel.www.cf.Entity;

public class Comtlist {
    /**
     * Fields are package-private, so same-package code may set them directly without the setters.
     */
    int comt_id ; // 评论ID
    int trend_id ; // 动态ID
    String contents ; // 内容
    int comt_user_id ; // 评论人
    String comt_nick_name ; // 评论人昵称
    String comt_user_image ; // 评论人头像
    /**
     * An int, so after the no-argument constructor it reads 0 while the back_ strings read null;
     * nothing here treats 0 as a special value.
     */
    int back_user_id ; // 被回复人
    String back_nick_name ; //被回复人昵称
    String back_user_image; // 被回复人头像
    String create_time ; // 创建时间
    /**
     * Stored exactly as given; nothing here derives space_time from create_time.
     */
    String space_time ; // 间隔时间

    public Comtlist() {
    }

    /**
     * Arguments are positional, with the comt_ fields before the back_ fields; the two nickname
     * strings and the two image strings share a type, so swapping the commenter's values with the
     * replied-to user's values compiles silently.
     */
    public Comtlist(int comt_id, int trend_id, String contents, int comt_user_id, String comt_nick_name, String comt_user_image, int back_user_id, String back_nick_name, String back_user_image, String create_time, String space_time) {
        this.comt_id = comt_id;
        this.trend_id = trend_id;
        this.contents = contents;
        this.comt_user_id = comt_user_id;
        this.comt_nick_name = comt_nick_name;
        this.comt_user_image = comt_user_image;
        this.back_user_id = back_user_id;
        this.back_nick_name = back_nick_name;
        this.back_user_image = back_user_image;
        this.create_time = create_time;
        this.space_time = space_time;
    }

    public String getComt_user_image() {
        return comt_user_image;
    }

    public void setComt_user_image(String comt_user_image) {
        this.comt_user_image = comt_user_image;
    }

    public int getComt_id() {
        return comt_id;
    }

    public void setComt_id(int comt_id) {
        this.comt_id = comt_id;
    }

    public int getTrend_id() {
        return trend_id;
    }

    public void setTrend_id(int trend_id) {
        this.trend_id = trend_id;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public int getComt_user_id() {
        return comt_user_id;
    }

    public void setComt_user_id(int comt_user_id) {
        this.comt_user_id = comt_user_id;
    }

    public String getComt_nick_name() {
        return comt_nick_name;
    }

    public void setComt_nick_name(String comt_nick_name) {
        this.comt_nick_name = comt_nick_name;
    }

    public int getBack_user_id() {
        return back_user_id;
    }

    public void setBack_user_id(int back_user_id) {
        this.back_user_id = back_user_id;
    }

    public String getBack_nick_name() {
        return back_nick_name;
    }

    public void setBack_nick_name(String back_nick_name) {
        this.back_nick_name = back_nick_name;
    }

    public String getBack_user_image() {
        return back_user_image;
    }

    public void setBack_user_image(String back_user_image) {
        this.back_user_image = back_user_image;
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
}
