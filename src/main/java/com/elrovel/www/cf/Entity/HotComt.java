/*
 * Holds five rcmd_ values, two ints and three Strings, exactly as supplied, with one getter and
 * one setter each and no logic between them.
 */
package com.elrovel.www.cf.Entity;

public class HotComt {

    int rcmd_id;
    String rcmd_title;
    String rcmd_type;
    int rcmd_msg_id;
    String rcmd_url;

    /**
     * Arguments match the field order; rcmd_title and rcmd_type are adjacent Strings, so swapping
     * them compiles without error.
     */
    public HotComt(int rcmd_id, String rcmd_title, String rcmd_type, int rcmd_msg_id, String rcmd_url) {
        this.rcmd_id = rcmd_id;
        this.rcmd_title = rcmd_title;
        this.rcmd_type = rcmd_type;
        this.rcmd_msg_id = rcmd_msg_id;
        this.rcmd_url = rcmd_url;
    }

    /**
     * Leaves both ints at 0 and the three Strings null until their setters run.
     */
    public HotComt() {
    }

    public int getRcmd_id() {
        return rcmd_id;
    }

    public void setRcmd_id(int rcmd_id) {
        this.rcmd_id = rcmd_id;
    }

    public String getRcmd_title() {
        return rcmd_title;
    }

    public void setRcmd_title(String rcmd_title) {
        this.rcmd_title = rcmd_title;
    }

    public String getRcmd_type() {
        return rcmd_type;
    }

    public void setRcmd_type(String rcmd_type) {
        this.rcmd_type = rcmd_type;
    }

    public int getRcmd_msg_id() {
        return rcmd_msg_id;
    }

    public void setRcmd_msg_id(int rcmd_msg_id) {
        this.rcmd_msg_id = rcmd_msg_id;
    }

    public String getRcmd_url() {
        return rcmd_url;
    }

    public void setRcmd_url(String rcmd_url) {
        this.rcmd_url = rcmd_url;
    }
}
