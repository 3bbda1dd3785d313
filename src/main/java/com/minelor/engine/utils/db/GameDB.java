/*
 * Creates one SQLiteOpenHelper on demand for the game's gamedata.sqlite file at schema version 1
 * and defines its only table, order_info. sharedDB builds the instance under a class lock on its
 * first call, using the application context of GameActivity.gameActivity, which must already be
 * set. Android calls onCreate when the file has no schema yet, and onUpgrade only logs.
 */
package com.minelor.engine.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DeviceInfo;

public class GameDB extends SQLiteOpenHelper {
	private static final String TAG = "GameDB";
	private static final boolean DEBUG = false;

	private static final String DATABASE_PATH = "/data/data/"
			+ DeviceInfo.getPackageName() + "/databases";
	private static final String DATABASE_FILENAME = "gamedata.sqlite";
	/**
	 * Raising this number makes the helper call onUpgrade, which leaves the schema as it is.
	 */
	private static final int DATABASE_VERSION = 1;

	private static GameDB sharedDB = null;

	public static GameDB sharedDB() {
		synchronized (GameDB.class) {
			if (sharedDB == null) {
				createDatabase();
				sharedDB = new GameDB(
						GameActivity.gameActivity.getApplicationContext());
			}
			return sharedDB;
		}
	}

	// intentionally empty
	private static void createDatabase() {
	}

	private GameDB(Context context) {
		super(context, DATABASE_FILENAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("GameDB", "DB onCreate");
		// Both flags default to 0 and create_date to the local time of insert, stored as text.
		db.execSQL("CREATE TABLE order_info (order_id TEXT, item_id TEXT, user_name TEXT, "
				+ "payment_channel INTEGER, item_name TEXT, serial_num TEXT, "
				+ "is_succeeded INTEGER DEFAULT 0, is_closed INTEGER DEFAULT 0, "
				+ "create_date TEXT DEFAULT (datetime('now', 'localtime')), close_date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("GameDB", "DB onUpgrade");
	}

}
