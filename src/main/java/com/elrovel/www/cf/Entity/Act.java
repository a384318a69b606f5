/*
 * Mutable data holder for one activity record: it is filled either all at once through the
 * fifteen-argument constructor or field by field through setters after the no-argument
 * constructor, and read back through the matching getters. Nothing is computed, checked or shared
 * between instances, so each value is exactly what the caller supplied, and with no equals,
 * hashCode or toString two instances holding the same values still compare unequal.
 */
package com.elrovel.www.cf.Entity;

public class Act {
    /**
     * Fields carry no access modifier, so any code in the same package can read and write them
     * directly without going through the setters.
     */
    int act_id ;
    String act_subject ;
    String act_image ;
    /**
     * Start and end times are kept as plain strings; nothing here parses them or checks that the
     * start comes before the end.
     */
    String  start_time ;
    String  end_time ;
    String act_position ;
    int share_count ;
    int comt_count ;
    int flow_count ;
    int charge ;
    String act_details ;
    /**
     * These wrapper Booleans stay null after the no-argument constructor; unboxing a null returned
     * by getIs_applyed or getIs_flowed into a primitive boolean throws NullPointerException.
     */
    Boolean is_applyed;
    Boolean is_flowed ;
    int apply_count ;
    String city;

    public Act() {
    }


    /**
     * City comes last here even though its getter and setter are placed first; the arguments are
     * positional, so swapping two same-typed ones such as start_time and end_time compiles
     * silently, and counts are stored as given, negatives included.
     */
    public Act(int act_id, String act_subject, String act_image, String start_time, String end_time, String act_position, int share_count, int comt_count, int flow_count, int charge, String act_details, Boolean is_applyed, Boolean is_flowed, int apply_count,String city) {
        this.act_id = act_id;
        this.act_subject = act_subject;
        this.act_image = act_image;
        this.start_time = start_time;
        this.end_time = end_time;
        this.act_position = act_position;
        this.share_count = share_count;
        this.comt_count = comt_count;
        this.flow_count = flow_count;
        this.charge = charge;
        this.act_details = act_details;
        this.is_applyed = is_applyed;
        this.is_flowed = is_flowed;
        this.apply_count = apply_count;
        this.city = city ;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getAct_position() {
        return act_position;
    }

    public void setAct_position(String act_position) {
        this.act_position = act_position;
    }

    public int getShare_count() {
        return share_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public int getComt_count() {
        return comt_count;
    }

    public void setComt_count(int comt_count) {
        this.comt_count = comt_count;
    }

    public int getFlow_count() {
        return flow_count;
    }

    public void setFlow_count(int flow_count) {
        this.flow_count = flow_count;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public String getAct_details() {
        return act_details;
    }

    public void setAct_details(String act_details) {
        this.act_details = act_details;
    }

    public Boolean getIs_applyed() {
        return is_applyed;
    }

    public void setIs_applyed(Boolean is_applyed) {
        this.is_applyed = is_applyed;
    }

    public Boolean getIs_flowed() {
        return is_flowed;
    }

    public void setIs_flowed(Boolean is_flowed) {
        this.is_flowed = is_flowed;
    }


    public int getApply_count() {
        return apply_count;
    }

    public void setApply_count(int apply_count) {
        this.apply_count = apply_count;
    }
}
