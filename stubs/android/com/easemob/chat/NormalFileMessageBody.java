/*
 * Stand-in for the chat SDK (no registry serves it): the body of a file message.
 */
package com.easemob.chat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalFileMessageBody extends FileMessageBody {
	private final long fileSize;

	public NormalFileMessageBody(File file) {
		super(file);
		fileSize = file.length();
	}

	NormalFileMessageBody(String fileName, long fileSize) {
		super(fileName);
		this.fileSize = fileSize;
	}

	public long getFileSize() {
		return fileSize;
	}

	@Override
	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", "file");
		json.put("filename", fileName);
		json.put("size", fileSize);
		if (remoteUrl != null) {
			json.put("url", remoteUrl);
		}
		return json;
	}
}
