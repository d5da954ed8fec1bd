/*
 * Holds one record of strings, an int, a float and five JSON arrays, set all at once by the single
 * constructor and read through getters.
 */
package com.velvato.usr.data;

import org.json.JSONArray;

public class Tenderder {

	private String tt; // 标题
	private String d; //简介
	private int g; //报名截至时间
	private String tn; // 标编
	
	private float i; // 保标金	
	private JSONArray tl; //标段
	private JSONArray t; // 资格
	private JSONArray al; // 投标文件
	private JSONArray bl; // 招标文件
	
	private JSONArray il; // 现场招投标公告
	

	/**
	 * The JSONArray arguments are stored as given, not copied, so later changes made through them
	 * appear through the getters.
	 */
	public Tenderder(String tt, String d, int g, String tn, float i,
			JSONArray tl, JSONArray t, JSONArray al, JSONArray bl, JSONArray il) {
		super();
		this.tt = tt;
		this.d = d;
		this.g = g;
		this.tn = tn;
		this.i = i;
		this.tl = tl;
		this.t = t;
		this.al = al;
		this.bl = bl;
		this.il = il;
	}



	public String getTt() {
		return tt;
	}

	public void setTt(String tt) {
		this.tt = tt;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public int getG() {
		return g;
	}

	public void setG(int g) {
		this.g = g;
	}

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}

	public float getI() {
		return i;
	}

	/**
	 * Accepts an int, which Java widens to the float field, so fractional values cannot be set
	 * through it.
	 */
	public void setI(int i) {
		this.i = i;
	}

	public JSONArray getTl() {
		return tl;
	}

	public void setTl(JSONArray tl) {
		this.tl = tl;
	}

	public JSONArray getT() {
		return t;
	}

	public void setT(JSONArray t) {
		this.t = t;
	}

	public JSONArray getAl() {
		return al;
	}

	public void setAl(JSONArray al) {
		this.al = al;
	}

	public JSONArray getBl() {
		return bl;
	}

	public void setBl(JSONArray bl) {
		this.bl = bl;
	}

	public JSONArray getIl() {
		return il;
	}

	public void setIl(JSONArray il) {
		this.il = il;
	}

	@Override
	public String toString() {
		// Each JSONArray is printed with its own toString, and a null one prints as null.
		return "Tenderder [tt=" + tt + ", d=" + d + ", g=" + g + ", tn=" + tn
				+ ", i=" + i + ", tl=" + tl + ", t=" + t + ", al=" + al
				+ ", bl=" + bl + ", il=" + il + "]";
	}

	
	

}
