/*
 * Records cash red-packet payment orders in the message_order table of the GStoneDatabase
 * database. add opens a fresh helper and writable database for each call, creates the table when
 * needed, inserts one row and closes the database again, so callers need no setup and hold no
 * connection.
 */
package com.velvato.usr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvato.gstonechat.data.OrderInfo;

/**
 * 聊天中现金红包的支付记录，存在 "gstone" 数据库（GStoneDatabase）的 message_order 表。
 */
public class MessageOrder
{
    /**
     * 建表；表已存在时不做任何事。GStoneDatabase 只建 reviews 表，所以每次写入前都调用。
     */
    public static void create(SQLiteDatabase db)
    {
        // IF NOT EXISTS makes repeated calls harmless; id is assigned by autoincrement.
        String sql = "CREATE TABLE IF NOT EXISTS message_order(" +
                "id INTEGER PRIMARY KEY autoincrement, " +
                "uid INTEGER, msgid TEXT, status INTEGER, expiredtime INTEGER)";

        db.execSQL(sql);
    }

    /**
     * 为用户 uid 增加一条支付记录。
     */
    public void add(Context context, int uid, OrderInfo info)
    {
        String sql = "INSERT INTO message_order(uid,msgid,status,expiredtime) " +
                "VALUES(?,?,?,?)";

        GStoneDatabase dbFactory = new GStoneDatabase(context);
        SQLiteDatabase db = null;

        try {

            db = dbFactory.getWritableDatabase();
            create(db);

            Object[] args = {uid,
                    info.getMsgId(),
                    info.getStatus(),
                    info.getExpiredtime()};

            // Nothing checks for an existing msgid, so adding the same order twice stores two
            // rows.
            db.execSQL(sql, args);
        }
        finally
        {
            if (db != null)
            {
                // Runs even when the insert throws; the exception still reaches the caller.
                db.close();
            }
        }
    }
}
