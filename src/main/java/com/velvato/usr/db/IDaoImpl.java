/*
 * Reads and writes ContactInfo rows in the ContactInfos table through one DBHelper made per
 * instance. The three finders run a select, copy each row's nine columns by name into a new
 * ContactInfo and close only the cursor, so the helper's database stays open for reuse. The
 * finders differ only in their tradeType filter. The insert and the delete open the writable
 * database, run one statement with bound arguments and close it, so the next call has to reopen
 * it.
 */
package com.velvato.usr.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvato.usr.data.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**数据库增删改查 实现类**/
public class IDaoImpl implements IDao {
    /**
     * The helper opens the database lazily on the first get*Database call and caches it between
     * calls; it stays open after reads and is closed after each write.
     */
    private DBHelper dbHelper;

    public IDaoImpl(Context context) {
        dbHelper = new DBHelper(context);
    }
    @Override
    public List<ContactInfo> findAllContactInfos() {
        // There is no WHERE or ORDER BY: rows come back in the order SQLite returns them, and an
        // empty table yields an empty list, never null.
        String sql = "select * from ContactInfos";
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        List<ContactInfo> persons = new ArrayList<ContactInfo>();
        while (c.moveToNext()) {
        	ContactInfo person = new ContactInfo();
        	
            // Columns are found by name, so the column order in the CREATE statement does not
            // matter; msgTime is read as a long so it can hold values beyond int range.
            person.set_id(c.getInt(c.getColumnIndex("_id")));
            person.setTradeType(c.getInt(c.getColumnIndex("tradeType")));
            person.setCurrentUsrUid(c.getInt(c.getColumnIndex("currentUsrUid")));
            person.setMsgId(c.getString(c.getColumnIndex("msgId")));
            person.setMsgTime(c.getLong(c.getColumnIndex("msgTime")));
            person.setUsr_uri(c.getString(c.getColumnIndex("Usr_uri")));
            person.setTag(c.getInt(c.getColumnIndex("tag")));
            person.setName(c.getString(c.getColumnIndex("name")));	
            person.setSortLetters(c.getString(c.getColumnIndex("sortLetters")));
            persons.add(person);
        }
        c.close();
        return persons;
    }
    
    @Override
    public void addContactInfo(ContactInfo contactInfo) {
        // _id is left out, so SQLite assigns it; the ContactInfo's own _id is ignored and is not
        // updated with the new value.
        String sql = "insert into ContactInfos(tradeType,currentUsrUid,msgId,msgTime,Usr_uri," +
        		"tag,name,sortLetters) values(?,?,?,?,?,?,?,?)"; 
			
        SQLiteDatabase db = dbHelper.getWritableDatabase();	
        // The arguments must stay in the same order as the column list above, or values land in
        // the wrong columns.
        db.execSQL(sql, new Object[]{contactInfo.getTradeType(),contactInfo.getCurrentUsrUid(),contactInfo.getMsgId(),contactInfo.getMsgTime()
        		,contactInfo.getUsr_uri(),contactInfo.getTag(),contactInfo.getName(),contactInfo.getSortLetters()});
        db.close();
    }

   /**删除一条联系人信息*/
    @Override
    public void deleteContactInfo(ContactInfo contactInfo) {
         // Only _id is matched, so the argument needs the _id that a finder read back; an id that
         // no row has deletes nothing.
         String sql = "delete from ContactInfos where _id=?";
         SQLiteDatabase db = dbHelper.getWritableDatabase();
         db.execSQL(sql, new Object[]{contactInfo.get_id()});
         db.close();
    }

	@Override
	public List<ContactInfo> findAllAddContactInfos() {
		// Uses the same row mapping as findAllContactInfos, limited to rows whose tradeType is
		// 1000.
		String sql = "select * from ContactInfos where tradeType=1000";
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        List<ContactInfo> persons = new ArrayList<ContactInfo>();
        while (c.moveToNext()) {
        	ContactInfo person = new ContactInfo();
        	 
            person.set_id(c.getInt(c.getColumnIndex("_id")));
            person.setTradeType(c.getInt(c.getColumnIndex("tradeType")));
            person.setCurrentUsrUid(c.getInt(c.getColumnIndex("currentUsrUid")));
            person.setMsgId(c.getString(c.getColumnIndex("msgId")));
            person.setMsgTime(c.getLong(c.getColumnIndex("msgTime")));
            person.setUsr_uri(c.getString(c.getColumnIndex("Usr_uri")));
            person.setTag(c.getInt(c.getColumnIndex("tag")));
            person.setName(c.getString(c.getColumnIndex("name")));		
            person.setSortLetters(c.getString(c.getColumnIndex("sortLetters")));
            persons.add(person);
        }
        c.close();
        return persons;
	}

	@Override
	public List<ContactInfo> findAllAceptContactInfos() {
		// Identical to findAllAddContactInfos except for the filter value 1001; a row with any
		// other tradeType appears only in findAllContactInfos.
		String sql = "select * from ContactInfos where tradeType=1001";
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        List<ContactInfo> persons = new ArrayList<ContactInfo>();
        while (c.moveToNext()) {
        	ContactInfo person = new ContactInfo();
        	 
            person.set_id(c.getInt(c.getColumnIndex("_id")));
            person.setTradeType(c.getInt(c.getColumnIndex("tradeType")));
            person.setCurrentUsrUid(c.getInt(c.getColumnIndex("currentUsrUid")));
            person.setMsgId(c.getString(c.getColumnIndex("msgId")));
            person.setMsgTime(c.getLong(c.getColumnIndex("msgTime")));
            person.setUsr_uri(c.getString(c.getColumnIndex("Usr_uri")));
            person.setTag(c.getInt(c.getColumnIndex("tag")));
            person.setName(c.getString(c.getColumnIndex("name")));	
            person.setSortLetters(c.getString(c.getColumnIndex("sortLetters")));
            persons.add(person);
        }
        c.close();
        return persons;
	}
	
}
