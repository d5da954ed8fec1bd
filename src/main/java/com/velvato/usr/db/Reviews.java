/*
 * Holds the schema and queries for the reviews table in the gstone database. GStoneDatabase calls
 * the static create and upgrade hooks. Each instance method builds its own GStoneDatabase from the
 * given Context and runs one query or a batch of inserts. It then closes the cursor and database
 * in a finally block, even when the call throws. Rows are keyed by eid and ordered by reviewtime.
 */
package com.velvato.usr.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvato.usr.data.ReviewInfo;

import java.util.ArrayList;
import java.util.List;

public class Reviews
{
    public static void create(SQLiteDatabase db)
    {
    	// IF NOT EXISTS lets create run against a database that already has the table;
    	// autoincrement keeps the ids of deleted rows from being reused.
    	String sql = "CREATE TABLE IF NOT EXISTS reviews(" +
                "id INTEGER PRIMARY KEY autoincrement, " +
                "eid INTEGER, name TEXT, stars INTEGER, content TEXT," +
                " reviewtime INTEGER)";
        
        db.execSQL(sql);        
    }
    
    public static void drop(SQLiteDatabase db)
    {
        String sql = "DROP TABLE IF EXISTS reviews";      
        db.execSQL(sql);
    }
    
    /**
     * The method is empty, so a version bump would leave the existing table and its rows
     * untouched.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
    
    /**
     * Reads columns by position, so it depends on getReviews selecting id, name, stars, content
     * and reviewtime in that order; eid is not selected and is never set.
     */
    private static ReviewInfo prepareForReviewInfo(Cursor cursor){
    	
		ReviewInfo item = new ReviewInfo();

        item.setId(cursor.getInt(0));
        item.setName(cursor.getString(1));
        item.setStars(cursor.getInt(2));
        item.setContent(cursor.getString(3));
        item.setTimestamp(cursor.getLong(4));

		return item;
	}
    
    public long getLatestReviewTime(Context context, int eid)
    {
        // max() is an aggregate, so the query returns one row even when no review has this eid; in
        // that case the row's value is NULL.
        String sql = "SELECT max(reviewtime) FROM reviews WHERE eid=?";
        
        Cursor cursor = null;
        GStoneDatabase dbFactory = new GStoneDatabase(context);
        SQLiteDatabase db = null;
        long timestamp = 0;
        
        try {
            
        	db = dbFactory.getReadableDatabase();
            
            String[] args = {String.valueOf(eid)}; 
            
        	cursor = db.rawQuery(sql,args);
            
            // Returns 0 when the cursor has no row; a return inside try still runs the finally
            // block, so nothing is left open.
            if (!cursor.moveToFirst() || cursor.isAfterLast())
            {
                return timestamp;
            }
            
            timestamp = cursor.getLong(0);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            
            if (db != null)
            {
                db.close();
            }
        }
        
        return timestamp;
    }
    
    public List<ReviewInfo> getReviews(Context context, int eid)
    {
        String sql = "SELECT id,name,stars,content,reviewtime FROM reviews WHERE eid=? " +
                "ORDER BY reviewtime DESC";
        
        Cursor cursor = null;
        GStoneDatabase dbFactory = new GStoneDatabase(context);
        SQLiteDatabase db = null;
        // Stays null when no review matches, so callers get null rather than an empty list.
        List<ReviewInfo> reviews = null;
        
        try {
        	
        	db = dbFactory.getReadableDatabase();
            
            String[] args = {String.valueOf(eid)}; 
            
        	cursor = db.rawQuery(sql,args);
            
            if (cursor.moveToFirst())
            {
                reviews = new ArrayList<ReviewInfo>();
                
                // Walks from the first row to past the last, so three matches give three
                // ReviewInfo objects with the newest reviewtime first.
                while (!cursor.isAfterLast())
                {
                	ReviewInfo item = prepareForReviewInfo(cursor);
                    reviews.add(item);
                    cursor.moveToNext();
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        
        return reviews;
    }
    
    public void add(Context context, int eid, List<ReviewInfo> reviews)
    {
        String sql = "INSERT INTO reviews(eid,name,stars,content,reviewtime)" +
                "VALUES(?,?,?,?,?)";
        
        GStoneDatabase dbFactory = new GStoneDatabase(context);
        SQLiteDatabase db = null;
        
        try {
            
        	db = dbFactory.getWritableDatabase();
            
            int size = reviews.size();
            for (int i = 0; i < size; i++)
            {            	
            	ReviewInfo item = reviews.get(i);
            	
            	// All values are bound as strings; the affinity of the INTEGER columns stores
            	// numeric text such as "4" as an integer.
            	String[] args = {String.valueOf(eid), 
                        item.getName(),
                        String.valueOf(item.getStars()),
                        item.getContent(),
                        String.valueOf(item.getTimestamp())};
                
                // Each row is a separate statement with no transaction, so an exception partway
                // keeps the rows already inserted; an empty list only opens and closes the
                // database.
                db.execSQL(sql, args);
            }
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
    }
}
