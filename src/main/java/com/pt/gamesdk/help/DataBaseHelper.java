/*
 * SQLiteOpenHelper at schema version 1 whose onCreate and onUpgrade do nothing, so opening it
 * yields an empty database and callers must create their tables.
 */
package com.pt.gamesdk.help;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地SQLite数据库，库名为文件路径；表由使用者以 create table if not exists 建立
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public DataBaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
