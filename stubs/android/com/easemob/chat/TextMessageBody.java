/*
 * Stand-in for the chat SDK (no registry serves it): the body of a text message.
 */
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message == null ? "" : message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", "txt");
		json.put("msg", message);
		return json;
	}
}
