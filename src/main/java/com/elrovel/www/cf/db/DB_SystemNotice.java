/*
 * Stores, updates and reads system notices in a local SQLite table through the helper built in the
 * constructor. Every method opens its own database from that helper, runs one insert, delete,
 * update or query, and closes the database before returning, so no connection stays open between
 * calls and the methods need no set calling order. Rows read back are copied column by column into
 * new ChatMessages objects, with the three flag columns and is_self turned into booleans. Table
 * and column names come from the nested I_Notice interface, except in the two count queries, which
 * spell them out as literal text.
 */
package com.elrovel.www.cf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.elrovel.www.cf.Entity.ChatMessages;

import java.util.ArrayList;
import java.util.List;

public class DB_SystemNotice {
    /**
     * Every method that touches the database gets its handle from this helper; the two handle
     * fields below are reassigned on each call and closed by that same call, so between calls they
     * refer to closed databases.
     */
    private DB_Helper dbHelper ;
    private SQLiteDatabase dbWrite;
    private SQLiteDatabase dbRead;
    public DB_SystemNotice(Context context){
        dbHelper=new DB_Helper(context);
    }
    //插入
    public void Insert(ContentValues itemValues){
        // A null argument skips the insert entirely, and nothing is logged.
        if (itemValues!=null){

            dbWrite=dbHelper.getWritableDatabase();
            // Passing the notice_id column as the null-column argument lets an empty ContentValues
            // still insert a row, with that column set to NULL. insert returns the new row id, or
            // -1 on failure, and that value is only logged, not returned.
            long id =dbWrite.insert(I_Notice.TABLE_NAME,I_Notice.Id,itemValues);
            Log.i("id",id+"");
            dbWrite.close();
        }
    }
    /**
     * 删除数据
     */
    public int DeleteLocalNotice(String recv_user_id,String send_user_id){
        // Holds the number of rows deleted, not a row id. It stays 0 when either argument is null
        // or empty, and in that case the database is never opened.
        int id=0;
        if(!TextUtils.isEmpty(recv_user_id)&&!TextUtils.isEmpty(send_user_id)){
            dbWrite=dbHelper.getWritableDatabase();
             // Removes every notice for this receiver and sender pair, whatever its type or read
             // state; for example, receiver "5" and sender "9" deletes all rows with recv_user_id
             // 5 and send_user_id 9.
             id=dbWrite.delete(I_Notice.TABLE_NAME, I_Notice.recv_user_id+"=? and "+I_Notice.send_user_id+"=?",new String[]{recv_user_id,send_user_id});
            dbWrite.close();
        }
        return  id;
    }
    /**
     * Marks notices as read by matching the receiver and net_notice_id, and returns the number of
     * rows changed. It returns 0 when either argument is null or empty, or when no row matches.
     */
    public int UpdateOneNotice(String recv_user_id,String net_notice_id){
        int u_id=0;
        if(!TextUtils.isEmpty(recv_user_id)&&!TextUtils.isEmpty(net_notice_id)){
            dbWrite=dbHelper.getWritableDatabase();
            ContentValues updateValues=new ContentValues();
            // Only Is_Read is written; every other column of the matched rows keeps its value.
            updateValues.put(I_Notice.Is_Read, true);
            u_id=dbWrite.update(I_Notice.TABLE_NAME, updateValues, I_Notice.recv_user_id + "=? and "+I_Notice.net_notice_id + "=?", new String[]{recv_user_id,net_notice_id});
            dbWrite.close();
        }
        return u_id;
    }
    //查询自己的所有消息（分页）
    public List<ChatMessages> getAllNoticeItems(String user_id,String notice_type,int pageSize,int currentPage){

        List<ChatMessages> noticeLists=new ArrayList<ChatMessages>();
        dbRead=dbHelper.getReadableDatabase();
        // Returns one page of this user's notices of one type, newest create_time first.
        // currentPage is bound straight in as the OFFSET, so it counts rows, not pages: pageSize
        // 10 with currentPage 20 yields the 21st to 30th newest rows. All four values, including
        // the two numbers, are bound as strings.
        String sql="select * from "+ I_Notice.TABLE_NAME+" where "+I_Notice.recv_user_id + "=? and "+I_Notice.notice_type + "=? order by "+I_Notice.create_time+" DESC limit ? offset ?";
        Log.i("sql",sql);
        Cursor cursor=dbRead.rawQuery(sql, new String[]{user_id,notice_type,String.valueOf(pageSize),String.valueOf(currentPage)});
        // Each row becomes a new ChatMessages. The notice_id column is not copied, and each flag
        // or is_self value is true only when its column reads as the integer 1.
        while(cursor.moveToNext()){
            ChatMessages sysInform=new ChatMessages();
            sysInform.setRecv_user_id(cursor.getInt(cursor.getColumnIndex(I_Notice.recv_user_id)));
            sysInform.setNotice_type(cursor.getString(cursor.getColumnIndex(I_Notice.notice_type)));
            sysInform.setChat_type(cursor.getString(cursor.getColumnIndex(I_Notice.chat_type)));
            sysInform.setNotice_content(cursor.getString(cursor.getColumnIndex(I_Notice.notice_content)));
            sysInform.setNotice_url(cursor.getString(cursor.getColumnIndex(I_Notice.notice_url)));
            sysInform.setSend_user_id(cursor.getInt(cursor.getColumnIndex(I_Notice.send_user_id)));
            sysInform.setSend_nick_name(cursor.getString(cursor.getColumnIndex(I_Notice.send_nick_name)));
            sysInform.setSend_user_image(cursor.getString(cursor.getColumnIndex(I_Notice.send_user_image)));
            sysInform.setRelated1(cursor.getInt(cursor.getColumnIndex(I_Notice.related1)));
            sysInform.setRelated2(cursor.getString(cursor.getColumnIndex(I_Notice.related2)));
            sysInform.setRelated3(cursor.getString(cursor.getColumnIndex(I_Notice.related3)));
            sysInform.setRelated4(cursor.getString(cursor.getColumnIndex(I_Notice.related4)));
            sysInform.setRelated5(cursor.getString(cursor.getColumnIndex(I_Notice.related5)));
            sysInform.setRelated6(cursor.getInt(cursor.getColumnIndex(I_Notice.related6)));
            sysInform.setIs_receive(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Receive)) == 1);
            sysInform.setIs_read(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Read)) == 1);
            sysInform.setIs_pushed(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Pushed)) == 1);
            sysInform.setCreate_time(cursor.getString(cursor.getColumnIndex(I_Notice.create_time)));
            sysInform.setTrend_type(cursor.getString(cursor.getColumnIndex(I_Notice.trend_type)));
            sysInform.setNet_notice_id(cursor.getInt(cursor.getColumnIndex(I_Notice.net_notice_id)));
            sysInform.setLocal_time(cursor.getString(cursor.getColumnIndex(I_Notice.local_time)));
            sysInform.setIs_Self(cursor.getInt(cursor.getColumnIndex(I_Notice.is_self))==1);

            noticeLists.add(sysInform);
        }
        // The cursor is closed before the database that owns it.
        cursor.close();
        dbRead.close();
        Log.i("DB_Notice FindById", noticeLists+"");
        return noticeLists;
    }
    /**
     * Pages through every notice of one type across all receivers, with no ORDER BY, so the row
     * order is whatever SQLite returns. SQLite's "limit a,b" form takes the offset first and the
     * count second, which is why currentPage is bound before pageSize. This is the reverse of
     * getAllNoticeItems' parameter order: currentPage 0 with pageSize 15 gives the first 15
     * matching rows.
     */
    public List<ChatMessages> getAllNoticeItems2(String notice_type,int currentPage,int pageSize){

        List<ChatMessages> noticeLists=new ArrayList<ChatMessages>();
        dbRead=dbHelper.getReadableDatabase();
        String sql="select * from "+ I_Notice.TABLE_NAME+" where "+I_Notice.notice_type + " = ? limit ?,?";
        Cursor cursor=dbRead.rawQuery(sql, new String[]{notice_type,String.valueOf(currentPage),String.valueOf(pageSize)});
        // Same column-to-field copy as in getAllNoticeItems.
        while(cursor.moveToNext()){
            ChatMessages sysInform=new ChatMessages();
            sysInform.setRecv_user_id(cursor.getInt(cursor.getColumnIndex(I_Notice.recv_user_id)));
            sysInform.setNotice_type(cursor.getString(cursor.getColumnIndex(I_Notice.notice_type)));
            sysInform.setChat_type(cursor.getString(cursor.getColumnIndex(I_Notice.chat_type)));
            sysInform.setNotice_content(cursor.getString(cursor.getColumnIndex(I_Notice.notice_content)));
            sysInform.setNotice_url(cursor.getString(cursor.getColumnIndex(I_Notice.notice_url)));
            sysInform.setSend_user_id(cursor.getInt(cursor.getColumnIndex(I_Notice.send_user_id)));
            sysInform.setSend_nick_name(cursor.getString(cursor.getColumnIndex(I_Notice.send_nick_name)));
            sysInform.setSend_user_image(cursor.getString(cursor.getColumnIndex(I_Notice.send_user_image)));
            sysInform.setRelated1(cursor.getInt(cursor.getColumnIndex(I_Notice.related1)));
            sysInform.setRelated2(cursor.getString(cursor.getColumnIndex(I_Notice.related2)));
            sysInform.setRelated3(cursor.getString(cursor.getColumnIndex(I_Notice.related3)));
            sysInform.setRelated4(cursor.getString(cursor.getColumnIndex(I_Notice.related4)));
            sysInform.setRelated5(cursor.getString(cursor.getColumnIndex(I_Notice.related5)));
            sysInform.setRelated6(cursor.getInt(cursor.getColumnIndex(I_Notice.related6)));
            sysInform.setIs_receive(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Receive)) == 1);
            sysInform.setIs_read(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Read)) == 1);
            sysInform.setIs_pushed(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Pushed)) == 1);
            sysInform.setCreate_time(cursor.getString(cursor.getColumnIndex(I_Notice.create_time)));
            sysInform.setTrend_type(cursor.getString(cursor.getColumnIndex(I_Notice.trend_type)));
            sysInform.setNet_notice_id(cursor.getInt(cursor.getColumnIndex(I_Notice.net_notice_id)));
            sysInform.setLocal_time(cursor.getString(cursor.getColumnIndex(I_Notice.local_time)));
            sysInform.setIs_Self(cursor.getInt(cursor.getColumnIndex(I_Notice.is_self))==1);

            noticeLists.add(sysInform);
        }
        cursor.close();
        dbRead.close();
        Log.i("DB_Notice FindById", noticeLists+"");
        return noticeLists;
    }

    //查询未读消息的数量
    public int FindIsUnRead(String notice_type,String recv_user_id){
        dbRead=dbHelper.getReadableDatabase();
        // Counts the rows for this type and receiver whose Is_Read value equals the text "false".
        // The table and column names are written out here instead of taken from I_Notice, so
        // renaming a column there also means editing this string.
        Cursor cursor = dbRead.rawQuery("Select count(*) from cy_sys_notice where notice_type=? and recv_user_id=? and Is_Read=?", new String[]{notice_type, recv_user_id,"false"});
        // A count(*) query always yields exactly one row, so position 0 exists even when nothing
        // matches, and the result is then 0.
        cursor.moveToPosition(0);
        int  counts = cursor.getInt(0);
        cursor.close();
        dbRead.close();
        return counts;
    }
    //the count of notices
    public int getNoticeCounts(){
        int count;
        dbRead=dbHelper.getReadableDatabase();
        // Counts every stored notice, across all receivers and types.
        Cursor cursor=dbRead.rawQuery("select count(*) from cy_sys_notice", null);
        cursor.moveToFirst();
        count=cursor.getInt(0);
        cursor.close();
        dbRead.close();
        return count;
    }
    //查询某条消息是否存在
    public Boolean isHaveSysNotice(String notice_type,String recv_user_id){
        // Stays false, without opening the database, when either argument is null or empty.
        Boolean state=false;
        if(!TextUtils.isEmpty(notice_type)&&!TextUtils.isEmpty(recv_user_id)){
            dbRead=dbHelper.getReadableDatabase();
            Cursor cursor=dbRead.query(I_Notice.TABLE_NAME,null,I_Notice.notice_type + "=? and "+ I_Notice.recv_user_id + "=?", new String[]{notice_type,recv_user_id}, null, null, null);
            // One matching row is enough; the rest of the cursor is never read.
            if(cursor.moveToNext()){
                state=true;
            }
            cursor.close();
            dbRead.close();
        }
        Log.i("state", state+"");
        return state;
    }
    /**
     * 查询未读的消息
     */
    public List<ChatMessages> FindUnReadNotice(String notice_type,String recv_user_id){
        List<ChatMessages> noticeLists=new ArrayList<ChatMessages>();
        // Unlike the paging queries, this returns null rather than an empty list when either
        // argument is null or empty, so callers must check for null. A valid query with no matches
        // still returns an empty list.
        if(!TextUtils.isEmpty(notice_type)&&!TextUtils.isEmpty(recv_user_id)){
            dbRead=dbHelper.getReadableDatabase();
            // Uses the same unread test as FindIsUnRead, comparing Is_Read with the text "false".
            // Results come newest create_time first, with no limit.
            Cursor cursor=dbRead.query(I_Notice.TABLE_NAME,null,I_Notice.notice_type + "=? and "+ I_Notice.recv_user_id + "=? and "+I_Notice.Is_Read+"=?", new String[]{notice_type,recv_user_id,"false"}, null, null,I_Notice.create_time+" DESC");
            while(cursor.moveToNext()){
                ChatMessages sysInform=new ChatMessages();
                sysInform.setRecv_user_id(cursor.getInt(cursor.getColumnIndex(I_Notice.recv_user_id)));
                sysInform.setNotice_type(cursor.getString(cursor.getColumnIndex(I_Notice.notice_type)));
                sysInform.setChat_type(cursor.getString(cursor.getColumnIndex(I_Notice.chat_type)));
                sysInform.setNotice_content(cursor.getString(cursor.getColumnIndex(I_Notice.notice_content)));
                sysInform.setNotice_url(cursor.getString(cursor.getColumnIndex(I_Notice.notice_url)));
                sysInform.setSend_user_id(cursor.getInt(cursor.getColumnIndex(I_Notice.send_user_id)));
                sysInform.setSend_nick_name(cursor.getString(cursor.getColumnIndex(I_Notice.send_nick_name)));
                sysInform.setSend_user_image(cursor.getString(cursor.getColumnIndex(I_Notice.send_user_image)));
                sysInform.setRelated1(cursor.getInt(cursor.getColumnIndex(I_Notice.related1)));
                sysInform.setRelated2(cursor.getString(cursor.getColumnIndex(I_Notice.related2)));
                sysInform.setRelated3(cursor.getString(cursor.getColumnIndex(I_Notice.related3)));
                sysInform.setRelated4(cursor.getString(cursor.getColumnIndex(I_Notice.related4)));
                sysInform.setRelated5(cursor.getString(cursor.getColumnIndex(I_Notice.related5)));
                sysInform.setRelated6(cursor.getInt(cursor.getColumnIndex(I_Notice.related6)));
                sysInform.setIs_receive(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Receive)) == 1);
                sysInform.setIs_read(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Read)) == 1);
                sysInform.setIs_pushed(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Pushed)) == 1);
                sysInform.setCreate_time(cursor.getString(cursor.getColumnIndex(I_Notice.create_time)));
                sysInform.setTrend_type(cursor.getString(cursor.getColumnIndex(I_Notice.trend_type)));
                sysInform.setNet_notice_id(cursor.getInt(cursor.getColumnIndex(I_Notice.net_notice_id)));
                sysInform.setLocal_time(cursor.getString(cursor.getColumnIndex(I_Notice.local_time)));
                sysInform.setIs_Self(cursor.getInt(cursor.getColumnIndex(I_Notice.is_self))==1);
                noticeLists.add(sysInform);
            }
            cursor.close();
            dbRead.close();
            Log.i("DB_Notice FindOneNotice", noticeLists+"");
        }else{
            noticeLists=null;
        }
        return noticeLists;
    }
    /**
     * 查询某一类型的消息
     */
    public List<ChatMessages> FindOneNotice(String notice_type,String recv_user_id){
        List<ChatMessages> noticeLists=new ArrayList<ChatMessages>();
        // Returns every notice of this type for this receiver, read or not, newest first and
        // unpaged. Like FindUnReadNotice, it returns null when either argument is null or empty.
        if(!TextUtils.isEmpty(notice_type)&&!TextUtils.isEmpty(recv_user_id)){
            dbRead=dbHelper.getReadableDatabase();
            Cursor cursor=dbRead.query(I_Notice.TABLE_NAME,null,I_Notice.notice_type + "=? and "+ I_Notice.recv_user_id + "=?", new String[]{notice_type,recv_user_id}, null, null,I_Notice.create_time+" DESC");
            while(cursor.moveToNext()){
                ChatMessages sysInform=new ChatMessages();
                sysInform.setRecv_user_id(cursor.getInt(cursor.getColumnIndex(I_Notice.recv_user_id)));
                sysInform.setNotice_type(cursor.getString(cursor.getColumnIndex(I_Notice.notice_type)));
                sysInform.setChat_type(cursor.getString(cursor.getColumnIndex(I_Notice.chat_type)));
                sysInform.setNotice_content(cursor.getString(cursor.getColumnIndex(I_Notice.notice_content)));
                sysInform.setNotice_url(cursor.getString(cursor.getColumnIndex(I_Notice.notice_url)));
                sysInform.setSend_user_id(cursor.getInt(cursor.getColumnIndex(I_Notice.send_user_id)));
                sysInform.setSend_nick_name(cursor.getString(cursor.getColumnIndex(I_Notice.send_nick_name)));
                sysInform.setSend_user_image(cursor.getString(cursor.getColumnIndex(I_Notice.send_user_image)));
                sysInform.setRelated1(cursor.getInt(cursor.getColumnIndex(I_Notice.related1)));
                sysInform.setRelated2(cursor.getString(cursor.getColumnIndex(I_Notice.related2)));
                sysInform.setRelated3(cursor.getString(cursor.getColumnIndex(I_Notice.related3)));
                sysInform.setRelated4(cursor.getString(cursor.getColumnIndex(I_Notice.related4)));
                sysInform.setRelated5(cursor.getString(cursor.getColumnIndex(I_Notice.related5)));
                sysInform.setRelated6(cursor.getInt(cursor.getColumnIndex(I_Notice.related6)));
                sysInform.setIs_receive(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Receive)) == 1);
                sysInform.setIs_read(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Read)) == 1);
                sysInform.setIs_pushed(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Pushed)) == 1);
                sysInform.setCreate_time(cursor.getString(cursor.getColumnIndex(I_Notice.create_time)));
                sysInform.setTrend_type(cursor.getString(cursor.getColumnIndex(I_Notice.trend_type)));
                sysInform.setNet_notice_id(cursor.getInt(cursor.getColumnIndex(I_Notice.net_notice_id)));
                sysInform.setLocal_time(cursor.getString(cursor.getColumnIndex(I_Notice.local_time)));
                sysInform.setIs_Self(cursor.getInt(cursor.getColumnIndex(I_Notice.is_self))==1);
                noticeLists.add(sysInform);
            }
            cursor.close();
            dbRead.close();
            Log.i("DB_Notice FindOneNotice", noticeLists+"");
        }else{
            noticeLists=null;
        }
        return noticeLists;
    }
    //查询所有
    public List<ChatMessages> QueryAll(){
        List<ChatMessages> noticeLists=new ArrayList<ChatMessages>();
        // Reads every row of the table for all receivers and types, with no ordering and no
        // paging, so the whole table is loaded into memory at once.
        String sql = String.format("select * from %s", I_Notice.TABLE_NAME);
        dbRead=dbHelper.getReadableDatabase();
        Cursor cursor = dbRead.rawQuery(sql,null);
        while(cursor.moveToNext()){
            ChatMessages sysInform=new ChatMessages();
            sysInform.setRecv_user_id(cursor.getInt(cursor.getColumnIndex(I_Notice.recv_user_id)));
            sysInform.setNotice_type(cursor.getString(cursor.getColumnIndex(I_Notice.notice_type)));
            sysInform.setChat_type(cursor.getString(cursor.getColumnIndex(I_Notice.chat_type)));
            sysInform.setNotice_content(cursor.getString(cursor.getColumnIndex(I_Notice.notice_content)));
            sysInform.setNotice_url(cursor.getString(cursor.getColumnIndex(I_Notice.notice_url)));
            sysInform.setSend_user_id(cursor.getInt(cursor.getColumnIndex(I_Notice.send_user_id)));
            sysInform.setSend_nick_name(cursor.getString(cursor.getColumnIndex(I_Notice.send_nick_name)));
            sysInform.setSend_user_image(cursor.getString(cursor.getColumnIndex(I_Notice.send_user_image)));
            sysInform.setRelated1(cursor.getInt(cursor.getColumnIndex(I_Notice.related1)));
            sysInform.setRelated2(cursor.getString(cursor.getColumnIndex(I_Notice.related2)));
            sysInform.setRelated3(cursor.getString(cursor.getColumnIndex(I_Notice.related3)));
            sysInform.setRelated4(cursor.getString(cursor.getColumnIndex(I_Notice.related4)));
            sysInform.setRelated5(cursor.getString(cursor.getColumnIndex(I_Notice.related5)));
            sysInform.setRelated6(cursor.getInt(cursor.getColumnIndex(I_Notice.related6)));
            sysInform.setIs_receive(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Receive)) == 1);
            sysInform.setIs_read(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Read)) == 1);
            sysInform.setIs_pushed(cursor.getInt(cursor.getColumnIndex(I_Notice.Is_Pushed)) == 1);
            sysInform.setCreate_time(cursor.getString(cursor.getColumnIndex(I_Notice.create_time)));
            sysInform.setTrend_type(cursor.getString(cursor.getColumnIndex(I_Notice.trend_type)));
            sysInform.setNet_notice_id(cursor.getInt(cursor.getColumnIndex(I_Notice.net_notice_id)));
            sysInform.setLocal_time(cursor.getString(cursor.getColumnIndex(I_Notice.local_time)));
            sysInform.setIs_Self(cursor.getInt(cursor.getColumnIndex(I_Notice.is_self))==1);
            noticeLists.add(sysInform);
        }
        cursor.close();
        dbRead.close();
        Log.i("DB_Notice QueryAll", noticeLists + "");
        return noticeLists;
    }
    /**
     * Names of the notice table and its columns, shared by all the queries above except the two
     * count queries. Extending BaseColumns also brings in _ID and _COUNT, although the code above
     * uses notice_id and the names below.
     */
    public interface I_Notice extends BaseColumns {
        String TABLE_NAME="cy_sys_notice";
        /**
         * Used as the null-column argument in Insert. None of the readers copy it into
         * ChatMessages.
         */
        String Id = "notice_id";
        String recv_user_id="recv_user_id";
        String notice_type="notice_type";
        String chat_type="chat_type";
        String notice_content="notice_content";
        String notice_url="notice_url";
        String send_user_id="send_user_id";
        String send_nick_name="send_nick_name";
        String send_user_image="send_user_image";
        String related1="related1";
        String related2="related2";
        String related3="related3";
        String related4="related4";
        String related5="related5";
        String related6="related6";

        /**
         * The readers turn each of these flags into a boolean by testing whether its integer value
         * is 1, while the unread filters compare Is_Read with the text "false".
         */
        String Is_Receive = "Is_Receive";
        String Is_Read = "Is_Read";
        String Is_Pushed = "Is_Pushed";
        String create_time="create_time";

        String trend_type="trend_type";
        /**
         * Matched together with recv_user_id by UpdateOneNotice to choose which rows to mark as
         * read.
         */
        String net_notice_id="net_notice_id";
        String local_time="local_time";
        String is_self="is_self";

        /**
         * Lists all 23 column names above in declaration order, starting with notice_id.
         */
        String[] COLUMNS={Id,recv_user_id,notice_type,chat_type,notice_content,notice_url,send_user_id,send_nick_name,send_user_image,related1,related2,related3,related4,related5,related6,Is_Receive,Is_Read,Is_Pushed,create_time,trend_type,net_notice_id,local_time,is_self};
    }
}
