package com.elrovel.www.cf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrovel.www.cf.db.DB_SystemNotice.I_Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of cy_sys_notice as maps, for NoticeMainActivity. Each row carries recv_user_id,
 * notice_type, net_notice_id, is_self ("yes"/"no"), user_id (the sender), chat_type and chat_content as
 * String, send_user_id as Integer and Is_Read as Boolean.
 */
public class DB_Notice {
    /**
     * Each method opens the database into db and closes it before returning.
     */
    private DB_Helper dbHelper;
    private SQLiteDatabase db;

    public DB_Notice(Context context) {
        dbHelper = new DB_Helper(context);
    }

    /**
     * 查询某一类型的消息, newest first.
     */
    public List<HashMap<String, Object>> FindOneNotice(String notice_type) {
        return query(I_Notice.notice_type + "=?", new String[]{notice_type}, I_Notice.create_time + " DESC");
    }

    /**
     * 一个会话的消息, oldest first, so the last element is the newest.
     */
    public List<HashMap<String, Object>> FindById(String notice_type, String recv_user_id, String send_user_id) {
        return query(I_Notice.notice_type + "=? and " + I_Notice.recv_user_id + "=? and " + I_Notice.send_user_id + "=?",
                new String[]{notice_type, recv_user_id, send_user_id}, I_Notice.create_time + " ASC");
    }

    /**
     * 未读消息的数量 between this receiver and sender. Unread rows hold Is_Read as the text
     * "false", as BaseActivity stores the server's is_read.
     */
    public int Findread(String recv_user_id, String send_user_id) {
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from " + I_Notice.TABLE_NAME + " where " + I_Notice.recv_user_id + "=? and "
                + I_Notice.send_user_id + "=? and " + I_Notice.Is_Read + "=?", new String[]{recv_user_id, send_user_id, "false"});
        // count(*) always yields one row, so moveToFirst needs no check.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /**
     * 删除自己发出的消息 of this receiver. is_self is stored as the integer 1 (a Boolean in
     * ContentValues), so it is compared with the number, not with a bound text.
     */
    public int DeleteLocalNotice(String recv_user_id) {
        db = dbHelper.getWritableDatabase();
        int count = db.delete(I_Notice.TABLE_NAME, I_Notice.recv_user_id + "=? and " + I_Notice.is_self + "=1", new String[]{recv_user_id});
        db.close();
        return count;
    }

    public int DeleteOneNotice(String net_notice_id) {
        db = dbHelper.getWritableDatabase();
        // Returns 0 when no row has that id.
        int count = db.delete(I_Notice.TABLE_NAME, I_Notice.net_notice_id + "=?", new String[]{net_notice_id});
        db.close();
        return count;
    }

    /**
     * 标记为已读. Returns the number of rows changed.
     */
    public int UpdateOneNotice(String net_notice_id) {
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stored as 1, which query reads back as true.
        values.put(I_Notice.Is_Read, true);
        int count = db.update(I_Notice.TABLE_NAME, values, I_Notice.net_notice_id + "=?", new String[]{net_notice_id});
        db.close();
        return count;
    }

    private List<HashMap<String, Object>> query(String selection, String[] args, String orderBy) {
        List<HashMap<String, Object>> notices = new ArrayList<HashMap<String, Object>>();
        db = dbHelper.getReadableDatabase();
        // A null column list selects every column.
        Cursor cursor = db.query(I_Notice.TABLE_NAME, null, selection, args, null, null, orderBy);
        while (cursor.moveToNext()) {
            HashMap<String, Object> notice = new HashMap<String, Object>();
            notice.put("recv_user_id", cursor.getString(cursor.getColumnIndex(I_Notice.recv_user_id)));
            // send_user_id is read twice: as an Integer under send_user_id and as a String under
            // user_id.
            notice.put("send_user_id", cursor.getInt(cursor.getColumnIndex(I_Notice.send_user_id)));
            notice.put("user_id", cursor.getString(cursor.getColumnIndex(I_Notice.send_user_id)));
            notice.put("notice_type", cursor.getString(cursor.getColumnIndex(I_Notice.notice_type)));
            notice.put("chat_type", cursor.getString(cursor.getColumnIndex(I_Notice.chat_type)));
            // The stored column is notice_content, but the map key is chat_content.
            notice.put("chat_content", cursor.getString(cursor.getColumnIndex(I_Notice.notice_content)));
            notice.put("notice_url", cursor.getString(cursor.getColumnIndex(I_Notice.notice_url)));
            notice.put("net_notice_id", cursor.getString(cursor.getColumnIndex(I_Notice.net_notice_id)));
            // Is_Read holds "true"/"false" from the server, or 1 once UpdateOneNotice has run.
            String read = cursor.getString(cursor.getColumnIndex(I_Notice.Is_Read));
            notice.put("Is_Read", "true".equals(read) || "1".equals(read));
            // Anything but 1 becomes "no".
            notice.put("is_self", cursor.getInt(cursor.getColumnIndex(I_Notice.is_self)) == 1 ? "yes" : "no");
            notices.add(notice);
        }
        cursor.close();
        db.close();
        return notices;
    }
}
