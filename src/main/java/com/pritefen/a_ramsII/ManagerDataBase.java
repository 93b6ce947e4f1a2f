/*
 * Opens the device configuration database DvrCfg.db at schema version 7, whose single table dvr_db
 * holds one row per device with address, ports, login, stream, deinterlace, type, DDNS, camera,
 * MAC and push-alarm settings. A new install gets the table from onCreate. When Android finds an
 * older stored version it calls onUpgrade. For stored versions 3 to 6, onUpgrade reads every old
 * row into a list, drops the table, rebuilds it through onCreate and re-inserts the rows, filling
 * in the columns the old schema lacked. Any other stored version drops and recreates the table,
 * discarding its rows.
 */
package com.pritefen.a_ramsII;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class ManagerDataBase extends SQLiteOpenHelper {
	final String TAG = "DataBaseMng";

	private static final String DBNAME = "DvrCfg.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs with the stored
     * version as oldVersion. onUpgrade only has migration branches for 3 to 6, so raising it to 8
     * would send a version 7 database to the drop-and-recreate branch and lose its rows.
     */
    private static final int DBVERSION = 7;
    
    /**
     * Column order matters because onUpgrade reads rows back by position after SELECT *: idx is
     * column 0, dvr_portHttp 11, dvr_addrMac 12 and dvr_enablePushAlarm 13. Columns declared
     * String get NUMERIC affinity in SQLite, so text such as "2" is stored as an integer yet still
     * comes back as "2" from getString. idx is INTEGER PRIMARY KEY, an alias of the rowid, so
     * inserting an idx that already exists fails.
     */
    private static final String DB_CREATE_LIST = "create table dvr_db(idx integer primary key, dvr_name text, dvr_addr text, dvr_port text, dvr_id text, dvr_passwd text, dvr_strmtype String, dvr_deintelace String, dvr_type String, dvr_ddnsType String, dvr_enableCamera String, dvr_portHttp text,dvr_addrMac text,dvr_enablePushAlarm text); ";
    
    public static String m_strIPAddr = "";
    public static String m_strMacAddress = "";
    public static int m_iPortStream = 0;
    public static int m_iPortHttp = 0;
    public static int m_iSeries = 8;
    
     
    /**
     * Only records the file name and version; SQLiteOpenHelper creates or upgrades the file later,
     * when the database is first opened.
     */
    public ManagerDataBase(Context context) {
    	super(context, DBNAME, null, DBVERSION);
	}

	/**
	 * Runs when the file has no schema yet, and is also called directly by onUpgrade after each
	 * DROP so the rebuilt table always has the current column set.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE_LIST);
	}

	/**
	 * Each branch matches one exact oldVersion and migrates straight to the current schema rather
	 * than stepping through intermediate versions; newVersion is only logged.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "oldVersion : " + oldVersion + " newVersion : " + newVersion);
		ArrayList<InfoDvr> listTmp = new ArrayList<InfoDvr>();
		Cursor cursorDvr;
		String idx = null;
		String strName = null;
		String strAddr = null;
		String port1 = null;
		String port2 = null;
		String strId = null;
		String strPasswd = null;
		String strStrmType = null;
		String strDintlType = null;
		String strDvrType = null;
		String strDdnsType = null;
		String strEnableCamera = "0";
		String strAddrMac = "0";
		// These three start at "0"; the version 6 branch never reassigns strEnablePushAlarm, so
		// every row it migrates gets push alarm "0".
		String strEnablePushAlarm = "0";
		
		if (6 == oldVersion)
		{
			// All rows must be copied into listTmp before the DROP below, since the old data is
			// gone once it runs.
			cursorDvr = db.rawQuery("SELECT * FROM dvr_db" , null);
			while(cursorDvr.moveToNext()) {
			
				idx = cursorDvr.getString(0);
				
				strName = cursorDvr.getString(1);
				
				strAddr = cursorDvr.getString(2);
				
				port1 = cursorDvr.getString(3);
				
				strId = cursorDvr.getString(4);
				
				strPasswd = cursorDvr.getString(5);
				
				strStrmType = cursorDvr.getString(6);
				
				strDintlType = cursorDvr.getString(7);
				
				strDvrType = cursorDvr.getString(8);
				
				strDdnsType = cursorDvr.getString(9);
	
				strEnableCamera = cursorDvr.getString(10);
				
				port2 = cursorDvr.getString(11);
				
				// A version 6 row is read through column 12 (dvr_addrMac); the push-alarm value is
				// not taken from the cursor.
				strAddrMac = cursorDvr.getString(12);
				// Logs the row with column 5, the password, masked as ***.
				Log.d(TAG, cursorDvr.getString(0) + " " + cursorDvr.getString(1) + " " + cursorDvr.getString(2) + " " +
	    			   cursorDvr.getString(3) + " " + cursorDvr.getString(4) + " " + "***" + " " +
	    			   cursorDvr.getString(6) + " " + cursorDvr.getString(7) + " " + cursorDvr.getString(8) + " " +
	    			   cursorDvr.getString(9) + " " + cursorDvr.getString(10) + " " + cursorDvr.getString(11) + " " +
	    			   cursorDvr.getString(12));
				
				// The row is staged in an InfoDvr and read back through its getters in the insert
				// loop.
				InfoDvr infoDvr = new InfoDvr("0",
											  idx,
											  strName,
											  strAddr,
											  port1,
											  port2,
											  "0",
									          "0",
											  strId,
											  strPasswd,
											  strStrmType,
											  strDintlType,
											  strDvrType, 
											  strDdnsType,
											  strEnableCamera,
											  strAddrMac,
											  strEnablePushAlarm,
											  0);  
				
				listTmp.add(infoDvr);
			}
			
		    // Dropping and then calling onCreate gives the table the current 14-column layout
		    // before the saved rows are inserted one by one.
		    db.execSQL("DROP TABLE IF EXISTS dvr_db");
			onCreate(db);

			//新旧table数据转移
		    for (int i = 0; i < listTmp.size(); i++) {
		    	InfoDvr infoDvr = listTmp.get(i);

		    	// The ? placeholders are bound by position, so this array must stay in the same
		    	// order as the column list in strSql; this branch binds all 14 columns, including
		    	// dvr_enablePushAlarm.
		    	Object[] values = new Object[] { String.valueOf(infoDvr.getIndex()),
								   String.valueOf(infoDvr.getName()),
								   String.valueOf(infoDvr.getAddr()),
								   String.valueOf(infoDvr.getPort1()),
								   String.valueOf(infoDvr.getId()),
								   String.valueOf(infoDvr.getPasswd()),
								   String.valueOf(infoDvr.getStrmMode()),
								   String.valueOf(infoDvr.getDintlType()),
								   String.valueOf(infoDvr.getDvrType()),
								   String.valueOf(infoDvr.getDdnsType()),
								   String.valueOf(infoDvr.getEnableCamera()),
								   String.valueOf(infoDvr.getPort2()),
								   String.valueOf(infoDvr.getAddrMac()),
								   String.valueOf(infoDvr.getEnablePushAlarm()) };

				String strSql = "INSERT INTO dvr_db (idx, dvr_name, dvr_addr, dvr_port, dvr_id, dvr_passwd, dvr_strmtype, dvr_deintelace, dvr_type, dvr_ddnsType, dvr_enableCamera, dvr_portHttp, dvr_addrMac, dvr_enablePushAlarm) " + 
						"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
				// Each row keeps its original idx, so device indexes are the same after the
				// migration.
				db.execSQL(strSql, values);
				Log.d(TAG, strSql);
		    }
		    listTmp.clear();
		}
		else if (5 == oldVersion)
		{
			// Version 5 rows are read through column 11 (dvr_portHttp); the MAC is set to "" and
			// push alarm to "0".
			cursorDvr = db.rawQuery("SELECT * FROM dvr_db" , null);
			while(cursorDvr.moveToNext()) {
			
				idx = cursorDvr.getString(0);
				
				strName = cursorDvr.getString(1);
				
				strAddr = cursorDvr.getString(2);
				
				port1 = cursorDvr.getString(3);
				
				strId = cursorDvr.getString(4);
				
				strPasswd = cursorDvr.getString(5);
				
				strStrmType = cursorDvr.getString(6);
				
				strDintlType = cursorDvr.getString(7);
				
				strDvrType = cursorDvr.getString(8);
				
				strDdnsType = cursorDvr.getString(9);
	
				strEnableCamera = cursorDvr.getString(10);
				
				port2 = cursorDvr.getString(11);
				
				Log.d(TAG, cursorDvr.getString(0) + " " + cursorDvr.getString(1) + " " + cursorDvr.getString(2) + " " +
	    			   cursorDvr.getString(3) + " " + cursorDvr.getString(4) + " " + "***" + " " +
	    			   cursorDvr.getString(6) + " " + cursorDvr.getString(7) + " " + cursorDvr.getString(8) + " " +
	    			   cursorDvr.getString(9) + " " + cursorDvr.getString(10) + " " + cursorDvr.getString(11));
				
				InfoDvr infoDvr = new InfoDvr("0",
											  idx,
											  strName,
											  strAddr,
											  port1,
											  port2,
											  "0",
									          "0",
											  strId,
											  strPasswd,
											  strStrmType,
											  strDintlType,
											  strDvrType, 
											  strDdnsType,
											  strEnableCamera,
											  "",
											  "0",
											  0);  
				
				listTmp.add(infoDvr);
			}
			
		    db.execSQL("DROP TABLE IF EXISTS dvr_db");
			onCreate(db);

			//新旧table数据转移
		    for (int i = 0; i < listTmp.size(); i++) {
		    	InfoDvr infoDvr = listTmp.get(i);

		    	// Only 13 values are bound and the INSERT leaves out dvr_enablePushAlarm, so that
		    	// column is NULL in the migrated rows even though "0" was passed to InfoDvr.
		    	Object[] values = new Object[] { String.valueOf(infoDvr.getIndex()),
								   String.valueOf(infoDvr.getName()),
								   String.valueOf(infoDvr.getAddr()),
								   String.valueOf(infoDvr.getPort1()),
								   String.valueOf(infoDvr.getId()),
								   String.valueOf(infoDvr.getPasswd()),
								   String.valueOf(infoDvr.getStrmMode()),
								   String.valueOf(infoDvr.getDintlType()),
								   String.valueOf(infoDvr.getDvrType()),
								   String.valueOf(infoDvr.getDdnsType()),
								   String.valueOf(infoDvr.getEnableCamera()),
								   String.valueOf(infoDvr.getPort2()),
								   String.valueOf(infoDvr.getAddrMac()) };

				String strSql = "INSERT INTO dvr_db (idx, dvr_name, dvr_addr, dvr_port, dvr_id, dvr_passwd, dvr_strmtype, dvr_deintelace, dvr_type, dvr_ddnsType, dvr_enableCamera, dvr_portHttp, dvr_addrMac) " + 
						"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
				db.execSQL(strSql, values);
				Log.d(TAG, strSql);
		    }
		    listTmp.clear();
		}
		else if (4 == oldVersion)
		{
			// Version 4 rows are read through column 10 (dvr_enableCamera). With no HTTP port
			// column to read, "80" is passed in the slot that the version 5 and 6 branches fill
			// from column 11, and the MAC is set to "".
			cursorDvr = db.rawQuery("SELECT * FROM dvr_db" , null);
			while(cursorDvr.moveToNext()) {
			
				idx = cursorDvr.getString(0);
				
				strName = cursorDvr.getString(1);
				
				strAddr = cursorDvr.getString(2);
				
				port1 = cursorDvr.getString(3);
				
				strId = cursorDvr.getString(4);
				
				strPasswd = cursorDvr.getString(5);
				
				strStrmType = cursorDvr.getString(6);
				
				strDintlType = cursorDvr.getString(7);
				
				strDvrType = cursorDvr.getString(8);
				
				strDdnsType = cursorDvr.getString(9);
	
				strEnableCamera = cursorDvr.getString(10);
				
				Log.d(TAG, cursorDvr.getString(0) + " " + cursorDvr.getString(1) + " " + cursorDvr.getString(2) + " " +
	    			   cursorDvr.getString(3) + " " + cursorDvr.getString(4) + " " + "***" + " " +
	    			   cursorDvr.getString(6) + " " + cursorDvr.getString(7) + " " + cursorDvr.getString(8) + " " +
	    			   cursorDvr.getString(9) + " " + cursorDvr.getString(10));
				
				InfoDvr infoDvr = new InfoDvr("0",
											  idx,
											  strName,
											  strAddr,
											  port1,
											  "80",
											  "0",
									          "0",
											  strId,
											  strPasswd,
											  strStrmType,
											  strDintlType,
											  strDvrType, 
											  strDdnsType,
											  strEnableCamera,
											  "",
											  "0",
											  0);  
				
				listTmp.add(infoDvr);
			}
			
		    db.execSQL("DROP TABLE IF EXISTS dvr_db");
			onCreate(db);

			//新旧table数据转移
		    for (int i = 0; i < listTmp.size(); i++) {
		    	InfoDvr infoDvr = listTmp.get(i);

		    	// As in the version 5 branch, dvr_enablePushAlarm is not in the INSERT and stays
		    	// NULL.
		    	Object[] values = new Object[] { String.valueOf(infoDvr.getIndex()),
								   String.valueOf(infoDvr.getName()),
								   String.valueOf(infoDvr.getAddr()),
								   String.valueOf(infoDvr.getPort1()),
								   String.valueOf(infoDvr.getId()),
								   String.valueOf(infoDvr.getPasswd()),
								   String.valueOf(infoDvr.getStrmMode()),
								   String.valueOf(infoDvr.getDintlType()),
								   String.valueOf(infoDvr.getDvrType()),
								   String.valueOf(infoDvr.getDdnsType()),
								   String.valueOf(infoDvr.getEnableCamera()),
								   String.valueOf(infoDvr.getPort2()),
								   String.valueOf(infoDvr.getAddrMac()) };

				String strSql = "INSERT INTO dvr_db (idx, dvr_name, dvr_addr, dvr_port, dvr_id, dvr_passwd, dvr_strmtype, dvr_deintelace, dvr_type, dvr_ddnsType, dvr_enableCamera, dvr_portHttp, dvr_addrMac) " + 
						"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
				db.execSQL(strSql, values);
				Log.d(TAG, strSql);
		    }
		    listTmp.clear();
		}
		else if (3 == oldVersion)
		{
			// old stream, deinterlace and device type codes are remapped to the new ones
			cursorDvr = db.rawQuery("SELECT * FROM dvr_db" , null);
			// Version 3 rows are read only through column 9 (dvr_ddnsType). Every row gets the
			// literal "65535" for enable-camera, "80" in the HTTP port slot and "" for the MAC.
			while(cursorDvr.moveToNext()) {
			
				idx = cursorDvr.getString(0);
				
				strName = cursorDvr.getString(1);
				
				strAddr = cursorDvr.getString(2);
				
				port1 = cursorDvr.getString(3);
				
				strId = cursorDvr.getString(4);
				
				strPasswd = cursorDvr.getString(5);
				
				strStrmType = cursorDvr.getString(6);
				
				strDintlType = cursorDvr.getString(7);
				
				strDvrType = cursorDvr.getString(8);
				
				strDdnsType = cursorDvr.getString(9);
	
				// Passing the text through parseInt normalises it, so "01" becomes "1". A null or
				// non-numeric value throws NumberFormatException, which propagates out of
				// onUpgrade.
				strDintlType = Integer.toString(Integer.parseInt(strDintlType));
				// Swaps the old deinterlace codes: 0 becomes 1 and 1 becomes 0; any other code
				// also becomes 1.
				switch (Integer.parseInt(strDintlType))
				{
				case 0: //auto
					strDintlType = Integer.toString(1);
					break;
				case 1: //odd
					strDintlType = Integer.toString(0);
					break;
				default:
					strDintlType = Integer.toString(1);
					break;
				}
				
				strStrmType = Integer.toString(Integer.parseInt(strStrmType));
				// Reverses the old stream codes 0, 1, 2 into 2, 1, 0; an unknown code falls back
				// to 2, the same as old 0.
				switch (Integer.parseInt(strStrmType))
				{
				case 0: // high res
					strStrmType = Integer.toString(2);
					break;
					
				case 1: // low res
					strStrmType = Integer.toString(1);
					break;
					
				case 2: // audio only
					strStrmType = Integer.toString(0);
					break;
					
				default:
					strStrmType = Integer.toString(2);
					break;
				}
				
				strDvrType = Integer.toString(Integer.parseInt(strDvrType));
				// Old device type codes 0 to 4 map to 4, 2, 5, 6 and 7 in turn, so old "3" is
				// stored as "6". Any unknown code becomes 5, the same as old 2.
				switch (Integer.parseInt(strDvrType))
				{
				case 0: // doorphone
					strDvrType = Integer.toString(4);
					break;
					
				case 1: // HD H dual 
					strDvrType = Integer.toString(2);
					break;
					
				case 2: // doorphone H.264
					strDvrType = Integer.toString(5);
					break;
					
				case 3: // HD H dual
					strDvrType = Integer.toString(6);
					break;
					
				case 4: //HD H single
					strDvrType = Integer.toString(7);
					break;
					
				default:
					strDvrType = Integer.toString(5);
					break;
				}

				// Logs the raw cursor values, so it shows the old codes, not the remapped ones.
				Log.d(TAG, cursorDvr.getString(0) + " " + cursorDvr.getString(1) + " " + cursorDvr.getString(2) + " " +
	    			   cursorDvr.getString(3) + " " + cursorDvr.getString(4) + " " + "***" + " " +
	    			   cursorDvr.getString(6) + " " + cursorDvr.getString(7) + " " + cursorDvr.getString(8) + " " +
	    			   cursorDvr.getString(9));

				InfoDvr infoDvr = new InfoDvr("0",
											  idx,
											  strName,
											  strAddr,
											  port1,
											  "80",
											  "0",
									          "0",
											  strId,
											  strPasswd,
											  strStrmType,
											  strDintlType,
											  strDvrType, 
											  strDdnsType,
											  "65535",
											  "",
											  "0",
											  0);  
				
				listTmp.add(infoDvr);
			}
			
		    db.execSQL("DROP TABLE IF EXISTS dvr_db");
			onCreate(db);

			//新旧table数据转移
		    for (int i = 0; i < listTmp.size(); i++) {
		    	InfoDvr infoDvr = listTmp.get(i);

		    	// The same 13-column INSERT as versions 4 and 5, so dvr_enablePushAlarm stays
		    	// NULL.
		    	Object[] values = new Object[] { String.valueOf(infoDvr.getIndex()),
								   String.valueOf(infoDvr.getName()),
								   String.valueOf(infoDvr.getAddr()),
								   String.valueOf(infoDvr.getPort1()),
								   String.valueOf(infoDvr.getId()),
								   String.valueOf(infoDvr.getPasswd()),
								   String.valueOf(infoDvr.getStrmMode()),
								   String.valueOf(infoDvr.getDintlType()),
								   String.valueOf(infoDvr.getDvrType()),
								   String.valueOf(infoDvr.getDdnsType()),
								   String.valueOf(infoDvr.getEnableCamera()),
								   String.valueOf(infoDvr.getPort2()),
								   String.valueOf(infoDvr.getAddrMac()) };

				String strSql = "INSERT INTO dvr_db (idx, dvr_name, dvr_addr, dvr_port, dvr_id, dvr_passwd, dvr_strmtype, dvr_deintelace, dvr_type, dvr_ddnsType, dvr_enableCamera, dvr_portHttp, dvr_addrMac) " + 
						"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
				db.execSQL(strSql, values);
				Log.d(TAG, strSql);
		    }
		    listTmp.clear();
		}
		else
		{		
		    // Any other stored version, including those below 3, has no migration: the table is
		    // recreated empty and all stored devices are lost.
		    db.execSQL("DROP TABLE IF EXISTS dvr_db");
			onCreate(db);
		}
	}
}
