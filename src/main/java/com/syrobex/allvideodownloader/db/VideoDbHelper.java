/*
 * Opens the single allvddb database at version 1 and hands out one DownloadDao over it.
 * getInstance creates the helper once under a class lock and opens the writable database
 * immediately. Only the Context from the first call is used. onCreate and onUpgrade both run the
 * schema's CREATE TABLE statement.
 */
package com.syrobex.allvideodownloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDbHelper extends SQLiteOpenHelper {
	private static VideoDbHelper  instance = null;
	private DownloadDao dao = null;
	private SQLiteDatabase database = null;
	
	private VideoDbHelper(Context context) {
		super(context, "allvddb", null, 1);
	}
	public static VideoDbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (VideoDbHelper.class) {
				if (instance == null) {
					instance = new VideoDbHelper(context);
					instance.database = instance.getWritableDatabase();
				}
			}
		}
		return instance;
	}
	
	public DownloadDao getDao() {
		if(dao == null) {
			dao = new DownloadDao(instance.getWritableDatabase());
		}
		return dao;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DbSchema.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DbSchema.CREATE_TABLE_SQL);
	}

	@Override
	protected void finalize() throws Throwable {
		if(database != null) {
			database.close();
		}
		if(instance != null){
			instance.close();
		}
		super.finalize();
	}
}
