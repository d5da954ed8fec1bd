/*
 * Stand-in for the chat SDK (no registry serves it): the content of a message. On the wire a body
 * is the JSON object {"type": "txt"|"audio"|"file", ...} that the app's own history records use.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageBody {

	MessageBody() {
	}

	abstract JSONObject toJson() throws JSONException;

	/** The body of a wire record, or null for an unknown type. */
	static MessageBody fromJson(JSONObject json) {
		String type = json.optString("type", "txt");
		if ("txt".equals(type)) {
			return new TextMessageBody(json.optString("msg", ""));
		}
		FileMessageBody body;
		if ("audio".equals(type)) {
			body = new VoiceMessageBody(json.optString("filename", ""), json.optInt("length", 0));
		} else if ("file".equals(type)) {
			body = new NormalFileMessageBody(json.optString("filename", ""), json.optLong("size", 0));
		} else {
			return null;
		}
		body.remoteUrl = json.optString("url", null);
		return body;
	}
}
