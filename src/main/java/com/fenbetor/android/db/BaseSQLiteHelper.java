package com.fenbetor.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's databases; the tables are made by their users (greenDAO, the cache).
 */
public class BaseSQLiteHelper extends SQLiteOpenHelper {

	public BaseSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
			boolean writeAheadLogging) {
		super(context, name, factory, version);
		setWriteAheadLoggingEnabled(writeAheadLogging);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
