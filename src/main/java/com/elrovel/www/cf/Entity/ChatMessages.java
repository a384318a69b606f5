/*
 * Mutable message record carrying sender and receiver ids, content, delivery flags and six spare
 * related fields. Two constructors fill different subsets: the shorter one sets the core message
 * fields, and the longer one also sets related1 to related6, trend_type and local_time. Neither
 * sets type or unReadCounts, which change only through their setters. toString renders every field
 * as one string.
 */
package com.elrovel.www.cf.Entity;

/**
 * 聊天消息对象
 */

public class ChatMessages {

    /**
     * Left at 0 by every constructor; only setType changes it, and toString prints it near the end
     * even though it is declared first.
     */
    private int  type ;  // 消息类别
    /**
     * Also untouched by all three constructors, so it reads 0 until setUnReadCounts is called.
     */
    private int unReadCounts ; // 未读数
    /**
     * Holds false only through the no-argument constructor; both argument constructors overwrite
     * it with the caller's value, which may be null, so getIs_Self can still return null.
     */
    private Boolean is_Self = false;//判定消息是否是接收还是发送 , 前段控制
    private int recv_user_id;//接受者ID
    private String notice_type;// 消息类型
    private String chat_type ; // 聊天类型
    private String notice_content;//消息内容
    /**
     * Nothing here ties notice_url to notice_type; the url is stored whatever the type is.
     */
    private String notice_url;// 当消息类型是文件时url
    private int send_user_id;//发送者ID
    private String send_nick_name;//发送人昵称
    private String send_user_image;//发送人头像
    /**
     * These three wrapper Booleans are null when the object is built with the no-argument
     * constructor; unboxing one of them into a primitive boolean then throws NullPointerException.
     */
    private Boolean is_receive;// 是否收到
    private Boolean is_read;// 是否已读
    private Boolean is_pushed;//是否已推送
    private String create_time;// 创建时间
    private int net_notice_id;// 网络通知ID
    /**
     * When the fourteen-argument constructor is used, related1 and related6 are ints left at 0 and
     * the other related fields are Strings left at null.
     */
    private int related1 ; // 保留1
    private String  related2 ; //保留2
    private String  related3 ; //保留3
    private String  related4 ; //保留4
    private String  related5 ; //保留5
    private int related6 ; // 保留6
    private String trend_type ;  // 动态类型
    /**
     * local_time and create_time are separate strings; nothing here converts one into the other.
     */
    private String local_time ; // 本地时间

    public ChatMessages() {
    }

    /**
     * Core constructor: it takes fourteen values with is_Self last and leaves related1 to
     * related6, trend_type and local_time at 0 or null. Neighbouring arguments such as
     * notice_type, chat_type, notice_content and notice_url share a type, so a swapped pair
     * compiles silently.
     */
    public ChatMessages(int recv_user_id, String notice_type, String chat_type, String notice_content, String notice_url, int send_user_id, String send_nick_name, String send_user_image, Boolean is_receive, Boolean is_read, Boolean is_pushed, String create_time, int net_notice_id, Boolean is_Self ) {
        this.recv_user_id = recv_user_id;
        this.notice_type = notice_type;
        this.chat_type = chat_type;
        this.notice_content = notice_content;
        this.notice_url = notice_url;
        this.send_user_id = send_user_id;
        this.send_nick_name = send_nick_name;
        this.send_user_image = send_user_image;
        this.is_receive = is_receive;
        this.is_read = is_read;
        this.is_pushed = is_pushed;
        this.create_time = create_time;
        this.net_notice_id = net_notice_id;
        this.is_Self = is_Self;
    }

    /**
     * Takes the same first fourteen arguments in the same order, then the related fields,
     * trend_type and local_time. It repeats the assignments instead of chaining to the shorter
     * constructor, so a change to the core fields must be made in both constructors.
     */
    public ChatMessages(int recv_user_id, String notice_type, String chat_type, String notice_content, String notice_url, int send_user_id, String send_nick_name, String send_user_image, Boolean is_receive, Boolean is_read, Boolean is_pushed, String create_time, int net_notice_id, Boolean is_Self, int related1, String related2, String related3, String related4, String related5, int related6, String trend_type,String local_time) {
        this.recv_user_id = recv_user_id;
        this.notice_type = notice_type;
        this.chat_type = chat_type;
        this.notice_content = notice_content;
        this.notice_url = notice_url;
        this.send_user_id = send_user_id;
        this.send_nick_name = send_nick_name;
        this.send_user_image = send_user_image;
        this.is_receive = is_receive;
        this.is_read = is_read;
        this.is_pushed = is_pushed;
        this.create_time = create_time;
        this.net_notice_id = net_notice_id;
        this.is_Self = is_Self;
        this.related1 = related1;
        this.related2 = related2;
        this.related3 = related3;
        this.related4 = related4;
        this.related5 = related5;
        this.related6 = related6;
        this.trend_type = trend_type;
        this.local_time = local_time ;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnReadCounts() {
        return unReadCounts;
    }

    public void setUnReadCounts(int unReadCounts) {
        this.unReadCounts = unReadCounts;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getNotice_content() {
        return notice_content;
    }

    public void setNotice_content(String notice_content) {
        this.notice_content = notice_content;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public void setNotice_url(String notice_url) {
        this.notice_url = notice_url;
    }

    public String getSend_nick_name() {
        return send_nick_name;
    }

    public void setSend_nick_name(String send_nick_name) {
        this.send_nick_name = send_nick_name;
    }

    public String getSend_user_image() {
        return send_user_image;
    }

    public void setSend_user_image(String send_user_image) {
        this.send_user_image = send_user_image;
    }

    public Boolean getIs_receive() {
        return is_receive;
    }

    public void setIs_receive(Boolean is_receive) {
        this.is_receive = is_receive;
    }

    public Boolean getIs_read() {
        return is_read;
    }

    public void setIs_read(Boolean is_read) {
        this.is_read = is_read;
    }

    public Boolean getIs_pushed() {
        return is_pushed;
    }

    public void setIs_pushed(Boolean is_pushed) {
        this.is_pushed = is_pushed;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public Boolean getIs_Self() {
        return is_Self;
    }

    public void setIs_Self(Boolean is_Self) {
        this.is_Self = is_Self;
    }

    public int getRecv_user_id() {
        return recv_user_id;
    }

    public void setRecv_user_id(int recv_user_id) {
        this.recv_user_id = recv_user_id;
    }

    public int getSend_user_id() {
        return send_user_id;
    }

    public void setSend_user_id(int send_user_id) {
        this.send_user_id = send_user_id;
    }

    public int getNet_notice_id() {
        return net_notice_id;
    }

    public void setNet_notice_id(int net_notice_id) {
        this.net_notice_id = net_notice_id;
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

    public String getRelated3() {
        return related3;
    }

    public void setRelated3(String related3) {
        this.related3 = related3;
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

    public int getRelated6() {
        return related6;
    }

    public void setRelated6(int related6) {
        this.related6 = related6;
    }

    public String getTrend_type() {
        return trend_type;
    }

    public void setTrend_type(String trend_type) {
        this.trend_type = trend_type;
    }

    public String getLocal_time() {
        return local_time;
    }

    public void setLocal_time(String local_time) {
        this.local_time = local_time;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one prints as 'null' and cannot be
        // told apart from the literal text null, while Boolean and int fields print bare. For
        // example, recv_user_id 7 with notice_type null begins the output as
        // ChatMessages{recv_user_id=7, notice_type='null'.
        return "ChatMessages{" +
                "recv_user_id=" + recv_user_id +
                ", notice_type='" + notice_type + '\'' +
                ", chat_type='" + chat_type + '\'' +
                ", notice_content='" + notice_content + '\'' +
                ", notice_url='" + notice_url + '\'' +
                ", send_user_id=" + send_user_id +
                ", send_nick_name='" + send_nick_name + '\'' +
                ", send_user_image='" + send_user_image + '\'' +
                ", is_receive=" + is_receive +
                ", is_read=" + is_read +
                ", is_pushed=" + is_pushed +
                ", create_time='" + create_time + '\'' +
                ", net_notice_id=" + net_notice_id +
                ", is_Self=" + is_Self +
                ", related1=" + related1 +
                ", related2='" + related2 + '\'' +
                ", related3='" + related3 + '\'' +
                ", related4='" + related4 + '\'' +
                ", related5='" + related5 + '\'' +
                ", related6=" + related6 +
                ", trend_type='" + trend_type + '\'' +
                ", local_time='" + local_time + '\'' +
                ", unReadCounts=" + unReadCounts +
                ", type=" + type +
                '}';
    }
}
