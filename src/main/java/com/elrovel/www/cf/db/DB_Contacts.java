/*
 * Stores and reads a user's contacts in the cy_contacts table through DB_Helper. Every method
 * opens its own database handle, runs one insert, delete, update or query, and closes that handle
 * before returning. Delete, update and the existence check address rows by the pair user_id and
 * contact_user_id. They return 0 or false without opening the database when either id is empty.
 * The three list queries turn each row into a Contacts object by copying it column by column.
 */
package com.elrovel.www.cf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.elrovel.www.cf.Entity.Contacts;

import java.util.ArrayList;
import java.util.List;

public class DB_Contacts {
    /**
     * Reassigned on each call and closed at its end; the fields only hold the handle for the
     * running method.
     */
    private SQLiteDatabase dbWrite, dbRead;
    /**
     * Kept for the object's lifetime so each method can open a fresh handle.
     */
    private DB_Helper dbHelper;

    public DB_Contacts(Context context) {
        dbHelper = new DB_Helper(context);
    }

    /**
     * Table and column names used by every query below; COLUMNS lists them in declaration order,
     * starting with the _id key.
     */
    public interface I_Contacts extends BaseColumns {
        String TABLE_NAME = "cy_contacts";
        String Id = "_id";
        String contact_id = "contact_id";
        String user_id = "user_id";
        String contact_user_id = "contact_user_id";
        String contact_nick_name = "contact_nick_name";
        String contact_user_image = "contact_user_image";
        String contact_user_role_text = "contact_user_role_text";
        String contact_city = "contact_city";
        String contact_co = "contact_co";
        String user_type = "user_type";
        String verify_status="verify_status";
        String create_time = "create_time";


        String[] COLUMNS = {Id, contact_id, user_id, contact_user_id, contact_nick_name, contact_user_image, contact_user_role_text, contact_city, contact_co, user_type, verify_status, create_time};
    }

    /**
     * Null values are ignored. insert returns the new row id, or -1 when the insert fails, and
     * that number is only logged. Passing _id lets an empty ContentValues still insert a row with
     * NULL there.
     */
    public void Insert(ContentValues contacts) {
        if (contacts != null) {
        dbWrite = dbHelper.getWritableDatabase();
            long id = dbWrite.insert(I_Contacts.TABLE_NAME, I_Contacts.Id, contacts);
            Log.i("id", id + "");
            dbWrite.close();
        }
    }
    /**
     * Returns the number of rows deleted, which is 0 if either id is null or empty or nothing
     * matches; every row for the same pair is removed.
     */
    public int DeleteOneContacts(String user_id, String contact_user_id) {
        int id=0;
        if (!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(contact_user_id)) {
            dbWrite = dbHelper.getWritableDatabase();
            id=dbWrite.delete(I_Contacts.TABLE_NAME, I_Contacts.user_id + "=? and "+I_Contacts.contact_user_id + "=?", new String[]{user_id,contact_user_id});
            dbWrite.close();
        }
        return id;
    }
    /**
     * Returns the number of rows changed; only the columns present in values are overwritten, on
     * every row matching both ids.
     */
    public int UpdateOneContacts(String user_id, String contact_user_id,ContentValues values) {
        int id = 0;
        if (!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(contact_user_id)) {
            dbWrite = dbHelper.getWritableDatabase();
            id=dbWrite.update(I_Contacts.TABLE_NAME,values, I_Contacts.user_id + "=? and "+I_Contacts.contact_user_id + "=?", new String[]{user_id,contact_user_id});
            dbWrite.close();
        }
        return id;
    }

    /**
     * True once the cursor yields one row for the pair; all columns are fetched but none are read.
     */
    public Boolean isHaveSomeOne(String user_id, String contact_user_id) {
        Boolean s = false;
        if (!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(contact_user_id)) {
            dbRead = dbHelper.getReadableDatabase();
            Cursor cursor = dbRead.query(I_Contacts.TABLE_NAME, null, I_Contacts.user_id + "=? and "
                    + I_Contacts.contact_user_id + "=?", new String[]{user_id,contact_user_id}, null, null, null);
            if (cursor.moveToNext()) {
                s=true;
            }
            cursor.close();
            dbRead.close();
        }
        return s;
    }

    public List<Contacts> QueryLikeSomeOne(String user_id,String selectString) {
        List<Contacts> contactLists = new ArrayList<>();
        // Builds select * from cy_contacts where user_id=? and contact_nick_name like ?; both
        // values are bound as arguments, not spliced into the text.
        String sql = String.format("select * from %s", I_Contacts.TABLE_NAME+
                " where "+I_Contacts.user_id + "=? and " +I_Contacts.contact_nick_name+ " like ?");
        dbRead = dbHelper.getReadableDatabase();
        // Wrapping the term in percent signs makes a substring match, so with selectString an, the
        // nickname Dana matches. A percent sign or underscore typed in the term acts as a
        // wildcard, and SQLite LIKE ignores ASCII case by default.
        Cursor cursor = dbRead.rawQuery(sql, new String[]{user_id, "%"+selectString+"%"});
        while (cursor.moveToNext()) {
            Contacts contact = new Contacts();
            // Ids and user_type are read as integers and the rest as strings; a change to the
            // Contacts fields has to be made in all three copies of this block.
            contact.setContact_id(cursor.getInt(cursor.getColumnIndex(I_Contacts.contact_id)));
            contact.setUser_id(cursor.getInt(cursor.getColumnIndex(I_Contacts.user_id)));
            contact.setContact_user_id(cursor.getInt(cursor.getColumnIndex(I_Contacts.contact_user_id)));
            contact.setContact_nick_name(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_nick_name)));
            contact.setContact_user_image(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_user_image)));
            contact.setContact_user_role_text(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_user_role_text)));
            contact.setContact_city(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_city)));
            contact.setContact_co(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_co)));
            contact.setUser_type(cursor.getInt(cursor.getColumnIndex(I_Contacts.user_type)));
            contact.setVerify_status(cursor.getString(cursor.getColumnIndex(I_Contacts.verify_status)));
            contact.setCreate_time(cursor.getString(cursor.getColumnIndex(I_Contacts.create_time)));
            contactLists.add(contact);
        }
        cursor.close();
        dbRead.close();
        Log.i("DB_Contacts QueryAll", "" + contactLists);
        return contactLists;
    }

    /**
     * Has no user_id filter, so it returns the rows of every user whose role text equals the fixed
     * value, in no set order.
     */
    public List<Contacts> QueryByInvestor() {
        List<Contacts> contactLists = new ArrayList<>();
        dbRead = dbHelper.getReadableDatabase();
        Cursor cursor = dbRead.query(I_Contacts.TABLE_NAME, null,
                I_Contacts.contact_user_role_text + "=?", new String[]{"投资人"}, null, null,null);
        while (cursor.moveToNext()) {
            Contacts contact = new Contacts();
            contact.setContact_id(cursor.getInt(cursor.getColumnIndex(I_Contacts.contact_id)));
            contact.setUser_id(cursor.getInt(cursor.getColumnIndex(I_Contacts.user_id)));
            contact.setContact_user_id(cursor.getInt(cursor.getColumnIndex(I_Contacts.contact_user_id)));
            contact.setContact_nick_name(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_nick_name)));
            contact.setContact_user_image(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_user_image)));
            contact.setContact_user_role_text(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_user_role_text)));
            contact.setContact_city(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_city)));
            contact.setContact_co(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_co)));
            contact.setUser_type(cursor.getInt(cursor.getColumnIndex(I_Contacts.user_type)));
            contact.setVerify_status(cursor.getString(cursor.getColumnIndex(I_Contacts.verify_status)));
            contact.setCreate_time(cursor.getString(cursor.getColumnIndex(I_Contacts.create_time)));
            contactLists.add(contact);
        }
        cursor.close();
        dbRead.close();
        Log.i("DB_Contacts QueryAll", "" + contactLists);
        return contactLists;
    }
    public List<Contacts> QueryAll(String user_id) {
        List<Contacts> contactLists = new ArrayList<>();
        dbRead = dbHelper.getReadableDatabase();
        // Limited to one user's contacts and sorted by create_time ascending, compared as the
        // stored values.
        Cursor cursor = dbRead.query(I_Contacts.TABLE_NAME, null,
                I_Contacts.user_id + "=?", new String[]{user_id}, null, null,
                I_Contacts.create_time+" ASC");
        while (cursor.moveToNext()) {
            Contacts contact = new Contacts();
            contact.setContact_id(cursor.getInt(cursor.getColumnIndex(I_Contacts.contact_id)));
            contact.setUser_id(cursor.getInt(cursor.getColumnIndex(I_Contacts.user_id)));
            contact.setContact_user_id(cursor.getInt(cursor.getColumnIndex(I_Contacts.contact_user_id)));
            contact.setContact_nick_name(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_nick_name)));
            contact.setContact_user_image(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_user_image)));
            contact.setContact_user_role_text(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_user_role_text)));
            contact.setContact_city(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_city)));
            contact.setContact_co(cursor.getString(cursor.getColumnIndex(I_Contacts.contact_co)));
            contact.setUser_type(cursor.getInt(cursor.getColumnIndex(I_Contacts.user_type)));
            contact.setVerify_status(cursor.getString(cursor.getColumnIndex(I_Contacts.verify_status)));
            contact.setCreate_time(cursor.getString(cursor.getColumnIndex(I_Contacts.create_time)));
            contactLists.add(contact);
        }
        cursor.close();
        dbRead.close();
        Log.i("DB_Contacts QueryAll", "" + contactLists);
        return contactLists;
    }
}
