/*
 * Stand-in for the chat SDK (no registry serves it): one chat message, with its body and its
 * extension attributes (kept in the private Hashtable "attributes", which the app reads by
 * reflection). On the wire a message is the record
 * {"i": id, "f": from, "t": to, "ct": "chat"|"groupchat", "ts": millis,
 *  "p": {"msg": body, "ext": attributes}}.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one message's type, direction, status, ids, time, body and attributes, and turns it to and
 * from the JSON wire record. toRecord writes the body's own JSON (or just a type when there is no
 * body) and every attribute under "ext". fromRecord reads a record back as SUCCESS at 100 percent,
 * with direction SEND only when the sender equals the given user. Parcelling writes the record,
 * then the direction, status, unread flag and a file body's local path. createFromParcel reads
 * these back in that same order, replacing what fromRecord set.
 */
public class EMMessage implements Parcelable {

	public enum Type {
		TXT, IMAGE, VOICE, FILE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	public Direct direct;
	public Status status = Status.CREATE;
	/** How much of the message has been sent, in percent (100 once the server has it). */
	public int progress;

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private boolean unread;
	private MessageBody body;
	private Hashtable<String, Object> attributes = new Hashtable<String, Object>();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = UUID.randomUUID().toString();
		this.msgTime = System.currentTimeMillis();
	}

	/** A message to send, from the logged-in user. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.SEND);
		msg.from = EMChatManager.getInstance().currentUser();
		return msg;
	}

	/** A received message, unread until marked. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage msg = new EMMessage(type, Direct.RECEIVE);
		msg.to = EMChatManager.getInstance().currentUser();
		msg.unread = true;
		return msg;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/** Sets the receiver: a user name, or the group id of a group message. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	/** A null value removes the attribute. */
	public void setAttribute(String key, String value) {
		put(key, value);
	}

	public void setAttribute(String key, int value) {
		put(key, Integer.valueOf(value));
	}

	public void setAttribute(String key, boolean value) {
		put(key, Boolean.valueOf(value));
	}

	private void put(String key, Object value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (value == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return value.toString();
	}

	public String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value == null ? defaultValue : value.toString();
	}

	public int getIntAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				throw new EaseMobException("attribute " + key + " is not a number: " + value);
			}
		}
		throw new EaseMobException("attribute " + key + " not found");
	}

	public int getIntAttribute(String key, int defaultValue) {
		try {
			return getIntAttribute(key);
		} catch (EaseMobException e) {
			return defaultValue;
		}
	}

	// ---- wire form ----

	JSONObject toRecord() throws JSONException {
		JSONObject record = new JSONObject();
		record.put("i", msgId);
		record.put("f", from);
		record.put("t", to);
		record.put("ct", chatType == ChatType.GroupChat ? "groupchat" : "chat");
		record.put("ts", msgTime);
		JSONObject msg;
		if (body != null) {
			msg = body.toJson();
		} else {
			msg = new JSONObject();
			msg.put("type", wireType(type));
		}
		JSONObject ext = new JSONObject();
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			ext.put(e.getKey(), e.getValue());
		}
		JSONObject p = new JSONObject();
		p.put("msg", msg);
		p.put("ext", ext);
		record.put("p", p);
		return record;
	}

	/** The message of a wire record, as seen by user me. */
	static EMMessage fromRecord(JSONObject record, String me) throws JSONException {
		JSONObject p = record.optJSONObject("p");
		JSONObject msg = p == null ? null : p.optJSONObject("msg");
		if (msg == null) {
			msg = new JSONObject();
		}
		String from = record.optString("f", "");
		EMMessage m = new EMMessage(typeOf(msg.optString("type", "txt")),
				from.equals(me) ? Direct.SEND : Direct.RECEIVE);
		m.msgId = record.getString("i");
		m.from = from;
		m.to = record.optString("t", "");
		m.chatType = "groupchat".equals(record.optString("ct")) ? ChatType.GroupChat : ChatType.Chat;
		m.msgTime = record.optLong("ts", m.msgTime);
		m.status = Status.SUCCESS;
		m.progress = 100;
		m.body = MessageBody.fromJson(msg);
		JSONObject ext = p == null ? null : p.optJSONObject("ext");
		if (ext != null) {
			Iterator<String> keys = ext.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = ext.get(key);
				if (value instanceof Integer || value instanceof Boolean || value instanceof String) {
					m.attributes.put(key, value);
				} else if (value != JSONObject.NULL) {
					m.attributes.put(key, value.toString());
				}
			}
		}
		return m;
	}

	private static String wireType(Type type) {
		switch (type) {
		case VOICE:
			return "audio";
		case FILE:
			return "file";
		case IMAGE:
			return "img";
		default:
			return "txt";
		}
	}

	private static Type typeOf(String wire) {
		if ("audio".equals(wire)) {
			return Type.VOICE;
		} else if ("file".equals(wire)) {
			return Type.FILE;
		} else if ("img".equals(wire)) {
			return Type.IMAGE;
		}
		return Type.TXT;
	}

	// ---- Parcelable: the wire record plus the local state ----

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		try {
			out.writeString(toRecord().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		out.writeInt(direct.ordinal());
		out.writeInt(status.ordinal());
		out.writeInt(unread ? 1 : 0);
		out.writeString(body instanceof FileMessageBody ? ((FileMessageBody) body).localUrl : null);
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			try {
				EMMessage m = fromRecord(new JSONObject(in.readString()), null);
				m.direct = Direct.values()[in.readInt()];
				m.status = Status.values()[in.readInt()];
				m.unread = in.readInt() == 1;
				String localUrl = in.readString();
				if (m.body instanceof FileMessageBody) {
					((FileMessageBody) m.body).localUrl = localUrl;
				}
				return m;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
