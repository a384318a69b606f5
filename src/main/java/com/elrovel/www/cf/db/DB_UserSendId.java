/*
 * Stores chat notices in the SQLite table cy_userChatSendId, opened through DB_Helper, and reads
 * them back as ChatMessages objects. Rows are added from caller-built ContentValues, then found,
 * checked for or deleted by receiver and sender id, or listed by receiver and notice type. Each
 * method opens its own handle from the helper and closes it before returning, so calls need no set
 * order. If a key argument is empty, the methods do no query and return 0, false or null.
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

public class DB_UserSendId {
    /**
     * Created once in the constructor and reused by every call to open fresh read or write
     * handles.
     */
    private DB_Helper dbHelper;
    /**
     * Holds only the handle opened by the latest write call; it is closed before that call
     * returns.
     */
    private SQLiteDatabase dbWrite;
    /**
     * Holds only the handle opened by the latest read call; it is closed before that call returns.
     */
    private SQLiteDatabase dbRead;

    /**
     * Column names for the table; extending BaseColumns also brings in _ID and _COUNT, which the
     * queries here do not reference.
     */
    public interface I_UserSendId extends BaseColumns{
        public static final String TABLE_NAME="cy_userChatSendId";
        String Id="chat_send_id";
        String recv_user_id="recv_user_id";
        String notice_type="notice_type";
        String chat_type="chat_type";
        String notice_content="notice_content";
        String notice_url="notice_url";
        String send_user_id="send_user_id";
        String send_nick_name="send_nick_name";
        String send_user_image="send_user_image";
        String Is_Receive="Is_Receive";
        String Is_Read="Is_Read";
        String Is_Pushed="Is_Pushed";
        String create_time="create_time";
        String net_notice_id="net_notice_id";
        String local_time="local_time";
        String IsSelf="is_self";
        String trend_type="trend_type";
        String related1="related1";
        String related2="related2";
        String related3="related3";
        String related4="related4";
        String related5="related5";
        String related6="related6";

        /**
         * All 23 custom column names in declaration order; BaseColumns._ID is not among them.
         */
        String[] COLUMNS ={Id, recv_user_id, notice_type, chat_type, notice_content, notice_url, send_user_id, send_nick_name, send_user_image,
                Is_Receive, Is_Read, Is_Pushed, create_time, net_notice_id, local_time, IsSelf, trend_type, related1, related2,
                related3, related4, related5,related6};

    }
    /**
     * Only builds the helper; no database is opened until a method runs.
     */
    public  DB_UserSendId(Context context){
        dbHelper=new DB_Helper(context);
    }



    /**
     * A null argument is ignored. Id is passed as the null-column hack, so an empty ContentValues
     * still inserts a row with chat_send_id NULL. insert returns the new row id, or -1 on error,
     * and that value is only logged.
     */
    public void Insert(ContentValues values){
        if(values!=null) {
            dbWrite=dbHelper.getWritableDatabase();
            long id=dbWrite.insert(I_UserSendId.TABLE_NAME, I_UserSendId.Id, values);
            Log.i("id", id + "");
            dbWrite.close();
        }

    }


    /**
     * Removes every row matching both ids and returns the count removed, for example 3 if three
     * notices came from that sender. It returns 0 when either id is empty or nothing matched.
     */
    public int DeleteLocalNotice(String recv_user_id,String send_user_id){
        int id=0;
        if(!TextUtils.isEmpty(recv_user_id)&&!TextUtils.isEmpty(send_user_id)) {
            dbWrite=dbHelper.getWritableDatabase();

            // Values are bound through the ? placeholders, not concatenated into the SQL.
            String selection=I_UserSendId.recv_user_id+"=? and "+I_UserSendId.send_user_id+"=?";
            String[] selectionArgs={recv_user_id,send_user_id};
            id=dbWrite.delete(I_UserSendId.TABLE_NAME,selection,selectionArgs);
            dbWrite.close();

        }
        return id;
    }

    /**
     * True as soon as the first matching row exists; all columns are fetched, but only the
     * presence of a row is checked.
     */
    public Boolean isHaveSomeOne(String recv_user_id,String send_user_id){
        Boolean state=false;
        if(!TextUtils.isEmpty(recv_user_id)&&!TextUtils.isEmpty(send_user_id)) {
            dbRead=dbHelper.getReadableDatabase();
            String selection=I_UserSendId.recv_user_id+"=? and "+I_UserSendId.send_user_id+"=?";
            String[] selectionArgs={recv_user_id,send_user_id};
            Cursor  cursor=dbRead.query(I_UserSendId.TABLE_NAME,null, selection,  selectionArgs, null, null, null);
            // moveToNext on a fresh cursor lands on the first row, so one match is enough.
            if (cursor.moveToNext()){
                state=true;
            }
            cursor.close();
            dbRead.close();
        }
        return state;
    }

    /**
     * Maps every row for the receiver/sender pair into a ChatMessages. No ORDER BY is given, so
     * rows come in SQLite's default order. Returns an empty list when nothing matches, but null
     * when either id is empty.
     */
    public List<ChatMessages> FindBySendId(String recv_user_id,String send_user_id){
        List<ChatMessages> noticeLists=new ArrayList<>();
        if(!TextUtils.isEmpty(recv_user_id)&&!TextUtils.isEmpty(send_user_id)) {
            dbRead=dbHelper.getReadableDatabase();
            String selection=I_UserSendId.recv_user_id+"=? and "+I_UserSendId.send_user_id+"=?";
            String[] selectionArgs={recv_user_id,send_user_id};
            Cursor  cursor=dbRead.query(I_UserSendId.TABLE_NAME,null, selection,  selectionArgs, null, null, null);
            while(cursor.moveToNext()){
                ChatMessages notice=new ChatMessages();
                // Column indexes are looked up by name on each row, so the mapping does not depend
                // on the table's column order.
                int recvUserId=cursor.getInt(cursor.getColumnIndex(I_UserSendId.recv_user_id));
                notice.setRecv_user_id(recvUserId);
                String notice_type=cursor.getString(cursor.getColumnIndex(I_UserSendId.notice_type));
                notice.setNotice_type(notice_type);
                String chatType=cursor.getString(cursor.getColumnIndex(I_UserSendId.chat_type));
                notice.setChat_type(chatType);
                String noticContent=cursor.getString(cursor.getColumnIndex(I_UserSendId.notice_content));
                notice.setNotice_content(noticContent);
                String noticeUrl=cursor.getString(cursor.getColumnIndex(I_UserSendId.notice_url));
                notice.setNotice_url(noticeUrl);
                int send_user_id1=cursor.getInt(cursor.getColumnIndex(I_UserSendId.send_user_id));
                notice.setSend_user_id(send_user_id1);
                String send_nick_name=cursor.getString(cursor.getColumnIndex(I_UserSendId.send_nick_name));
                notice.setSend_nick_name(send_nick_name);
                String send_user_image=cursor.getString(cursor.getColumnIndex(I_UserSendId.send_user_image));
                notice.setSend_user_image(send_user_image);
                // A flag is true only when the stored integer is exactly 1; 0, 2 or any other
                // value reads as false.
                boolean is_receive=((cursor.getInt(cursor.getColumnIndex(I_UserSendId.Is_Receive))==1));
                notice.setIs_receive(is_receive);
                boolean is_pushed=((cursor.getInt(cursor.getColumnIndex(I_UserSendId.Is_Pushed))==1));
                notice.setIs_pushed(is_pushed);
                boolean is_read=((cursor.getInt(cursor.getColumnIndex(I_UserSendId.Is_Read))==1));
                notice.setIs_read(is_read);
                String create_time=cursor.getString(cursor.getColumnIndex(I_UserSendId.create_time));
                notice.setCreate_time(create_time);
                int net_notice_id=cursor.getInt(cursor.getColumnIndex(I_UserSendId.net_notice_id));
                notice.setNet_notice_id(net_notice_id);
                String local_time=cursor.getString(cursor.getColumnIndex(I_UserSendId.local_time));
                notice.setLocal_time(local_time);
                boolean isSelf=(cursor.getInt(cursor.getColumnIndex(I_UserSendId.IsSelf)))==1;
                notice.setIs_Self(isSelf);
                String trend_type=cursor.getString(cursor.getColumnIndex(I_UserSendId.trend_type));
                notice.setTrend_type(trend_type);
                // related1 and related6 are read as int, while related2 to related5 are read as
                // strings.
                int related1=cursor.getInt(cursor.getColumnIndex(I_UserSendId.related1));
                notice.setRelated1(related1);
                String related2=cursor.getString(cursor.getColumnIndex(I_UserSendId.related2));
                notice.setRelated2(related2);
                String related3=cursor.getString(cursor.getColumnIndex(I_UserSendId.related3));
                notice.setRelated3(related3);
                String related4=cursor.getString(cursor.getColumnIndex(I_UserSendId.related4));
                notice.setRelated4(related4);
                String related5=cursor.getString(cursor.getColumnIndex(I_UserSendId.related5));
                notice.setRelated5(related5);
                int related6=cursor.getInt(cursor.getColumnIndex(I_UserSendId.related6));
                notice.setRelated6(related6);

                noticeLists.add(notice);
            }
            cursor.close();
            dbRead.close();
            Log.i("FindOneNotice",noticeLists+"");
        }else{
            // null here means the arguments were unusable, unlike an empty list, which means no
            // rows matched.
            noticeLists=null;
        }
        return  noticeLists;
    }


    /**
     * Same row-to-ChatMessages mapping as FindBySendId, but filtered by receiver and notice_type
     * and ordered by create_time. As with FindBySendId, an empty argument returns null, and no
     * match returns an empty list.
     */
    public List<ChatMessages> QueryAll(String recv_user_id,String notice_type){
        List<ChatMessages> noticeLists=new ArrayList<>();
        if(!TextUtils.isEmpty(recv_user_id)&&!TextUtils.isEmpty(notice_type)) {
            dbRead=dbHelper.getReadableDatabase();
            String selection=I_UserSendId.recv_user_id+"=? and "+I_UserSendId.notice_type+"=?";
            String[] selectionArgs={recv_user_id,notice_type};
            // create_time is read back as a string, so ascending order compares text. For a
            // fixed-width form such as yyyy-MM-dd HH:mm:ss, text order equals time order.
            String orderBy=I_UserSendId.create_time+" ASC";
            Cursor  cursor=dbRead.query(I_UserSendId.TABLE_NAME,null, selection,  selectionArgs, null, null,orderBy);
            while(cursor.moveToNext()){
                ChatMessages notice=new ChatMessages();
                int recvUserId=cursor.getInt(cursor.getColumnIndex(I_UserSendId.recv_user_id));
                notice.setRecv_user_id(recvUserId);
                String notice_type1=cursor.getString(cursor.getColumnIndex(I_UserSendId.notice_type));
                notice.setNotice_type(notice_type1);
                String chatType=cursor.getString(cursor.getColumnIndex(I_UserSendId.chat_type));
                notice.setChat_type(chatType);
                String noticContent=cursor.getString(cursor.getColumnIndex(I_UserSendId.notice_content));
                notice.setNotice_content(noticContent);
                String noticeUrl=cursor.getString(cursor.getColumnIndex(I_UserSendId.notice_url));
                notice.setNotice_url(noticeUrl);
                int send_user_id=cursor.getInt(cursor.getColumnIndex(I_UserSendId.send_user_id));
                notice.setSend_user_id(send_user_id);
                String send_nick_name=cursor.getString(cursor.getColumnIndex(I_UserSendId.send_nick_name));
                notice.setSend_nick_name(send_nick_name);
                String send_user_image=cursor.getString(cursor.getColumnIndex(I_UserSendId.send_user_image));
                notice.setSend_user_image(send_user_image);
                boolean is_receive=((cursor.getInt(cursor.getColumnIndex(I_UserSendId.Is_Receive))==1));
                notice.setIs_receive(is_receive);
                boolean is_pushed=((cursor.getInt(cursor.getColumnIndex(I_UserSendId.Is_Pushed))==1));
                notice.setIs_pushed(is_pushed);
                boolean is_read=((cursor.getInt(cursor.getColumnIndex(I_UserSendId.Is_Read))==1));
                notice.setIs_read(is_read);
                String create_time=cursor.getString(cursor.getColumnIndex(I_UserSendId.create_time));
                notice.setCreate_time(create_time);
                int net_notice_id=cursor.getInt(cursor.getColumnIndex(I_UserSendId.net_notice_id));
                notice.setNet_notice_id(net_notice_id);
                String local_time=cursor.getString(cursor.getColumnIndex(I_UserSendId.local_time));
                notice.setLocal_time(local_time);
                boolean isSelf=(cursor.getInt(cursor.getColumnIndex(I_UserSendId.IsSelf)))==1;
                notice.setIs_Self(isSelf);
                String trend_type=cursor.getString(cursor.getColumnIndex(I_UserSendId.trend_type));
                notice.setTrend_type(trend_type);
                int related1=cursor.getInt(cursor.getColumnIndex(I_UserSendId.related1));
                notice.setRelated1(related1);
                String related2=cursor.getString(cursor.getColumnIndex(I_UserSendId.related2));
                notice.setRelated2(related2);
                String related3=cursor.getString(cursor.getColumnIndex(I_UserSendId.related3));
                notice.setRelated3(related3);
                String related4=cursor.getString(cursor.getColumnIndex(I_UserSendId.related4));
                notice.setRelated4(related4);
                String related5=cursor.getString(cursor.getColumnIndex(I_UserSendId.related5));
                notice.setRelated5(related5);
                int related6=cursor.getInt(cursor.getColumnIndex(I_UserSendId.related6));
                notice.setRelated6(related6);

                noticeLists.add(notice);
            }
            cursor.close();
            dbRead.close();
            Log.i("FindOneNotice",noticeLists+"");
        }else{
            // Empty receiver or notice type yields null, not an empty list.
            noticeLists=null;
        }
        return  noticeLists;
    }

}
