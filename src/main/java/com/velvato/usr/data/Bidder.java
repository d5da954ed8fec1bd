/*
 * Immutable pair of a winning company's name and its win count, set once in the constructor and
 * read through two getters.
 */
package com.velvato.usr.data;

/**
 * 中标排行：一家中标单位及其中标数。
 */
public class Bidder {

	private String companyName;// 单位名称
	private int tenderNum;// 中标个数

	public Bidder(String companyName, int tenderNum) {
		super();
		this.companyName = companyName;
		this.tenderNum = tenderNum;
	}

	public String getCompanyName() {
		return companyName;
	}

	public int getTenderNum() {
		return tenderNum;
	}
}
