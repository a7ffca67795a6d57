package com.tutk.P2PCam264;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local camera database. Playback and NewPlayback_Acty read their saved event searches from
 * search_history (newest _id first).
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DB_FILE = "p2pcam.db";
	private static final int DB_VERSION = 1;

	public DatabaseManager(Context context) {
		super(context, DB_FILE, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS search_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_uid TEXT, "
				+ "search_event_type INTEGER, search_start_time INTEGER, search_stop_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS search_history");
		onCreate(db);
	}
}
