/*
 * Holds five values that the constructors fill, the contact_ id, nick name, image and phone plus
 * is_followed, and two local values that only their setters fill: local_contact_Name and
 * contact_name_letter. No method derives one field from another. toString prints all seven,
 * including the two that no constructor sets.
 */
package com.elrovel.www.cf.Entity;

import android.graphics.Bitmap;

//用于存放手机通讯录中联系人信息的实体类
public class PhoneContacts {

    private int contact_user_id;
    private String contact_nick_name;
    private String contact_user_image;
    private String contact_phone;
    /**
     * A Boolean wrapper, not a primitive, so it can be null: the empty constructor leaves it null,
     * and a caller unboxing getIs_followed into boolean would then get a NullPointerException.
     */
    private Boolean is_followed;

    /*手机通讯录相关*/
    /*对应本地通讯录中联系人信息*/
    private String local_contact_Name;
    /**
     * Not set by either constructor; it stays null until setContact_name_letter runs.
     */
    private String contact_name_letter;

    public PhoneContacts() {
    }

    /**
     * Takes the image before the nick name, the reverse of the ten-argument constructor. Both are
     * Strings, so passing them in the other order compiles silently.
     */
    public PhoneContacts(int contact_user_id, String contact_user_image, String contact_nick_name, String contact_phone, Boolean is_followed) {
        this.contact_user_id = contact_user_id;
        this.contact_user_image = contact_user_image;
        this.contact_nick_name = contact_nick_name;
        this.contact_phone = contact_phone;
        this.is_followed = is_followed;
    }

    /*其余参数不被保存*/
    public PhoneContacts(int contact_user_id, String contact_nick_name, String contact_user_image, String contact_phone, Boolean is_followed, String phoneNumber, String contactName, Long contactId, Long photoId, Bitmap contactPhoto) {
        this.contact_user_id = contact_user_id;
        this.contact_nick_name = contact_nick_name;
        this.contact_user_image = contact_user_image;
        this.contact_phone = contact_phone;
        this.is_followed = is_followed;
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

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    /**
     * Returns the wrapper as stored, which may be null.
     */
    public Boolean getIs_followed() {
        return is_followed;
    }

    public void setIs_followed(Boolean is_followed) {
        this.is_followed = is_followed;
    }

    public String getLocal_contact_Name() {
        return local_contact_Name;
    }

    public void setLocal_contact_Name(String local_contact_Name) {
        this.local_contact_Name = local_contact_Name;
    }

    public String getContact_name_letter() {
        return contact_name_letter;
    }

    public void setContact_name_letter(String contact_name_letter) {
        this.contact_name_letter = contact_name_letter;
    }

    @Override
    public String toString() {
        // Strings are quoted, so an unset local_contact_Name prints as local_contact_Name='null'.
        return "PhoneContacts{" +
                "contact_user_id=" + contact_user_id +
                ", contact_nick_name='" + contact_nick_name + '\'' +
                ", contact_user_image='" + contact_user_image + '\'' +
                ", contact_phone='" + contact_phone + '\'' +
                ", is_followed=" + is_followed +
                ", local_contact_Name='" + local_contact_Name + '\'' +
                ", contact_name_letter='" + contact_name_letter + '\'' +
                '}';
    }
}
