/*
 * Holds the logged-in user's fields and round-trips them through a JSON string. toString writes
 * every field under its own key and loadFromString reads the same keys back, so both methods must
 * list the same keys with the same spelling. Missing keys load as 0, false or null instead of
 * failing. getUri and getUserTypeName defer to AppContext for the prefix and the type label.
 */
package com.velvato.common.context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录用户，以JSON串保存在配置中
 */
public class AppUser {

	private int uid;
	private String mid;
	private String token;
	private String name;
	private String pn;
	private int userType;
	private int payPwd;
	private int authStatus;
	private boolean havePrivateLawyerService;
	private boolean authPersonalService;
	private boolean authCompanyService;

	/**
	 * 从JSON串读取用户信息，串为空或格式不正确时保持未登录状态
	 * @param json 用户JSON串
	 */
	public void loadFromString(String json) {
		// Empty input returns before parsing and leaves every field as it was; a fresh object
		// stays at its logged-out defaults.
		if (json == null || json.length() == 0) {
			return;
		}
		try {
			// Only text that is not a JSON object throws, and it throws here before any field is
			// assigned, so the catch leaves all fields unchanged.
			JSONObject obj = new JSONObject(json);
			// The opt readers don't throw for absent keys. Numbers fall back to 0 and booleans to
			// false.
			uid = obj.optInt("uid");
			mid = obj.optString("mid", null);
			token = obj.optString("token", null);
			name = obj.optString("name", null);
			pn = obj.optString("pn", null);
			userType = obj.optInt("userType");
			payPwd = obj.optInt("payPwd");
			authStatus = obj.optInt("authStatus");
			havePrivateLawyerService = obj.optBoolean("havePrivateLawyerService");
			authPersonalService = obj.optBoolean("authPersonalService");
			authCompanyService = obj.optBoolean("authCompanyService");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("uid", uid);
			// org.json's put removes the key when the value is null, so null strings are left out
			// of the output and load back as null.
			obj.put("mid", mid);
			obj.put("token", token);
			obj.put("name", name);
			obj.put("pn", pn);
			obj.put("userType", userType);
			obj.put("payPwd", payPwd);
			obj.put("authStatus", authStatus);
			obj.put("havePrivateLawyerService", havePrivateLawyerService);
			obj.put("authPersonalService", authPersonalService);
			obj.put("authCompanyService", authCompanyService);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * @return 用户标识，如 u12
	 */
	public String getUri() {
		// The prefix is joined directly to uid with no separator. uid 0, as on an object that was
		// never loaded, still produces a value.
		return AppContext.getEnvTypeSName() + uid;
	}

	public String getUserTypeName() {
		return AppContext.getUserTypeName(userType);
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	/**
	 * userType has no setter; it changes only through loadFromString.
	 */
	public int getUserType() {
		return userType;
	}

	public int getPayPwd() {
		return payPwd;
	}

	public void setPayPwd(int payPwd) {
		this.payPwd = payPwd;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}

	public boolean isHavePrivateLawyerService() {
		return havePrivateLawyerService;
	}

	public void setHavePrivateLawyerService(boolean havePrivateLawyerService) {
		this.havePrivateLawyerService = havePrivateLawyerService;
	}

	public boolean isAuthPersonalService() {
		return authPersonalService;
	}

	public boolean isAuthCompanyService() {
		return authCompanyService;
	}

	public void setAuthPersonalService(boolean authPersonalService) {
		this.authPersonalService = authPersonalService;
	}

	public void setAuthCompanyService(boolean authCompanyService) {
		this.authCompanyService = authCompanyService;
	}
}
