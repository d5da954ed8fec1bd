/*
 * Opens the gstone database and hands all table work to Reviews: create runs on first open, and
 * upgrade runs on a version bump, which cannot happen while the version stays 1.
 */
package com.velvato.usr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 */
public final class GStoneDatabase extends SQLiteOpenHelper {

    //数据库名
    private static final String dbName = "gstone";    
    //数据库版本号
    private static final int dbVersion= 1;
    
    public GStoneDatabase(Context context) {
        super(context, dbName, null, dbVersion);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	//增加评论表
    	Reviews.create(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion) {
    	//修改表
    	Reviews.upgrade(db,oldVersion,newVersion);
    }
}
