/*
 * Stores chat messages in a local SQLite table and reads them back as ChatMessages objects,
 * selected mainly by receiver id and sender id. Each write (insert, the three deletes,
 * mark-as-read) opens a writable handle from the helper, runs one statement and closes that handle
 * before returning. Each read opens a readable handle and runs one query. The list readers copy
 * every column of each row into a new ChatMessages through the same column-by-column mapping, then
 * close the cursor and the handle. The two handles live in instance fields that every call
 * reassigns, so CloseDB acts only on the readable handle left by the most recent read.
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

public class DB_UserChat {
	/**
	 * Extending BaseColumns also brings in the inherited _ID and _COUNT constants; the names
	 * declared here are the real column names used in every query below.
	 */
	public interface I_UserChat extends BaseColumns {
		public static final String TABLE_NAME = "cy_userChat";
		public static final String Id = "chat_id";
		public static final String recv_user_id = "recv_user_id";  //接收消息id
		public static final String notice_type = "notice_type";   // 消息类型
		public static final String chat_type = "chat_type";  //聊天关系
		public static final String notice_content = "notice_content";  //消息内容
		public static final String notice_url = "notice_url";    //附件信息
		public static final String send_user_id = "send_user_id";       // 发送者id
		public static final String send_nick_name = "send_nick_name";//发送者名称
		public static final String send_user_image = "send_user_image";  //发送者头像
		public static final String Is_Receive = "Is_Receive";      //是否接收信息成功
		public static final String Is_Read = "Is_Read";      //是否读过该信息
		public static final String Is_Pushed = "Is_Pushed";     //是否提示过该条消息
		public static final String create_time = "create_time";
		public static final String net_notice_id = "net_notice_id";
		public static final String local_time = "local_time";  //本地时间
		public static final String IsSelf = "is_self";//是否是自己发的
		public static final String trend_type = "trend_type";
		public static final String related1 = "related1";
		public static final String related2 = "related2";
		public static final String related3 = "related3";
		public static final String related4 = "related4";
		public static final String related5 = "related5";
		public static final String related6 = "related6";

		/**
		 * Holds the 23 names declared above in declaration order, starting with chat_id. The
		 * queries in this class pass null as the column list, which fetches every column of the
		 * table rather than this array.
		 */
		public static final String[] COLUMNS = new String[] { Id, recv_user_id,
				notice_type, chat_type, notice_content, notice_url,
				send_user_id, send_nick_name, send_user_image, Is_Receive,
				Is_Read, Is_Pushed, create_time, net_notice_id, local_time,
				IsSelf, trend_type, related1, related2, related3, related4,
				related5, related6 };
	}

	/**
	 * Created once per instance and shared by every method; each method asks it for a fresh
	 * handle.
	 */
	private DB_Helper dbHelper;
	/**
	 * Holds the last writable handle; each write method reassigns it and closes it before
	 * returning.
	 */
	private SQLiteDatabase dbWrite;
	/**
	 * Holds the readable handle from the latest read call; CloseDB closes whatever this field
	 * refers to at that moment.
	 */
	private SQLiteDatabase dbRead;

	/**
	 * Only the helper is built here; no database handle is opened until one of the methods runs.
	 */
	public DB_UserChat(Context context) {
		dbHelper = new DB_Helper(context);
	}

	/** 关闭数据库 */
	public void CloseDB() {
		// Acts only on the readable handle stored by the latest read call. The writable handles
		// need no closing here, because each write method has already closed its own.
		dbRead.close();
	}

	// 存储一条消息
	public void Insert(ContentValues notice) {
		// A null values object writes nothing and leaves dbWrite untouched.
		if (notice == null) {
			return;
		}
		dbWrite = dbHelper.getWritableDatabase();
		// chat_id is passed as the null-column hack, so an empty ContentValues still inserts a row
		// with NULL in chat_id. insert returns the new row id, or -1 when the insert fails, and
		// that value is only logged.
		long id = dbWrite.insert(I_UserChat.TABLE_NAME, I_UserChat.Id, notice);
		Log.i("id_userChat", id + "");
		dbWrite.close();
	}

	// 根据接收者id和网络消息id删除一条消息
	public int DeleteOneNotice(String recv_user_id, String net_notice_id) {
		int id = 0;
		// Both keys are required; an empty or null id returns 0 without opening the database, the
		// same value as a delete that matched no rows.
		if (TextUtils.isEmpty(recv_user_id) || TextUtils.isEmpty(net_notice_id)) {
			return id;
		}
		dbWrite = dbHelper.getWritableDatabase();

		// Both conditions must hold, and the result is the number of rows removed. If the same
		// receiver and network id pair was stored twice, both copies go.
		id = dbWrite
				.delete(I_UserChat.TABLE_NAME,
						I_UserChat.recv_user_id + "=? and "
								+ I_UserChat.net_notice_id + "=?", new String[] {
								recv_user_id, net_notice_id });
		dbWrite.close();
		return id;
	}

	// 根据接收者id和发送者id删除消息，(清空与该发送者的消息)
	public int DeleteLocalNotice(String recv_user_id, String send_user_id) {
		int id = 0;
		if (TextUtils.isEmpty(recv_user_id) || TextUtils.isEmpty(send_user_id)) {
			return id;
		}
		dbWrite = dbHelper.getWritableDatabase();

		// Removes the whole conversation between this receiver and this sender, across all notice
		// types; the result is the count removed.
		id = dbWrite.delete(I_UserChat.TABLE_NAME,
				I_UserChat.recv_user_id + "=? and " + I_UserChat.send_user_id
						+ "=?", new String[] { recv_user_id, send_user_id });
		dbWrite.close();
		return id;
	}

	// 根据接收者id、发送者id和消息内容删除消息
	public int DeleteLocalOneNotice(String recv_user_id, String send_user_id,
			String content) {
		int id = 0;
		if (TextUtils.isEmpty(recv_user_id) || TextUtils.isEmpty(send_user_id)
				|| TextUtils.isEmpty(content)) {
			return id;
		}
		dbWrite = dbHelper.getWritableDatabase();

		// Content must match exactly, so every message from that sender with identical text is
		// removed. For example, two separate "ok" messages from the same sender are both deleted.
		id = dbWrite.delete(I_UserChat.TABLE_NAME,
				I_UserChat.recv_user_id + "=? and " + I_UserChat.send_user_id
						+ "=? and " + I_UserChat.notice_content + "=?",
				new String[] { recv_user_id, send_user_id, content });
		dbWrite.close();
		return id;
	}

	// 根据接收者id和网络消息id将一条消息标记为已阅
	public int UpdateOneNotice(String recv_user_id, String net_notice_id) {
		int id = 0;
		if (TextUtils.isEmpty(recv_user_id) || TextUtils.isEmpty(net_notice_id)) {
			return id;
		}
		dbWrite = dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// ContentValues keeps a Boolean here, and SQLite binds it as the integer 1. The read
		// methods rebuild is_read with getInt(...) == 1, so they see such a row as read.
		contentValues.put(I_UserChat.Is_Read, true);
		// Only Is_Read changes. The return is the number of rows updated, which is 0 when no row
		// has that receiver and network id.
		id = dbWrite
				.update(I_UserChat.TABLE_NAME, contentValues,
						I_UserChat.recv_user_id + "=? and "
								+ I_UserChat.net_notice_id + "=?", new String[] {
								recv_user_id, net_notice_id });
		dbWrite.close();

		return id;
	}

	// 获取最新的一条消息，按照日期倒序排列
	public List<ChatMessages> FindAllKindNoticeDistinct() {
		List<ChatMessages> noticeLists = new ArrayList<ChatMessages>();
		dbRead = dbHelper.getReadableDatabase();
		// The selection is the bare column name recv_user_id with no arguments. SQLite therefore
		// keeps the rows, from all receivers, whose recv_user_id evaluates as true (non-null and
		// non-zero). Descending create_time with limit 1 then leaves at most the single latest
		// row.
		Cursor cursor = dbRead.query(true, I_UserChat.TABLE_NAME, null,
				I_UserChat.recv_user_id, null, null, null,
				I_UserChat.create_time + " DESC", String.valueOf(1));
		// Because of the limit, this loop runs zero or one time. An empty table yields an empty
		// list, not null.
		while (cursor.moveToNext()) {
			ChatMessages se = new ChatMessages();
			// Each field is read by looking up its column index by name. The ids, net_notice_id,
			// related1 and related6 are read as int and the rest as strings; chat_id is never
			// copied into the message.
			se.setRecv_user_id(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.recv_user_id)));
			se.setNotice_type(cursor.getString(cursor
					.getColumnIndex(I_UserChat.notice_type)));
			se.setChat_type(cursor.getString(cursor
					.getColumnIndex(I_UserChat.chat_type)));
			se.setNotice_content(cursor.getString(cursor
					.getColumnIndex(I_UserChat.notice_content)));
			se.setNotice_url(cursor.getString(cursor
					.getColumnIndex(I_UserChat.notice_url)));
			se.setSend_user_id(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.send_user_id)));
			se.setSend_nick_name(cursor.getString(cursor
					.getColumnIndex(I_UserChat.send_nick_name)));
			se.setSend_user_image(cursor.getString(cursor
					.getColumnIndex(I_UserChat.send_user_image)));
			// The three flags and is_self become true only when the stored integer equals 1; any
			// other stored value gives false.
			se.setIs_receive(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.Is_Receive)) == 1);
			se.setIs_pushed(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.Is_Pushed)) == 1);
			se.setIs_read(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.Is_Read)) == 1);
			se.setCreate_time(cursor.getString(cursor
					.getColumnIndex(I_UserChat.create_time)));
			se.setNet_notice_id(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.net_notice_id)));
			se.setLocal_time(cursor.getString(cursor
					.getColumnIndex(I_UserChat.local_time)));
			se.setIs_Self(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.IsSelf)) == 1);
			se.setTrend_type(cursor.getString(cursor
					.getColumnIndex(I_UserChat.trend_type)));
			se.setRelated1(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.related1)));
			se.setRelated2(cursor.getString(cursor
					.getColumnIndex(I_UserChat.related2)));
			se.setRelated3(cursor.getString(cursor
					.getColumnIndex(I_UserChat.related3)));
			se.setRelated4(cursor.getString(cursor
					.getColumnIndex(I_UserChat.related4)));
			se.setRelated5(cursor.getString(cursor
					.getColumnIndex(I_UserChat.related5)));
			se.setRelated6(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.related6)));
			noticeLists.add(se);
		}
		cursor.close();
		dbRead.close();
		Log.i("DB_Notice FindOneNotice", noticeLists + "");
		return noticeLists;
	}

	// 获取与某发送者的最新一条聊天信息，按日期倒序排列
	public List<ChatMessages> FindOneKindNoticeDistinct(String recId,
			String sendId) {
		List<ChatMessages> noticeLists = new ArrayList<ChatMessages>();
		if (TextUtils.isEmpty(recId) || TextUtils.isEmpty(sendId)) {
			// An empty receiver or sender returns null rather than an empty list, so callers must
			// null-check before iterating.
			noticeLists = null;
		} else {

			dbRead = dbHelper.getReadableDatabase();
			// Bound arguments filter to one receiver and sender pair, newest create_time first,
			// with limit 1. For example, three rows from sender 7 to receiver 3 come back as only
			// the one that sorts first under descending create_time.
			Cursor cursor = dbRead.query(true, I_UserChat.TABLE_NAME, null,
					I_UserChat.recv_user_id + "=? and "
							+ I_UserChat.send_user_id + "=?", new String[] {
							recId, sendId }, null, null, I_UserChat.create_time
							+ " DESC", String.valueOf(1));
			while (cursor.moveToNext()) {
				ChatMessages se = new ChatMessages();
				se.setRecv_user_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.recv_user_id)));
				se.setNotice_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_type)));
				se.setChat_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.chat_type)));
				se.setNotice_content(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_content)));
				se.setNotice_url(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_url)));
				se.setSend_user_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.send_user_id)));
				se.setSend_nick_name(cursor.getString(cursor
						.getColumnIndex(I_UserChat.send_nick_name)));
				se.setSend_user_image(cursor.getString(cursor
						.getColumnIndex(I_UserChat.send_user_image)));
				se.setIs_receive(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Receive)) == 1);
				se.setIs_pushed(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Pushed)) == 1);
				se.setIs_read(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Read)) == 1);
				se.setCreate_time(cursor.getString(cursor
						.getColumnIndex(I_UserChat.create_time)));
				se.setNet_notice_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.net_notice_id)));
				se.setLocal_time(cursor.getString(cursor
						.getColumnIndex(I_UserChat.local_time)));
				se.setIs_Self(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.IsSelf)) == 1);
				se.setTrend_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.trend_type)));
				se.setRelated1(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.related1)));
				se.setRelated2(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related2)));
				se.setRelated3(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related3)));
				se.setRelated4(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related4)));
				se.setRelated5(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related5)));
				se.setRelated6(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.related6)));
				noticeLists.add(se);
			}
			cursor.close();
			dbRead.close();
			Log.i("DB_Notice FindOneNotice", noticeLists + "");
		}
		return noticeLists;
	}

	// 获取接收者与某发送者之间的聊天信息，并按日期正序排列
	public List<ChatMessages> FindOneKindNoticeById(String recId,
			String sendId) {
		List<ChatMessages> noticeLists = new ArrayList<ChatMessages>();
		if (TextUtils.isEmpty(recId) || TextUtils.isEmpty(sendId)) {
			noticeLists = null;
		} else {

			dbRead = dbHelper.getReadableDatabase();
			// Uses the same filter with no distinct and no limit, sorted by ascending create_time,
			// so the whole conversation comes back oldest first.
			Cursor cursor = dbRead.query(I_UserChat.TABLE_NAME, null,
					I_UserChat.recv_user_id + "=? and "
							+ I_UserChat.send_user_id + "=?", new String[] {
							recId, sendId }, null, null, I_UserChat.create_time
							+ " ASC");
			while (cursor.moveToNext()) {
				ChatMessages se = new ChatMessages();
				se.setRecv_user_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.recv_user_id)));
				se.setNotice_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_type)));
				se.setChat_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.chat_type)));
				se.setNotice_content(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_content)));
				se.setNotice_url(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_url)));
				se.setSend_user_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.send_user_id)));
				se.setSend_nick_name(cursor.getString(cursor
						.getColumnIndex(I_UserChat.send_nick_name)));
				se.setSend_user_image(cursor.getString(cursor
						.getColumnIndex(I_UserChat.send_user_image)));
				se.setIs_receive(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Receive)) == 1);
				se.setIs_pushed(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Pushed)) == 1);
				se.setIs_read(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Read)) == 1);
				se.setCreate_time(cursor.getString(cursor
						.getColumnIndex(I_UserChat.create_time)));
				se.setNet_notice_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.net_notice_id)));
				se.setLocal_time(cursor.getString(cursor
						.getColumnIndex(I_UserChat.local_time)));
				se.setIs_Self(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.IsSelf)) == 1);
				se.setTrend_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.trend_type)));
				se.setRelated1(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.related1)));
				se.setRelated2(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related2)));
				se.setRelated3(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related3)));
				se.setRelated4(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related4)));
				se.setRelated5(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related5)));
				se.setRelated6(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.related6)));
				noticeLists.add(se);
			}
			cursor.close();
			dbRead.close();
			Log.i("DB_Notice FindOneNotice", noticeLists + "");
		}
		return noticeLists;
	}

	// 按照消息类型，以分页的形式获取消息记录
	public List<ChatMessages> getAllNoticeItems(String user_id,
			String send_id, String notice_type, int currentPage, int pageSize) {

		List<ChatMessages> noticeLists = new ArrayList<ChatMessages>();
		dbRead = dbHelper.getReadableDatabase();

		// For example, page 1 with pageSize 20 gives offset 0, and page 3 gives (3 - 1) * 20 = 40,
		// which returns rows 41 to 60 of the newest-first order.
		int firstResult = (currentPage - 1) * pageSize;// 页码从1开始，所以此处需要减去1

		// 要获取从第几行开始获取，每页多少行，这样就可以满足分页的要求。
		String sql = "select * from " + I_UserChat.TABLE_NAME
				+ " where recv_user_id=? and send_user_id=? and notice_type=? order by "
				+ I_UserChat.create_time + " DESC limit ?,? ";
		Log.i("sql", sql);
		// In LIMIT ?,? the offset comes first and the row count second, both bound as strings made
		// from the ints. Within a page the rows run newest first, the reverse of
		// FindOneKindNoticeById.
		Cursor cursor = dbRead.rawQuery(sql, new String[] { user_id, send_id,
				notice_type, String.valueOf(firstResult),
				String.valueOf(pageSize) });
		while (cursor.moveToNext()) {
			ChatMessages se = new ChatMessages();
			se.setRecv_user_id(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.recv_user_id)));
			se.setNotice_type(cursor.getString(cursor
					.getColumnIndex(I_UserChat.notice_type)));
			se.setChat_type(cursor.getString(cursor
					.getColumnIndex(I_UserChat.chat_type)));
			se.setNotice_content(cursor.getString(cursor
					.getColumnIndex(I_UserChat.notice_content)));
			se.setNotice_url(cursor.getString(cursor
					.getColumnIndex(I_UserChat.notice_url)));
			se.setSend_user_id(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.send_user_id)));
			se.setSend_nick_name(cursor.getString(cursor
					.getColumnIndex(I_UserChat.send_nick_name)));
			se.setSend_user_image(cursor.getString(cursor
					.getColumnIndex(I_UserChat.send_user_image)));
			se.setIs_receive(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.Is_Receive)) == 1);
			se.setIs_pushed(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.Is_Pushed)) == 1);
			se.setIs_read(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.Is_Read)) == 1);
			se.setCreate_time(cursor.getString(cursor
					.getColumnIndex(I_UserChat.create_time)));
			se.setNet_notice_id(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.net_notice_id)));
			se.setLocal_time(cursor.getString(cursor
					.getColumnIndex(I_UserChat.local_time)));
			se.setIs_Self(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.IsSelf)) == 1);
			se.setTrend_type(cursor.getString(cursor
					.getColumnIndex(I_UserChat.trend_type)));
			se.setRelated1(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.related1)));
			se.setRelated2(cursor.getString(cursor
					.getColumnIndex(I_UserChat.related2)));
			se.setRelated3(cursor.getString(cursor
					.getColumnIndex(I_UserChat.related3)));
			se.setRelated4(cursor.getString(cursor
					.getColumnIndex(I_UserChat.related4)));
			se.setRelated5(cursor.getString(cursor
					.getColumnIndex(I_UserChat.related5)));
			se.setRelated6(cursor.getInt(cursor
					.getColumnIndex(I_UserChat.related6)));
			noticeLists.add(se);
		}
		cursor.close();
		dbRead.close();
		Log.i("DB_Notice FindById", noticeLists + "");
		return noticeLists;
	}

	// 获取接收者与某发送者之间的消息总数量
	public int getChatCounts(String recId, String sendId) {
		dbRead = dbHelper.getReadableDatabase();
		// count(*) always yields exactly one row, so moveToFirst lands on it and getInt(0) reads
		// the total; an empty conversation gives 0.
		Cursor c = dbRead.rawQuery("Select count(*) from "
				+ I_UserChat.TABLE_NAME + " where " + I_UserChat.recv_user_id
				+ "=? and " + I_UserChat.send_user_id + "=?", new String[] {
				recId, sendId });
		c.moveToFirst();
		int length = c.getInt(0);
		// Only the cursor is closed here; the readable handle stays in dbRead until CloseDB runs
		// while it is still the handle held there.
		c.close();
		return length;
	}

	// 根据消息类型，查询出来所有的消息
	public List<ChatMessages> QueryAll(String notice_type, String recv_user_id) {
		List<ChatMessages> noticeLists = new ArrayList<ChatMessages>();
		// Only notice_type is checked: an empty type returns null, while recv_user_id goes to the
		// query as given.
		if (TextUtils.isEmpty(notice_type)) {
			noticeLists = null;
		} else {

			dbRead = dbHelper.getReadableDatabase();
			// Returns every message of this type for the receiver, from all senders, oldest first.
			Cursor cursor = dbRead.query(I_UserChat.TABLE_NAME, null,
					I_UserChat.recv_user_id + "=? and "
							+ I_UserChat.notice_type + "=?", new String[] {
							recv_user_id, notice_type }, null, null,
					I_UserChat.create_time + " ASC");
			while (cursor.moveToNext()) {
				ChatMessages se = new ChatMessages();
				se.setRecv_user_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.recv_user_id)));
				se.setNotice_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_type)));
				se.setChat_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.chat_type)));
				se.setNotice_content(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_content)));
				se.setNotice_url(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_url)));
				se.setSend_user_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.send_user_id)));
				se.setSend_nick_name(cursor.getString(cursor
						.getColumnIndex(I_UserChat.send_nick_name)));
				se.setSend_user_image(cursor.getString(cursor
						.getColumnIndex(I_UserChat.send_user_image)));
				se.setIs_receive(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Receive)) == 1);
				se.setIs_pushed(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Pushed)) == 1);
				se.setIs_read(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Read)) == 1);
				se.setCreate_time(cursor.getString(cursor
						.getColumnIndex(I_UserChat.create_time)));
				se.setNet_notice_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.net_notice_id)));
				se.setLocal_time(cursor.getString(cursor
						.getColumnIndex(I_UserChat.local_time)));
				se.setIs_Self(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.IsSelf)) == 1);
				se.setTrend_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.trend_type)));
				se.setRelated1(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.related1)));
				se.setRelated2(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related2)));
				se.setRelated3(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related3)));
				se.setRelated4(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related4)));
				se.setRelated5(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related5)));
				se.setRelated6(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.related6)));
				noticeLists.add(se);
			}
			cursor.close();
			dbRead.close();
			Log.i("DB_Notice FindOneNotice", noticeLists + "");
		}
		return noticeLists;
	}

	// 获取未阅读的消息数量
	public int FindIsUnRead(String recId,String sendId) {
		dbRead = dbHelper.getReadableDatabase();
		// Counts rows in the conversation whose Is_Read equals the text bound from
		// String.valueOf(false). Bound arguments are always passed as strings, so the match
		// follows how SQLite compares that text with the stored Is_Read value.
		Cursor cursor = dbRead
				.rawQuery("Select count(*) from " + I_UserChat.TABLE_NAME
						+ " where " + I_UserChat.recv_user_id + "=? and "
						+ I_UserChat.send_user_id + "=? and "
						+ I_UserChat.Is_Read + "=?", new String[] { recId,
						sendId, String.valueOf(false) });
		// The single count row always exists at position 0. Both the cursor and the handle are
		// closed before the count is returned.
		cursor.moveToPosition(0);
		int a = cursor.getInt(0);
		cursor.close();
		dbRead.close();
		return a;

	}
	// 获取未阅读的消息
		public List<ChatMessages> FindUnReadNotice(String recId,String sendId) {

			List<ChatMessages> noticeLists = new ArrayList<ChatMessages>();
			// An empty receiver or sender returns null, the same contract as the other
			// conversation readers.
			if (TextUtils.isEmpty(recId) || TextUtils.isEmpty(sendId)) {
				noticeLists = null;
			} else {

				dbRead = dbHelper.getReadableDatabase();
				// Uses the same three conditions as FindIsUnRead, so for the same non-empty ids
				// the list size equals that count; rows are sorted oldest first.
				Cursor cursor = dbRead.query(I_UserChat.TABLE_NAME, null,
						I_UserChat.recv_user_id + "=? and " + I_UserChat.send_user_id + "=? and " + I_UserChat.Is_Read
								+ "=?", new String[] { recId, sendId,
								String.valueOf(false) }, null, null, I_UserChat.create_time
								+ " ASC");
				while (cursor.moveToNext()) {
					ChatMessages se = new ChatMessages();
					se.setRecv_user_id(cursor.getInt(cursor
							.getColumnIndex(I_UserChat.recv_user_id)));
					se.setNotice_type(cursor.getString(cursor
							.getColumnIndex(I_UserChat.notice_type)));
					se.setChat_type(cursor.getString(cursor
							.getColumnIndex(I_UserChat.chat_type)));
					se.setNotice_content(cursor.getString(cursor
							.getColumnIndex(I_UserChat.notice_content)));
					se.setNotice_url(cursor.getString(cursor
							.getColumnIndex(I_UserChat.notice_url)));
					se.setSend_user_id(cursor.getInt(cursor
							.getColumnIndex(I_UserChat.send_user_id)));
					se.setSend_nick_name(cursor.getString(cursor
							.getColumnIndex(I_UserChat.send_nick_name)));
					se.setSend_user_image(cursor.getString(cursor
							.getColumnIndex(I_UserChat.send_user_image)));
					se.setIs_receive(cursor.getInt(cursor
							.getColumnIndex(I_UserChat.Is_Receive)) == 1);
					se.setIs_pushed(cursor.getInt(cursor
							.getColumnIndex(I_UserChat.Is_Pushed)) == 1);
					se.setIs_read(cursor.getInt(cursor
							.getColumnIndex(I_UserChat.Is_Read)) == 1);
					se.setCreate_time(cursor.getString(cursor
							.getColumnIndex(I_UserChat.create_time)));
					se.setNet_notice_id(cursor.getInt(cursor
							.getColumnIndex(I_UserChat.net_notice_id)));
					se.setLocal_time(cursor.getString(cursor
							.getColumnIndex(I_UserChat.local_time)));
					se.setIs_Self(cursor.getInt(cursor
							.getColumnIndex(I_UserChat.IsSelf)) == 1);
					se.setTrend_type(cursor.getString(cursor
							.getColumnIndex(I_UserChat.trend_type)));
					se.setRelated1(cursor.getInt(cursor
							.getColumnIndex(I_UserChat.related1)));
					se.setRelated2(cursor.getString(cursor
							.getColumnIndex(I_UserChat.related2)));
					se.setRelated3(cursor.getString(cursor
							.getColumnIndex(I_UserChat.related3)));
					se.setRelated4(cursor.getString(cursor
							.getColumnIndex(I_UserChat.related4)));
					se.setRelated5(cursor.getString(cursor
							.getColumnIndex(I_UserChat.related5)));
					se.setRelated6(cursor.getInt(cursor
							.getColumnIndex(I_UserChat.related6)));
					noticeLists.add(se);
				}
				cursor.close();
				dbRead.close();
				Log.i("DB_Notice FindOneNotice", noticeLists + "");
			}
			return noticeLists;
		
		}
		//检查该接收者是否有该类型的消息
		public Boolean isHaveSomeOne(String recv_user_id,String notice_type){
			// Returns false both for empty arguments and for no match, so callers cannot tell the
			// two apart.
			Boolean state =false;
			if (TextUtils.isEmpty(notice_type)|| TextUtils.isEmpty(recv_user_id)) {
				return state;
			}

				dbRead = dbHelper.getReadableDatabase();
				// No ordering is given and all columns are fetched, although only whether a row
				// exists matters.
				Cursor cursor = dbRead.query(I_UserChat.TABLE_NAME, null,
						I_UserChat.recv_user_id + "=? and "
								+ I_UserChat.notice_type + "=?", new String[] {
								recv_user_id, notice_type }, null, null,
						null);
				// The body runs at most once: the first row sets true and breaks. A cursor with
				// any row yields true, and an empty cursor leaves false.
				while (cursor.moveToNext()) {
					state = true;
					break;
				}
				cursor.close();
				dbRead.close();
			return state;
		}
		// 根据发送者昵称模糊查询消息
		public List<ChatMessages> QueryLikeSomeOne(String recv_user_id, String selectString) {
			List<ChatMessages> noticeLists = new ArrayList<ChatMessages>();
			// String.format only places the table and where text into "select * from %s". Both
			// values stay as ? placeholders bound in the next call.
			String sql = String.format("select * from %s", I_UserChat.TABLE_NAME+" where "+I_UserChat.recv_user_id+"=? and "+I_UserChat.send_nick_name+" like ?");
			dbRead = dbHelper.getReadableDatabase();
			// selectString is wrapped in % on both sides, so it matches anywhere in
			// send_nick_name, and any % or _ inside it also act as wildcards. A null selectString
			// becomes the text "null" through concatenation. An empty one gives "%%", which
			// matches every non-null nickname.
			Cursor cursor = dbRead.rawQuery(sql, new String[] { recv_user_id, "%" + selectString + "%" });
			
			// There is no ordering clause, and each matching row becomes its own message, so one
			// sender can appear many times in the result.
			while (cursor.moveToNext()) {
				ChatMessages se = new ChatMessages();
				se.setRecv_user_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.recv_user_id)));
				se.setNotice_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_type)));
				se.setChat_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.chat_type)));
				se.setNotice_content(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_content)));
				se.setNotice_url(cursor.getString(cursor
						.getColumnIndex(I_UserChat.notice_url)));
				se.setSend_user_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.send_user_id)));
				se.setSend_nick_name(cursor.getString(cursor
						.getColumnIndex(I_UserChat.send_nick_name)));
				se.setSend_user_image(cursor.getString(cursor
						.getColumnIndex(I_UserChat.send_user_image)));
				se.setIs_receive(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Receive)) == 1);
				se.setIs_pushed(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Pushed)) == 1);
				se.setIs_read(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.Is_Read)) == 1);
				se.setCreate_time(cursor.getString(cursor
						.getColumnIndex(I_UserChat.create_time)));
				se.setNet_notice_id(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.net_notice_id)));
				se.setLocal_time(cursor.getString(cursor
						.getColumnIndex(I_UserChat.local_time)));
				se.setIs_Self(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.IsSelf)) == 1);
				se.setTrend_type(cursor.getString(cursor
						.getColumnIndex(I_UserChat.trend_type)));
				se.setRelated1(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.related1)));
				se.setRelated2(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related2)));
				se.setRelated3(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related3)));
				se.setRelated4(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related4)));
				se.setRelated5(cursor.getString(cursor
						.getColumnIndex(I_UserChat.related5)));
				se.setRelated6(cursor.getInt(cursor
						.getColumnIndex(I_UserChat.related6)));
				noticeLists.add(se);
			}
			cursor.close();
			dbRead.close();
			Log.i("DB_Contacts QueryAll", noticeLists + "");
			return noticeLists;
		}
}
