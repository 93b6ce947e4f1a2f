/*
 * Opens GroupCfg.db at version 4, whose table group_db holds named groups with their deviceids in
 * a single text column; onCreate builds that table on first use.
 */
package com.pritefen.a_ramsII;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ManagerDataBaseGroup extends SQLiteOpenHelper {
	final String TAG = "DataBaseMngGroup";
	
	public ManagerDataBaseGroup(Context context) {
		super(context, DBNAME_GROUP, null, DBVERSION_GROUP);
	}
	
	private static final String DBNAME_GROUP = "GroupCfg.db";
	private static final int DBVERSION_GROUP = 4;
	private static final String DB_CREATE_LIST_GROUP = "create table group_db(idx integer primary key, group_name text, deviceids text);";
	
	public void onCreate(SQLiteDatabase db) {
		  db.execSQL(DB_CREATE_LIST_GROUP);
	 }

	 /**
	  * Every upgrade, from any stored version, drops group_db and recreates it empty, so stored
	  * groups are not migrated.
	  */
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		  Log.d(TAG, "oldVersion : " + oldVersion + " newVersion : " + newVersion);

		     db.execSQL("DROP TABLE IF EXISTS group_db");
		     onCreate(db);
	 } 
}
