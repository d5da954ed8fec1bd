/*
 * Creates the ContactInfos table in the gstone_usr3.db database on first open and drops and
 * recreates it on any version change; IDaoImpl reads and writes the table through this helper.
 */
package com.velvato.usr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**数据库联系人管理器Dao辅助工具**/
public class DBHelper extends SQLiteOpenHelper{
	    private static final String DATABASE_NAME = "gstone_usr3.db";
	    private static final int DATABASE_VERSION = 1;
	    //联系人表
	    public static final String TABLES_TABLE_CONTACTINFOS = "ContactInfos";
	    
	    public DBHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }
	    
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite rowid, so an insert that
	        // leaves _id out gets the next free number.
	        String sql = "CREATE TABLE " + TABLES_TABLE_CONTACTINFOS + " (" +
	        		"_id INTEGER PRIMARY KEY,"+
	                "tradeType INTEGER," +
	                "currentUsrUid INTEGER," +
	                "msgId TEXT," +
	                "msgTime INTEGER," +
	                "Usr_uri TEXT,"+							
	                "tag INTEGER," +                                                
	                "name TEXT," +
	                "sortLetters TEXT"+
	                ");";
	        db.execSQL(sql);
	    }
	    
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // An upgrade keeps no data: every stored row is dropped before onCreate builds the
	        // empty table again.
	        String sql = "DROP TABLE IF EXISTS " + TABLES_TABLE_CONTACTINFOS;
	        db.execSQL(sql);
	        onCreate(db);
	    }
	}
