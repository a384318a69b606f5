/*
 * Opens the cy.db SQLite database at schema version 4 and builds its tables by replaying numbered
 * upgrade steps in ascending order. A fresh install runs steps 1 through 4, and a database found
 * at version N runs only steps N+1 through 4. Each create method drops any table of the same name
 * and then creates it from a MessageFormat template, where {0} is the table name and {1} is the
 * autoincrement key. Rerunning a step therefore empties the tables it touches. Column names for
 * cy_index come from DB_Index.I_Index, and the other tables use literal strings.
 */
package com.elrovel.www.cf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.MessageFormat;

public class DB_Helper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "cy.db";
    /**
     * Raising this number makes onUpgrade call upgradeTo once for each new number, so each new
     * version needs its own case. A number with no case does nothing, because the switch has no
     * default.
     */
    private static final int SCHEMA_VERSION = 4;

    /**
     * Placeholders are positional: the format call must pass highest index + 1 arguments, or an
     * unmatched {n} stays in the SQL as literal text. MessageFormat reads a single quote as the
     * start of quoted text, so a quote in these templates would change the output.
     */
    private static final String CREATE_RESOURCE_SQL = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "{2} TEXT NULL, {3} TEXT NULL, {4} TEXT NULL);";
    /**
     * Takes 20 arguments ({0}..{19}) in the order of DB_Index.I_Index.COLUMNS. Types follow
     * position, so u_Id ({2}), proj_id ({9}), zan ({12}), plun ({13}), ispraise ({17}) and
     * trend_id ({19}) become INTEGER, and the rest become TEXT.
     */
    private static final String CREATE_INDEX_SQL = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "{2} INTEGER NULL, {3} TEXT NULL, {4} TEXT NULL, {5} TEXT NULL, {6} TEXT NULL, {7} TEXT NULL, {8} TEXT NULL, {9} INTEGER NULL, {10} TEXT NULL, {11} TEXT NULL, {12} INTEGER NULL, {13} INTEGER NULL,"
            + " {14} TEXT NULL, {15} TEXT NULL, {16} TEXT NULL, {17} INTEGER NULL, {18} TEXT NULL, {19} INTEGER NULL);";
    private static final String CREATE_CHAT_SQL = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "{2} TEXT NULL, {3} TEXT NULL, {4} TEXT NULL, {5} TEXT NULL, {6} TEXT NULL);";
    /**
     * With the arguments passed in createNoticeTable, send_user_id ({7}), related1 ({10}) and
     * net_notice_id ({21}) become INTEGER. Is_Receive, Is_Read and Is_Pushed ({16}..{18}) and
     * is_self ({23}) become BLOB.
     */
    private static final String CREATE_NOTICE_SQL = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "{2} INTEGER NULL, {3} TEXT NULL, {4} TEXT NULL, {5} TEXT NULL, {6} TEXT NULL, {7} INTEGER NULL, {8} TEXT NULL,"
            + " {9} TEXT NULL, {10} INTEGER NULL, {11} TEXT NULL, {12} TEXT NULL, {13} TEXT NULL, {14} TEXT NULL, {15} TEXT NULL,"
            + " {16} BLOB NULL, {17} BLOB NULL, {18} BLOB NULL, {19} TEXT NULL, {20} TEXT NULL, {21} INTEGER NULL, {22} TEXT NULL, {23} BLOB NULL);";
    /**
     * In createUserChatTable the column order differs from the notice table: Is_Receive..Is_Pushed
     * take {10}..{12} (BLOB), is_self takes {16} (BLOB), and related1 and related6 take {18} and
     * {23} (INTEGER).
     */
    private static final String CREATE_USERCHAT_SQL = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "{2} INTEGER NULL, {3} TEXT NULL, {4} TEXT NULL, {5} TEXT NULL, {6} TEXT NULL, {7} INTEGER NULL, {8} TEXT NULL,"
            + " {9} TEXT NULL, {10} BLOB NULL, {11} BLOB NULL, {12} BLOB NULL, {13} TEXT NULL, {14} INTEGER NULL, {15} TEXT NULL, {16} BLOB NULL, {17} TEXT NULL, {18} INTEGER NULL, {19} TEXT NULL, {20} TEXT NULL, {21} TEXT NULL, {22} TEXT NULL, {23} INTEGER NULL);";
    private static final String CREATE_CONTACTS_SQL = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "{2} INTEGER NULL, {3} INTEGER NULL, {4} INTEGER NULL, {5} TEXT NULL, {6} TEXT NULL, {7} TEXT NULL, {8} TEXT NULL, {9} TEXT NULL, {10} INTEGER NULL,"
            + " {11} TEXT NULL, {12} TEXT NULL);";
    /**
     * The SQL text is the same as CREATE_USERCHAT_SQL, and createUserChatSendIdTable passes the
     * same column order with chat_send_id as the key. Both tables stay alike only while both
     * templates change together.
     */
    private static final String CREATE_USERCHATID_SQL = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "{2} INTEGER NULL, {3} TEXT NULL, {4} TEXT NULL, {5} TEXT NULL, {6} TEXT NULL, {7} INTEGER NULL, {8} TEXT NULL,"
            + " {9} TEXT NULL, {10} BLOB NULL, {11} BLOB NULL, {12} BLOB NULL, {13} TEXT NULL, {14} INTEGER NULL, {15} TEXT NULL, {16} BLOB NULL, {17} TEXT NULL, {18} INTEGER NULL, {19} TEXT NULL, {20} TEXT NULL, {21} TEXT NULL, {22} TEXT NULL, {23} INTEGER NULL);";

    /**
     * SQLiteOpenHelper opens the file lazily. onCreate or onUpgrade runs on the first
     * getWritableDatabase or getReadableDatabase call, not here.
     */
    public DB_Helper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing 0 makes the loop run steps 1..4. Steps 1–3 create js_resource, cy_index,
        // cy_chat, cy_sys_notice, cy_userChat, cy_contacts and cy_userChatSendId, and step 4
        // rebuilds cy_index.
        onUpgrade(db, 0, SCHEMA_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run one at a time in ascending order. For example, oldVersion 2 and newVersion 4
        // run upgradeTo(3) and then upgradeTo(4). Order matters because step 4 renames cy_index,
        // which only step 1 creates.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            upgradeTo(db, version);
        }
    }

    private void upgradeTo(SQLiteDatabase db, int version) {
        switch (version) {
            case 1:
                //CREATE TABLE
                createResourceTable(db);
                createIndexTable(db);
                createChatTable(db);
                break;
            case 2:
                createNoticeTable(db);
                createUserChatTable(db);
                break;
            case 3:
                createContactsTable(db);
                createUserChatSendIdTable(db);
                break;
            case 4:
                // The rename needs cy_index to exist and cy_index_n to be absent. createIndexTable
                // then makes an empty cy_index with the current columns, and the renamed copy is
                // dropped without its rows being copied, so stored cy_index rows do not survive
                // this step.
                db.execSQL("alter table cy_index rename to cy_index_n");
                createIndexTable(db);
                db.execSQL("drop table cy_index_n");
                break;
        }
    }

    /**
     * Joins the pieces into SQL text exactly as given, so each must be a plain identifier or a
     * definition such as "TEXT NULL". ALTER TABLE fails if the table is missing or the column
     * already exists.
     */
    private void addColumn(SQLiteDatabase db, String dbTable, String columnName, String columnDefinition) {
        db.execSQL("ALTER TABLE " + dbTable + " ADD COLUMN " + columnName + " " + columnDefinition);
    }

    private void createResourceTable(SQLiteDatabase db) {
        try {
            // Dropping first lets the CREATE succeed even when a table of that name is already
            // present, at the cost of its rows.
            db.execSQL("DROP TABLE IF EXISTS " + "js_resource");
            db.execSQL(MessageFormat.format(CREATE_RESOURCE_SQL, "js_resource",
                    "_id", "R_GroupId",
                    "R_Name", "R_Code"));
        } catch (SQLException ex) {
            throw ex;
        }
    }

    private void createIndexTable(SQLiteDatabase db) {
        try {
            // TABLE_NAME is "cy_index", which must stay equal to the literal table names used in
            // step 4 of upgradeTo.
            db.execSQL("DROP TABLE IF EXISTS " + DB_Index.I_Index.TABLE_NAME);
            db.execSQL(MessageFormat.format(CREATE_INDEX_SQL, DB_Index.I_Index.TABLE_NAME,
                    DB_Index.I_Index.Id, DB_Index.I_Index.u_Id, DB_Index.I_Index.uname,
                    DB_Index.I_Index.time, DB_Index.I_Index.area, DB_Index.I_Index.content_nme,
                    DB_Index.I_Index.content_area, DB_Index.I_Index.trend_type, DB_Index.I_Index.proj_id,
                    DB_Index.I_Index.content_sign, DB_Index.I_Index.activity_time, DB_Index.I_Index.zan,
                    DB_Index.I_Index.plun, DB_Index.I_Index.pic, DB_Index.I_Index.beij, DB_Index.I_Index.logo,
                    DB_Index.I_Index.ispraise, DB_Index.I_Index.scence_type, DB_Index.I_Index.trend_id));
        } catch (SQLException ex) {
            throw ex;
        }
    }

    private void createChatTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "cy_chat");
            db.execSQL(MessageFormat.format(CREATE_CHAT_SQL, "cy_chat",
                    "chat_id", "user_name", "time",
                    "bitmap", "txt", "pic"));
        } catch (SQLException ex) {
            throw ex;
        }
    }

    private void createNoticeTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "cy_sys_notice");
            db.execSQL(MessageFormat.format(CREATE_NOTICE_SQL, "cy_sys_notice", "notice_id",
                    "recv_user_id", "notice_type",
                    "chat_type", "notice_content",
                    "notice_url", "send_user_id",
                    "send_nick_name", "send_user_image",
                    "related1", "related2", "related3",
                    "related4", "related5", "related6",
                    "Is_Receive", "Is_Read", "Is_Pushed",
                    "create_time", "trend_type",
                    "net_notice_id", "local_time",
                    "is_self"));
        } catch (SQLException ex) {
            throw ex;
        }
    }

    private void createContactsTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "cy_contacts");
            db.execSQL(MessageFormat.format(CREATE_CONTACTS_SQL, "cy_contacts", "_id",
                    "contact_id", "user_id",
                    "contact_user_id", "contact_nick_name",
                    "contact_user_image", "contact_user_role_text",
                    "contact_city", "contact_co",
                    "user_type", "verify_status",
                    "create_time"));
        } catch (SQLException ex) {
            throw ex;
        }
    }

    private void createUserChatTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "cy_userChat");
            db.execSQL(MessageFormat.format(CREATE_USERCHAT_SQL, "cy_userChat", "chat_id",
                    "recv_user_id", "notice_type",
                    "chat_type", "notice_content",
                    "notice_url", "send_user_id",
                    "send_nick_name", "send_user_image",
                    "Is_Receive", "Is_Read", "Is_Pushed",
                    "create_time", "net_notice_id",
                    "local_time", "is_self", "trend_type",
                    "related1", "related2", "related3",
                    "related4", "related5", "related6"));
        } catch (SQLException ex) {
            throw ex;
        }
    }

    private void createUserChatSendIdTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + "cy_userChatSendId");
            db.execSQL(MessageFormat.format(CREATE_USERCHATID_SQL, "cy_userChatSendId",
                    "chat_send_id", "recv_user_id",
                    "notice_type", "chat_type",
                    "notice_content", "notice_url",
                    "send_user_id", "send_nick_name",
                    "send_user_image", "Is_Receive",
                    "Is_Read", "Is_Pushed",
                    "create_time", "net_notice_id",
                    "local_time", "is_self",
                    "trend_type", "related1",
                    "related2", "related3",
                    "related4", "related5",
                    "related6"));
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * The three keys must match the js_resource columns. _id is left out so AUTOINCREMENT assigns
     * it, starting at 1 in a newly created table.
     */
    private void insertResource(SQLiteDatabase db, String groupId, String name, String code) {
        final ContentValues value = new ContentValues();
        value.put("R_GroupId", groupId);
        value.put("R_Name", name);
        value.put("R_Code", code);
        db.insert("js_resource", null, value);
    }

    // Seeds the default lookup values into js_resource, grouped by R_GroupId
    private void insertDefaultResourc(SQLiteDatabase db) {
        //AppStatus
        insertResource(db, "AppStatus", "onRestart", "RS");
        insertResource(db, "AppStatus", "onStart", "S");
        insertResource(db, "AppStatus", "onResume", "R");
        insertResource(db, "AppStatus", "onPause", "P");
        insertResource(db, "AppStatus", "onStop", "ST");
        insertResource(db, "AppStatus", "onDestroy", "D");
        //DeviceType
        insertResource(db, "DeviceType", "个人电脑", "P");
        insertResource(db, "DeviceType", "智能手机", "M");
        insertResource(db, "DeviceType", "平板电脑", "T");
        insertResource(db, "DeviceType", "车载电脑", "C");
        insertResource(db, "DeviceType", "工控机", "I");
        insertResource(db, "DeviceType", "其它设备", "O");
        //OpType
        insertResource(db, "OpType", "新增", "A");
        insertResource(db, "OpType", "修改", "U");
        insertResource(db, "OpType", "删除", "D");
        insertResource(db, "OpType", "查询", "Q");
        //BlockStatus
        insertResource(db, "BlockStatus", "阻挡", "B");
        insertResource(db, "BlockStatus", "通过", "A");
        //OSType
        insertResource(db, "OSType", "安卓", "A");
        insertResource(db, "OSType", "苹果", "I");
        insertResource(db, "OSType", "Windows Phone", "P");
        insertResource(db, "OSType", "Windows", "W");
        insertResource(db, "OSType", "Windows CE", "C");
        insertResource(db, "OSType", "其它", "O");
        //LinkType
        insertResource(db, "LinkType", "WiFi", "W");
        insertResource(db, "LinkType", "网线", "L");
        insertResource(db, "LinkType", "移动网络", "G");
        //EventType
        insertResource(db, "EventType", "用户管理", "U");
        insertResource(db, "EventType", "用户登录", "L");
        insertResource(db, "EventType", "用户退出", "O");
        insertResource(db, "EventType", "数据库操作", "D");
        //NoteType
        insertResource(db, "NoteType", "系统", "S");
        //UserStatus
        insertResource(db, "UserStatus", "正常", "N");
        insertResource(db, "UserStatus", "冻结", "F");
        insertResource(db, "UserStatus", "阻挡", "B");
        insertResource(db, "UserStatus", "注销", "D");
        //PlanStatus
        insertResource(db, "PlanStatus", "正常", "N");
        insertResource(db, "PlanStatus", "取消", "C");
        insertResource(db, "PlanStatus", "延期", "D");
        insertResource(db, "PlanStatus", "已执行", "E");
        insertResource(db, "PlanStatus", "已过期", "P");
        //Sex
        insertResource(db, "Sex", "男", "M");
        insertResource(db, "Sex", "女", "F");
        insertResource(db, "Sex", "未知", "U");
        //CPU
        insertResource(db, "CPUType", "ARM", "A");
        insertResource(db, "CPUType", "MIPS", "M");
        insertResource(db, "CPUType", "X86", "X");
    }
}
