/*
 * Stores cached records of one kind as rows of a shared SQLite table, opening and closing the
 * database around each statement under a lock on the class, so every instance takes its turn.
 * load() returns the kind's rows in insertion order and remembers the highest _id it read.
 * delete() and markFailed() then touch only rows up to that id, so rows added after the load are
 * kept. Call load() first: before any load, or after a load that found nothing, the id is -1 and
 * they match no row.
 */
package com.testin.agent.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of rows of the agent's SQLite table "records" in testin_agent.db. delete() and
 * markFailed() act on the rows the last load() returned.
 */
class RecordTable {
	private Context context;
	private String kind;
	/**
	 * Highest _id of the last load; AUTOINCREMENT ids start at 1, so -1 matches nothing.
	 */
	private long loadedId = -1;

	RecordTable(Context ctx, String kind) {
		this.context = ctx;
		this.kind = kind;
	}

	private SQLiteDatabase open() {
		SQLiteDatabase db = context.openOrCreateDatabase("testin_agent.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS records (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " kind TEXT, type TEXT, data TEXT, time INTEGER, failed INTEGER DEFAULT 0)");
		return db;
	}

	private void exec(String sql, Object[] args) {
		// Locks on the class rather than the instance, so tables of different kinds also never
		// share an open database.
		synchronized (RecordTable.class) {
			SQLiteDatabase db = open();
			try {
				db.execSQL(sql, args);
			} finally {
				db.close();
			}
		}
	}

	void add(String type, String data) {
		exec("INSERT INTO records (kind, type, data, time) VALUES (?, ?, ?, ?)",
				new Object[] { kind, type, data, System.currentTimeMillis() });
	}

	List<CacheRecord> load() {
		List<CacheRecord> list = new ArrayList<CacheRecord>();
		synchronized (RecordTable.class) {
			SQLiteDatabase db = open();
			try {
				Cursor c = db.rawQuery("SELECT _id, type, data, time FROM records WHERE kind = ? ORDER BY _id",
						new String[] { kind });
				// Reset before reading, so an empty result cannot leave a stale id behind for
				// delete() to use.
				loadedId = -1;
				while (c.moveToNext()) {
					// Rows come ordered by _id, so the last one read is the highest, e.g. rows 4,
					// 7 and 9 leave 9.
					loadedId = c.getLong(0);
					list.add(new CacheRecord(c.getString(1), c.getString(2), c.getLong(3)));
				}
				c.close();
			} finally {
				db.close();
			}
		}
		return list;
	}

	void delete() {
		// Removes exactly the rows that load() returned plus any older rows of this kind; rows 10
		// and up, added after a load that ended at 9, stay.
		exec("DELETE FROM records WHERE kind = ? AND _id <= ?", new Object[] { kind, loadedId });
	}

	void markFailed() {
		// Counts one more failed attempt on each loaded row instead of dropping it.
		exec("UPDATE records SET failed = failed + 1 WHERE kind = ? AND _id <= ?", new Object[] { kind, loadedId });
	}
}
