/*
 * Wraps the cy_index table that DB_Helper creates, using the column names held in the nested
 * I_Index interface. The constructor opens the database through a new DB_Helper, which runs its
 * create or upgrade steps on first open, and keeps separate write and read handle fields. Insert,
 * DeleteOne and Delete close the write handle after their statement, and Update closes it only
 * when it runs. count queries through the write handle. QueryBlack queries through the read handle
 * and returns an open Cursor that the caller must close.
 */
package com.elrovel.www.cf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.List;

public class DB_Index {

    private SQLiteDatabase dbWrite;
    private SQLiteDatabase dbRead;

    public DB_Index(Context context) {
        DB_Helper databaseHelper = new DB_Helper(context);
        dbWrite = databaseHelper.getWritableDatabase();
        dbRead = databaseHelper.getReadableDatabase();
    }
    public void CloseDB() {
        dbRead.close();
    }

    public void Insert(ContentValues contentValues)
    {
        dbWrite.insert(I_Index.TABLE_NAME,I_Index.Id,contentValues);
        dbWrite.close();
    }
    public void DeleteOne(String u_name)
    {
        // Deletes every row whose uname equals the argument, not only the first. The value is
        // bound through "?", so it is passed as data rather than SQL text.
        dbWrite.delete(I_Index.TABLE_NAME,I_Index.uname + "=?", new String[]{u_name});
        dbWrite.close();
    }
    public void Delete(List<String> u_name)
    {
        // Issues one DELETE per list entry. A repeated name simply matches nothing the second
        // time, and an empty list deletes nothing before the handle is closed.
        for(int i = 0;i< u_name.size();i++){
            dbWrite.delete(I_Index.TABLE_NAME,I_Index.uname + "=?", new String[]{u_name.get(i)});

        }
        dbWrite.close();
    }
    public void Update(int index_id,ContentValues index)
    {
        String _id = String.valueOf(index_id);
        // An index_id of 0 is taken to mean no row. Nothing is updated or closed in that case, and
        // since AUTOINCREMENT keys start at 1, 0 never names a stored row.
        if(index_id != 0) {
            dbWrite.update(I_Index.TABLE_NAME, index, I_Index.Id + "=?", new String[]{_id});
            dbWrite.close();
        }
    }

    public Cursor QueryBlack() {
        String sql = String.format("select * from %s",I_Index.TABLE_NAME);
        Cursor cursor = dbRead.rawQuery(sql,null);
        return cursor;
    }

    public int count()
    {
        String sql = String.format("select count(*) from %s", I_Index.TABLE_NAME);
        Cursor cursor = dbWrite.rawQuery(sql, null);
        int rowid = 0;
        // count(*) always yields exactly one row, so the loop body runs once. rowid stays 0 only
        // for an empty table.
        while (cursor.moveToNext()) {
            rowid = cursor.getInt(0);
            //总条数
        }
        cursor.close();
        return rowid;
    }

    /**
     * BaseColumns adds _ID ("_id") and _COUNT, but cy_index is keyed by Id ("id"), so queries must
     * use Id.
     */
    public interface I_Index extends BaseColumns {
        String TABLE_NAME = "cy_index";
        String Id ="id";
        String u_Id = "u_Id";
        String uname = "uname";
        String time = "time";
        String area = "area";
        String content_nme = "content_nme";
        String content_area = "content_area";
        String trend_type = "trend_type";
        String proj_id = "proj_id";
        String content_sign = "content_sign";
        String activity_time = "activity_time";
        String zan = "zan";
        String plun = "plun";
        String pic = "pic";
        String beij = "beij";
        String logo = "logo";
        String ispraise = "ispraise";
        String scence_type = "scence_type";
        String trend_id = "trend_id";
        /**
         * Listed in the same order as placeholders {1}..{19} of DB_Helper's index template.
         */
        String[] COLUMNS = {Id, u_Id,uname,time,area,content_nme,content_area,trend_type,
                proj_id,content_sign,activity_time,zan,plun,pic,beij,logo,ispraise,scence_type,trend_id};
    }

}
