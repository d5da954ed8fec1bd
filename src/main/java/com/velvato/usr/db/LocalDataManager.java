/*
 * Singleton store over DBHelper's writable database that keeps three datasets: friend notices in
 * the shared ContactInfos table, a local buddy list and saved chat or notice messages. Every call
 * goes through getDb, which opens the database lazily and on each fresh open adds the missing
 * columns and creates the buddy and message tables, so callers never set up schema. Notice and
 * buddy methods take the user uid as an argument, while message methods scope every statement to
 * the logged-in user through the mine helpers. Rows are turned back into ContactInfo or EMMessage
 * by fixed column positions, so column lists and readers must change together.
 */
package com.velvato.usr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.CircleNotice;
import com.velvato.common.utils.LogUtil;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.velvato.usr.data.ContactInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 本地数据管理（单例），数据都在 DBHelper 的数据库（gstone_usr3.db）中：
 * <ul>
 * <li>好友通知：DBHelper 的 ContactInfos 表，与 IDaoImpl 共用（另加 message、headPath 两列）；</li>
 * <li>本地好友：ContactBuddies 表；</li>
 * <li>收到的消息：Messages 表，按收到它的用户（currentUsrUid，当前登录的用户）存取。通知类型 nt 为 0 的是聊天消息，其余是通知消息。</li>
 * </ul>
 */
public class LocalDataManager {

	private static final String TAG = "LocalDataManager";

	/**
	 * The table itself is created by DBHelper; this class only adds its two extra columns to it.
	 */
	private static final String TABLE_CONTACT_INFOS = DBHelper.TABLES_TABLE_CONTACTINFOS;
	private static final String TABLE_BUDDIES = "ContactBuddies";
	private static final String TABLE_MESSAGES = "Messages";

	/**
	 * queryContactInfos reads by index 0 to 10 in exactly this order, so reordering or inserting a
	 * name here breaks the mapping.
	 */
	private static final String CONTACT_COLUMNS = "_id,tradeType,currentUsrUid,msgId,msgTime,Usr_uri,tag,name,sortLetters,message,headPath";
	/**
	 * Split on commas to form the query projection; toMessage reads indices 0 to 9 in this order.
	 */
	private static final String MESSAGE_COLUMNS = "msgId,fromUser,toUser,chatType,direct,msgType,body,msgTime,unread,attributes";

	/**
	 * Created on first getInstance and kept for the life of the process.
	 */
	private static LocalDataManager instance;

	private DBHelper dbHelper;
	/**
	 * Cached handle; getDb reopens it when it is null or has been closed.
	 */
	private SQLiteDatabase db;

	private LocalDataManager(Context context) {
		// The application context keeps the singleton from holding on to whatever Activity first
		// asked for it.
		dbHelper = new DBHelper(context.getApplicationContext());
	}

	/**
	 * Synchronized so two concurrent first calls still create one instance; the context of later
	 * calls is ignored.
	 */
	public static synchronized LocalDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalDataManager(context);
		}
		return instance;
	}

	/**
	 * 打开数据库；第一次打开时补上本类需要的表和列。
	 */
	private synchronized SQLiteDatabase getDb() {
		// Each reopen also reruns createTables, which is repeatable because the column checks and
		// IF NOT EXISTS make a second run change nothing.
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
			createTables(db);
		}
		return db;
	}

	private void createTables(SQLiteDatabase db) {
		// ContactInfos 由 DBHelper 建，缺通知内容和头像两列
		Set<String> columns = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + TABLE_CONTACT_INFOS + ")", null);
		try {
			while (c.moveToNext()) {
				columns.add(c.getString(c.getColumnIndex("name")));
			}
		} finally {
			c.close();
		}
		if (!columns.contains("message")) {
			db.execSQL("ALTER TABLE " + TABLE_CONTACT_INFOS + " ADD COLUMN message TEXT");
		}
		if (!columns.contains("headPath")) {
			db.execSQL("ALTER TABLE " + TABLE_CONTACT_INFOS + " ADD COLUMN headPath TEXT");
		}

		// No uniqueness constraint here; one row per user and uri is kept only by
		// insertContactBuddy deleting before it inserts.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BUDDIES + " (" +
				"_id INTEGER PRIMARY KEY," +
				"currentUsrUid INTEGER," +
				"Usr_uri TEXT," +
				"name TEXT," +
				"headPath TEXT," +
				"certifiStatus INTEGER," +
				"type INTEGER," +
				"relation INTEGER" +
				");");

		// noticeType and uri duplicate the nt and u message attributes as real columns so notice
		// queries can filter in SQL instead of parsing the attributes JSON.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + " (" +
				"_id INTEGER PRIMARY KEY," +
				"currentUsrUid INTEGER," +
				"msgId TEXT," +
				"fromUser TEXT," +
				"toUser TEXT," +
				"chatType TEXT," +
				"direct INTEGER," +
				"msgType TEXT," +
				"body TEXT," +
				"msgTime INTEGER," +
				"noticeType INTEGER," +
				"uri TEXT," +
				"unread INTEGER," +
				"attributes TEXT" +
				");");
	}

	// ---------------------------------------------------------------- 好友通知

	/** 查询当前用户的所有好友通知，新的在前 */
	public List<ContactInfo> queryContactInfoNotice(int currentUsrUid) {
		return queryContactInfos("SELECT " + CONTACT_COLUMNS + " FROM " + TABLE_CONTACT_INFOS
				+ " WHERE currentUsrUid=? ORDER BY msgTime DESC",
				new String[]{String.valueOf(currentUsrUid)});
	}

	/** 查询当前用户关于某人（uri）的某类好友通知 */
	public List<ContactInfo> queryContactInfoNotice(int currentUsrUid, String uri, int tradeType) {
		// nn turns a null uri into "" because rawQuery bind arguments must not be null.
		return queryContactInfos("SELECT " + CONTACT_COLUMNS + " FROM " + TABLE_CONTACT_INFOS
				+ " WHERE currentUsrUid=? AND Usr_uri=? AND tradeType=? ORDER BY msgTime DESC",
				new String[]{String.valueOf(currentUsrUid), nn(uri), String.valueOf(tradeType)});
	}

	/** 增加一条好友通知 */
	public void insertContactInfoNotice(ContactInfo contactInfo) {
		if (contactInfo == null) {
			return;
		}
		// _id is left out so SQLite assigns it; nothing checks for an existing notice, so calling
		// this twice stores two rows.
		String sql = "INSERT INTO " + TABLE_CONTACT_INFOS + "(tradeType,currentUsrUid,msgId,msgTime,Usr_uri," +
				"tag,name,sortLetters,message,headPath) VALUES(?,?,?,?,?,?,?,?,?,?)";
		getDb().execSQL(sql, new Object[]{contactInfo.getTradeType(), contactInfo.getCurrentUsrUid(),
				contactInfo.getMsgId(), contactInfo.getMsgTime(), contactInfo.getUsr_uri(),
				contactInfo.getTag(), contactInfo.getName(), contactInfo.getSortLetters(),
				contactInfo.getMessage(), contactInfo.getHeadPath()});
	}

	/** 把某人的某类好友通知改成另一类，如 1000（已发送请求）改为 1002（对方已同意） */
	public void updateContactInfoNotice(int currentUsrUid, String uri, int oldTradeType, int newTradeType) {
		// Changes every row that matches the user, uri and old type; when none match, nothing
		// happens and no error is raised.
		String sql = "UPDATE " + TABLE_CONTACT_INFOS + " SET tradeType=? " +
				"WHERE currentUsrUid=? AND Usr_uri=? AND tradeType=?";
		getDb().execSQL(sql, new Object[]{newTradeType, currentUsrUid, uri, oldTradeType});
	}

	/** 用新的通知内容覆盖某人的某类好友通知 */
	public void updateContactInfoNotice(int currentUsrUid, String uri, int tradeType, ContactInfo contactInfo) {
		if (contactInfo == null) {
			return;
		}
		// Matches like the type-changing overload; tradeType, Usr_uri, tag and sortLetters keep
		// their stored values.
		String sql = "UPDATE " + TABLE_CONTACT_INFOS + " SET msgId=?,msgTime=?,name=?,message=?,headPath=? " +
				"WHERE currentUsrUid=? AND Usr_uri=? AND tradeType=?";
		getDb().execSQL(sql, new Object[]{contactInfo.getMsgId(), contactInfo.getMsgTime(),
				contactInfo.getName(), contactInfo.getMessage(), contactInfo.getHeadPath(),
				currentUsrUid, uri, tradeType});
	}

	/** 删除关于某人的所有好友通知 */
	public void deleteContactInfoNotice(int currentUsrUid, String uri) {
		// Removes notices of every tradeType for this uri.
		String sql = "DELETE FROM " + TABLE_CONTACT_INFOS + " WHERE currentUsrUid=? AND Usr_uri=?";
		getDb().execSQL(sql, new Object[]{currentUsrUid, uri});
	}

	/** 删除关于某人的某类好友通知 */
	public void deleteContactInfoNotice(int currentUsrUid, String uri, int tradeType) {
		String sql = "DELETE FROM " + TABLE_CONTACT_INFOS + " WHERE currentUsrUid=? AND Usr_uri=? AND tradeType=?";
		getDb().execSQL(sql, new Object[]{currentUsrUid, uri, tradeType});
	}

	/**
	 * The sql must select CONTACT_COLUMNS in that order, because each field is read by its
	 * position.
	 */
	private List<ContactInfo> queryContactInfos(String sql, String[] args) {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		Cursor c = getDb().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				ContactInfo info = new ContactInfo();
				info.set_id(c.getInt(0));
				info.setTradeType(c.getInt(1));
				info.setCurrentUsrUid(c.getInt(2));
				info.setMsgId(c.getString(3));
				info.setMsgTime(c.getLong(4));
				info.setUsr_uri(c.getString(5));
				info.setTag(c.getInt(6));
				info.setName(c.getString(7));
				info.setSortLetters(c.getString(8));
				info.setMessage(c.getString(9));
				info.setHeadPath(c.getString(10));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---------------------------------------------------------------- 本地好友

	/** 保存一位好友；同一用户下同一 uri 只留最新的一条 */
	public void insertContactBuddy(ContactInfo contactInfo) {
		if (contactInfo == null) {
			return;
		}
		SQLiteDatabase db = getDb();
		// Delete and insert share one transaction so a failure keeps the old row; the new row gets
		// a fresh _id, which moves the buddy to the end of queryContactBuddies' order.
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM " + TABLE_BUDDIES + " WHERE currentUsrUid=? AND Usr_uri=?",
					new Object[]{contactInfo.getCurrentUsrUid(), contactInfo.getUsr_uri()});
			insertBuddy(db, contactInfo.getCurrentUsrUid(), contactInfo);
			// Without this mark, endTransaction rolls back both statements.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 用服务端的通讯录（BuddyList.do）替换当前用户的本地好友
	 */
	public void replaceContactBuddies(int currentUsrUid, List<ContactInfo> buddies) {
		// The whole list is swapped atomically: a null list just clears the user's buddies, and an
		// exception in any insert also undoes the delete.
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM " + TABLE_BUDDIES + " WHERE currentUsrUid=?",
					new Object[]{currentUsrUid});
			if (buddies != null) {
				for (ContactInfo contactInfo : buddies) {
					insertBuddy(db, currentUsrUid, contactInfo);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes the passed uid rather than contactInfo's own so replaceContactBuddies files every row
	 * under one user; callers run it inside their transaction.
	 */
	private static void insertBuddy(SQLiteDatabase db, int currentUsrUid, ContactInfo contactInfo) {
		db.execSQL("INSERT INTO " + TABLE_BUDDIES + "(currentUsrUid,Usr_uri,name,headPath," +
				"certifiStatus,type,relation) VALUES(?,?,?,?,?,?,?)",
				new Object[]{currentUsrUid, contactInfo.getUsr_uri(),
						contactInfo.getName(), contactInfo.getHeadPath(),
						contactInfo.getCertifiStatus(), contactInfo.getType(),
						contactInfo.getRelation()});
	}

	/** 当前用户的本地好友，按保存的先后 */
	public List<ContactInfo> queryContactBuddies(int currentUsrUid) {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		// _id grows with each insert, so ascending _id gives the order the buddies were saved in.
		Cursor c = getDb().rawQuery("SELECT Usr_uri,name,headPath,certifiStatus,type,relation FROM "
				+ TABLE_BUDDIES + " WHERE currentUsrUid=? ORDER BY _id",
				new String[]{String.valueOf(currentUsrUid)});
		try {
			while (c.moveToNext()) {
				ContactInfo info = new ContactInfo();
				info.setCurrentUsrUid(currentUsrUid);
				info.setUsr_uri(c.getString(0));
				info.setName(c.getString(1));
				info.setHeadPath(c.getString(2));
				info.setCertifiStatus(c.getInt(3));
				info.setType(c.getInt(4));
				info.setRelation(c.getInt(5));
				// Every row here comes from the buddy table, so each result is flagged as being in
				// the friend list.
				info.setInFriendList(true);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---------------------------------------------------------------- 消息

	/**
	 * 保存一条收到的消息（聊天消息或通知消息）。同一 msgId 只留最新的一条。
	 */
	public void insertChatMessage(EMMessage message) {
		if (message == null) {
			return;
		}
		// Fallbacks for a failed serialization: body stays null and attributes stays an empty JSON
		// object, so the row is still saved.
		String body = null;
		String attributes = "{}";
		try {
			JSONObject json = ChatMessageUtils.toJSONObject(message);
			// optString with a null default leaves body null when the "msg" object has no "msg"
			// key.
			body = json.getJSONObject("msg").optString("msg", null);
			attributes = json.getJSONObject("ext").toString();
		} catch (Exception e) {
			LogUtil.e(TAG, "insertChatMessage: " + e);
		}

		// The enum name is stored so toMessage can turn it back with valueOf; a null type stays
		// null.
		String chatType = message.getChatType() == null ? null : message.getChatType().name();
		String msgType = message.getType() == null ? null : message.getType().name();

		ContentValues values = new ContentValues();
		values.put("msgId", message.getMsgId());
		values.put("fromUser", message.getFrom());
		values.put("toUser", message.getTo());
		values.put("chatType", chatType);
		// 1 means sent and 0 received; toMessage uses this to choose createSendMessage or
		// createReceiveMessage.
		values.put("direct", message.direct == EMMessage.Direct.SEND ? 1 : 0);
		values.put("msgType", msgType);
		values.put("body", body);
		values.put("msgTime", message.getMsgTime());
		// A message without nt gets noticeType 0 and so counts as a chat message; one without u
		// gets uri "".
		values.put("noticeType", message.getIntAttribute("nt", 0));
		values.put("uri", message.getStringAttribute("u", ""));
		values.put("unread", message.isUnread() ? 1 : 0);
		values.put("attributes", attributes);
		insertMessage(values);
	}

	/**
	 * 保存一条圈子通知，存成与收到的圈子通知消息相同的属性，
	 * 由 queryNoticeMessage* 按通知类型读出。
	 */
	public void insertCircleNotice(CircleNotice circleNotice) {
		if (circleNotice == null) {
			return;
		}
		// Keys mirror the attributes of a received circle notice message so that toMessage
		// rebuilds an EMMessage the notice readers handle like a received one.
		JSONObject attrs = new JSONObject();
		try {
			attrs.put("ct", circleNotice.getCommentType());
			attrs.put("fid", circleNotice.getFeedId());
			attrs.put("nt", circleNotice.getNotifyType());
			attrs.put("u", circleNotice.getUri() == null ? "" : circleNotice.getUri());
			attrs.put("fc", circleNotice.getFeedContent() == null ? "" : circleNotice.getFeedContent());
			// 与消息中一样，评论时间以字符串保存
			attrs.put("cts", String.valueOf(circleNotice.getCommentTime()));
			attrs.put("cnm", circleNotice.getName() == null ? "" : circleNotice.getName());
			attrs.put("cc", circleNotice.getCommentContent() == null ? "" : circleNotice.getCommentContent());
			attrs.put("p", circleNotice.getHeadPath() == null ? "" : circleNotice.getHeadPath());
			attrs.put("sts", circleNotice.getCertifiStatus());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ContentValues values = new ContentValues();
		// With no msgId, insertMessage removes nothing first, so saving the same notice twice
		// stores two rows.
		values.putNull("msgId");
		values.putNull("fromUser");
		values.put("toUser", circleNotice.getCurrentUserUri());
		values.put("chatType", EMMessage.ChatType.Chat.name());
		values.put("direct", 0);
		values.put("msgType", EMMessage.Type.TXT.name());
		values.put("body", circleNotice.getCommentContent());
		values.put("msgTime", circleNotice.getCommentTime());
		values.put("noticeType", circleNotice.getNotifyType());
		values.put("uri", circleNotice.getUri());
		// hasRead 0 is stored as unread 1; any other value counts as read.
		values.put("unread", circleNotice.getHasRead() == 0 ? 1 : 0);
		values.put("attributes", attrs.toString());
		insertMessage(values);
	}

	private void insertMessage(ContentValues values) {
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		try {
			String msgId = values.getAsString("msgId");
			// Delete-then-insert keeps one row per msgId for the current user; a null msgId skips
			// this step.
			if (msgId != null) {
				db.delete(TABLE_MESSAGES, mine("msgId=?"), mine(new String[]{msgId}));
			}
			// The owner uid always comes from the logged-in user, not from the caller; getUid is
			// called on getCurrentUser's result directly, so a user must be logged in.
			values.put("currentUsrUid", AppContext.getCurrentUser().getUid());
			db.insert(TABLE_MESSAGES, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 某类通知消息，新的在前 */
	public ArrayList<EMMessage> queryNoticeMessageByNoticeType(int noticeType) {
		// Newest first with no limit.
		return queryMessages("noticeType=?", new String[]{String.valueOf(noticeType)},
				"msgTime DESC", null);
	}

	/** 某类未读的通知消息，新的在前 */
	public ArrayList<EMMessage> queryNoticeMessageUnreadByNoticeType(int noticeType) {
		return queryMessages("noticeType=? AND unread=1", new String[]{String.valueOf(noticeType)},
				"msgTime DESC", null);
	}

	/** 某类未读通知消息的条数 */
	public int queryNoticeMessageUnreadCountByNoticeType(int noticeType) {
		return count("noticeType=? AND unread=1", new String[]{String.valueOf(noticeType)});
	}

	/** 把某类通知消息全部标为已读 */
	public void updateNoticeMessageRead(int noticeType) {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		// Selection and args both go through mine so the placeholders line up: uid first, then
		// noticeType.
		getDb().update(TABLE_MESSAGES, values, mine("noticeType=?"), mine(new String[]{String.valueOf(noticeType)}));
	}

	/** 是否有关于某人（uri）的某类通知消息 */
	public boolean queryNoticeMessageExsitByUri(int noticeType, String uri) {
		return count("noticeType=? AND uri=?", new String[]{String.valueOf(noticeType), nn(uri)}) > 0;
	}

	/** 删除关于某人的某类通知消息 */
	public void deleteNoticeMessage(int noticeType, String uri) {
		getDb().delete(TABLE_MESSAGES, mine("noticeType=? AND uri=?"),
				mine(new String[]{String.valueOf(noticeType), nn(uri)}));
	}

	/** 删除关于某人的所有通知消息（聊天消息不删） */
	public void deleteNoticeMessageByNoticeUri(String uri) {
		// noticeType<>0 spares chat messages, which are stored with type 0.
		getDb().delete(TABLE_MESSAGES, mine("noticeType<>0 AND uri=?"), mine(new String[]{nn(uri)}));
	}

	/** 删除一条消息 */
	public void deleteMessage(String msgId) {
		// A null msgId becomes "", which never matches circle notices because they are stored with
		// a NULL msgId.
		getDb().delete(TABLE_MESSAGES, mine("msgId=?"), mine(new String[]{nn(msgId)}));
	}

	/** 所有未读聊天消息的条数 */
	public int queryChatMessageAllUnreadCount() {
		// Null args are fine: mine still supplies the uid argument.
		return count("noticeType=0 AND unread=1", null);
	}

	/** 最新的一条未读聊天消息；没有时返回 null */
	public EMMessage queryChatMessageUnreadLast() {
		// Sorting newest first with limit "1" yields the latest row; if that row cannot be decoded
		// the list is empty and null is returned.
		ArrayList<EMMessage> list = queryMessages("noticeType=0 AND unread=1", null,
				"msgTime DESC", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** 某个群的聊天消息，按时间从早到晚 */
	public ArrayList<EMMessage> queryChatMessageByGroupIdAsc(String groupId) {
		// Group messages are found by toUser holding the group id.
		return queryMessages("noticeType=0 AND toUser=?", new String[]{nn(groupId)},
				"msgTime ASC", null);
	}

	/** 查询参数不能为 null，null 按空串查 */
	private static String nn(String s) {
		return s == null ? "" : s;
	}

	/** 当前用户的记录：条件前加上 currentUsrUid */
	private static String mine(String selection) {
		// Adds exactly one placeholder, so it must be paired with mine(String[]), which puts the
		// uid first. Example: mine("noticeType=?") with {"3"} gives "currentUsrUid=? AND
		// noticeType=?" and {uid, "3"}.
		return "currentUsrUid=? AND " + selection;
	}

	private static String[] mine(String[] args) {
		List<String> all = new ArrayList<String>();
		// The uid is read again on every call, so queries follow whichever user is logged in at
		// that moment.
		all.add(String.valueOf(AppContext.getCurrentUser().getUid()));
		if (args != null) {
			all.addAll(Arrays.asList(args));
		}
		return all.toArray(new String[all.size()]);
	}

	private int count(String selection, String[] args) {
		Cursor c = getDb().rawQuery("SELECT count(*) FROM " + TABLE_MESSAGES + " WHERE " + mine(selection), mine(args));
		try {
			// count(*) always yields one row; the 0 only covers a cursor that cannot move to it.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private ArrayList<EMMessage> queryMessages(String selection, String[] args, String orderBy, String limit) {
		ArrayList<EMMessage> list = new ArrayList<EMMessage>();
		// The projection comes from MESSAGE_COLUMNS, whose order toMessage depends on.
		Cursor c = getDb().query(TABLE_MESSAGES, MESSAGE_COLUMNS.split(","), mine(selection), mine(args),
				null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				EMMessage message = toMessage(c);
				// Rows that fail to decode are skipped, so a list can be shorter than the matching
				// count.
				if (message != null) {
					list.add(message);
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 由一行记录还原消息；列的顺序同 MESSAGE_COLUMNS。
	 */
	private EMMessage toMessage(Cursor c) {
		try {
			// A row without a stored type is rebuilt as a text message.
			EMMessage.Type type = EMMessage.Type.TXT;
			if (c.getString(5) != null) {
				type = EMMessage.Type.valueOf(c.getString(5));
			}
			EMMessage message;
			if (c.getInt(4) == 1) {
				message = EMMessage.createSendMessage(type);
			} else {
				message = EMMessage.createReceiveMessage(type);
			}
			// Null columns leave the message's own defaults in place.
			if (c.getString(0) != null) {
				message.setMsgId(c.getString(0));
			}
			if (c.getString(1) != null) {
				message.setFrom(c.getString(1));
			}
			if (c.getString(2) != null) {
				message.setTo(c.getString(2));
			}
			if (c.getString(3) != null) {
				message.setChatType(EMMessage.ChatType.valueOf(c.getString(3)));
			}
			// Only text messages get a body back; every other type is rebuilt without one.
			if (type == EMMessage.Type.TXT) {
				message.addBody(new TextMessageBody(c.getString(6) == null ? "" : c.getString(6)));
			}
			message.setMsgTime(c.getLong(7));
			// Every stored message comes back marked as successfully sent.
			message.status = EMMessage.Status.SUCCESS;
			message.setUnread(c.getInt(8) == 1);

			// JSON integers become int attributes and booleans boolean ones; anything else, such
			// as longs or strings, becomes a string. Example: "ct" saved as an int stays int,
			// while "cts" was saved as a string and stays a string.
			JSONObject attrs = new JSONObject(c.getString(9) == null ? "{}" : c.getString(9));
			Iterator<String> keys = attrs.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = attrs.get(key);
				if (value instanceof Integer) {
					message.setAttribute(key, ((Integer) value).intValue());
				} else if (value instanceof Boolean) {
					message.setAttribute(key, ((Boolean) value).booleanValue());
				} else {
					message.setAttribute(key, value.toString());
				}
			}
			return message;
		} catch (Exception e) {
			// An unknown enum name or invalid JSON drops only this row: it is logged and null is
			// returned.
			LogUtil.e(TAG, "toMessage: " + e);
			return null;
		}
	}
}
