/*
 * Stand-in for the chat SDK (no registry serves it): the body of a voice message, a recorded file
 * and its length in seconds. On the wire its type is "audio".
 */
package com.easemob.chat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessageBody extends FileMessageBody {
	private final int length;

	public VoiceMessageBody(File voiceFile, int length) {
		super(voiceFile);
		this.length = length;
	}

	VoiceMessageBody(String fileName, int length) {
		super(fileName);
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	@Override
	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", "audio");
		json.put("filename", fileName);
		json.put("length", length);
		if (remoteUrl != null) {
			json.put("url", remoteUrl);
		}
		return json;
	}
}
