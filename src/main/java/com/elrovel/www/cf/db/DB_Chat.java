/*
 * Wraps the cy_chat table from DB_Helper with insert, delete, count and raw-cursor query methods.
 * The constructor opens a writable and a readable handle once. Each insert or delete closes the
 * writable handle afterwards, and CloseDB closes the readable one.
 */
package com.elrovel.www.cf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.List;

public class DB_Chat {
    public void CloseDB() {
        dbRead.close();
    }

    public interface I_Chat extends BaseColumns {
        String TABLE_NAME = "cy_chat";
        String Id = "chat_id";
        String name = "user_name";
        String time = "time";
        String bitmap = "bitmap";
        String txt = "txt";
        String pic = "pic";


        String[] COLUMNS = {Id, name, time, bitmap, txt, pic};
    }



    private SQLiteDatabase dbRead, dbWrite;
    public DB_Chat(Context context) {
        DB_Helper sqliteHelper = new DB_Helper(context);
        dbWrite = sqliteHelper.getWritableDatabase();
        dbRead = sqliteHelper.getReadableDatabase();
    }


    public void Insert(ContentValues cv) {
        // With empty values, chat_id is given NULL so SQLite still inserts a row.
        dbWrite.insert(I_Chat.TABLE_NAME, I_Chat.Id, cv);
        dbWrite.close();
    }


    /**
     * Removes every row whose user_name equals the argument.
     */
    public void DeleteOne(String phone) {
        dbWrite.delete(I_Chat.TABLE_NAME, I_Chat.name + "=?", new String[]{phone});
        dbWrite.close();
    }

    public void Delete(List<String> phones) {
        for (int i = 0; i < phones.size(); i++) {
            dbWrite.delete(I_Chat.TABLE_NAME, I_Chat.name + "=?", new String[]{phones.get(i)});
        }
        dbWrite.close();
    }


    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor Query() {
        String sql = String.format("select * from %s", I_Chat.TABLE_NAME);
        Cursor cursor;
        cursor = dbRead.rawQuery(sql, null);
        return cursor;
    }

    public int count() {
        String sql = String.format("select count(*) from %s", I_Chat.TABLE_NAME);
        Cursor cursor = dbWrite.rawQuery(sql, null);
        int rowid = 0;
        // count(*) yields exactly one row, so the loop reads it once; rowid stays 0 only if no row
        // comes back.
        while (cursor.moveToNext()) {
            rowid= cursor.getInt(0);
        }
        return rowid;
    }
}
