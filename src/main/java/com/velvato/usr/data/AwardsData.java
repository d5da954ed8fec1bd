/*
 * Serializable holder for one award entry: title, time and description strings plus a list of
 * medal image URLs, filled through either constructor or the setters.
 */
package com.velvato.usr.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AwardsData implements Serializable {

	private String aTitle;
	private String aTime;
	private String aDescription;
	private ArrayList<String> aUrl;// 奖牌的url

	/**
	 * Leaves every field null until the setters are called.
	 */
	public AwardsData() {
		super();
	}

	public AwardsData(String aTitle, String aTime, String aDescription,
			ArrayList<String> aUrl) {
		super();
		this.aTitle = aTitle;
		this.aTime = aTime;
		this.aDescription = aDescription;
		// The list is stored by reference, so later changes by the caller show through getaUrl.
		this.aUrl = aUrl;
	}

	public String getaTitle() {
		return aTitle;
	}

	public void setaTitle(String aTitle) {
		this.aTitle = aTitle;
	}

	public String getaTime() {
		return aTime;
	}

	public void setaTime(String aTime) {
		this.aTime = aTime;
	}

	public String getaDescription() {
		return aDescription;
	}

	public void setaDescription(String aDescription) {
		this.aDescription = aDescription;
	}

	public ArrayList<String> getaUrl() {
		return aUrl;
	}

	public void setaUrl(ArrayList<String> aUrl) {
		this.aUrl = aUrl;
	}

	@Override
	public String toString() {
		return "AwardsData [aTitle=" + aTitle + ", aTime=" + aTime
				+ ", aDescription=" + aDescription + ", aUrl=" + aUrl + "]";
	}

}
