/*
 * Plain holder for one certificate row in a list: an id, a name, a list of strings, a timestamp
 * and a checked flag for selection.
 */
package com.velvato.usr.data;

import java.util.List;

/**
 * 我的证书列表
 */
public class MyCertificateInfo {

	/**
	 * Defaults to false and is not set by either constructor.
	 */
	private boolean isChecked;// 选中 true未选中 false
	private int certificate_id;// 证书id
	private String certificate_name;// 证书名称
	/**
	 * Held by reference; neither the constructor nor the setter copies it.
	 */
	private List<String> certificate_object_list;// 证书对象

	private long timestamp;// 时间戳
	

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getCertificate_id() {
		return certificate_id;
	}

	public void setCertificate_id(int certificate_id) {
		this.certificate_id = certificate_id;
	}

	public String getCertificate_name() {
		return certificate_name;
	}

	public void setCertificate_name(String certificate_name) {
		this.certificate_name = certificate_name;
	}

	public List<String> getCertificate_object_list() {
		return certificate_object_list;
	}

	public void setCertificate_object_list(List<String> certificate_object_list) {
		this.certificate_object_list = certificate_object_list;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Leaves every field at its default: 0, null or false.
	 */
	public MyCertificateInfo() {
		super();
	}

	public MyCertificateInfo(int certificate_id, String certificate_name,
			List<String> certificate_object_list, long timestamp) {
		super();
		this.certificate_id = certificate_id;
		this.certificate_name = certificate_name;
		this.certificate_object_list = certificate_object_list;
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		// Labels the output CertListInfo and leaves out isChecked.
		return "CertListInfo [certificate_id=" + certificate_id + ", certificate_name=" + certificate_name + ", certificate_object_list=" + certificate_object_list + ", timestamp=" + timestamp + "]";
	}

	

}
