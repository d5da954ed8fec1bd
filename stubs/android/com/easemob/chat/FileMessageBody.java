/*
 * Stand-in for the chat SDK (no registry serves it): a body that carries a file. Sending uploads
 * the local file to the chat server (remote URL); receiving downloads it into the app's files
 * folder (local URL).
 */
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	String fileName;
	String localUrl;
	String remoteUrl;

	FileMessageBody(File file) {
		fileName = file.getName();
		localUrl = file.getAbsolutePath();
	}

	FileMessageBody(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	/** The path of the file on this device, or null while a received file is not downloaded. */
	public String getLocalUrl() {
		return localUrl;
	}

	/** The file's address on the chat server, or null before the file is sent. */
	public String getRemoteUrl() {
		return remoteUrl;
	}
}
