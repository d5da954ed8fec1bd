/*
 * Mutable document record with one getter and setter per field and no logic.
 */
package com.velvato.usr.data;

/**
 * 文档：文档id、文件名、存储对象名、说明和创建时间。
 */
public class DocData {

	private int doc_id;// 文档id
	private String doc_name;// 文件名
	private String obj_name;// 存储中的对象名
	private String description;// 说明
	/**
	 * Dividing by 1000 gives epoch seconds; for example, 1500000000000 becomes 1500000000.
	 */
	private long created_time;// 创建时间（毫秒）

	public int getDoc_id() {
		return doc_id;
	}

	public void setDoc_id(int doc_id) {
		this.doc_id = doc_id;
	}

	public String getDoc_name() {
		return doc_name;
	}

	public void setDoc_name(String doc_name) {
		this.doc_name = doc_name;
	}

	public String getObj_name() {
		return obj_name;
	}

	public void setObj_name(String obj_name) {
		this.obj_name = obj_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getCreated_time() {
		return created_time;
	}

	public void setCreated_time(long created_time) {
		this.created_time = created_time;
	}
}
