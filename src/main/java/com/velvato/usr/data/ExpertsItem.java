/*
 * Mutable search-result entry with a setter for every field and getters for the fields a list row
 * shows. headPath, certifiStatus and type can be set here but are read back only by toString.
 */
package com.velvato.usr.data;

/**
 * 专家搜索结果中的一位专家。
 */
public class ExpertsItem {

	private int uid;// 专家id
	private String name;// 名称
	private String grade;// 职级
	private String headPath;// 头像路径
	private int certifiStatus;// 认证状态
	private int type;// 专家类型
	private String company;// 所在单位
	private String indtroduction;// 简介
	/**
	 * Check both prices for -1 before showing them; for example, text_fee -1 with phone_fee 50.0
	 * means only phone consultation is offered.
	 */
	private float text_fee;// 图文咨询价格，-1 表示未开通
	private float phone_fee;// 电话咨询价格，-1 表示未开通

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public void setCertifiStatus(int certifiStatus) {
		this.certifiStatus = certifiStatus;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getIndtroduction() {
		return indtroduction;
	}

	public void setIndtroduction(String indtroduction) {
		this.indtroduction = indtroduction;
	}

	public float getText_fee() {
		return text_fee;
	}

	public void setText_fee(float text_fee) {
		this.text_fee = text_fee;
	}

	public float getPhone_fee() {
		return phone_fee;
	}

	public void setPhone_fee(float phone_fee) {
		this.phone_fee = phone_fee;
	}

	/**
	 * Prints every field, so it logs the values that have no getter too.
	 */
	@Override
	public String toString() {
		return "ExpertsItem [uid=" + uid + ", name=" + name + ", grade="
				+ grade + ", headPath=" + headPath + ", certifiStatus="
				+ certifiStatus + ", type=" + type + ", company=" + company
				+ ", indtroduction=" + indtroduction + ", text_fee="
				+ text_fee + ", phone_fee=" + phone_fee + "]";
	}
}
