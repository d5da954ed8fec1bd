/*
 * Part of the stand-in backend (see StandInServer): accounts. Verification codes (and the text
 * messages that carry them, which the phone network would deliver), registration, login with the
 * MAC header the app signs (GStoneAuthProvider), and the signed-in user of every later request.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

final class Accounts {

	/** Codes as com.velvato.common.config.ErrorCode names them. */
	static final int OK = 1000, PARAM_ERROR = 1001, USER_NOT_EXIST = 1002, VERIFY_CODE_ERROR = 1003,
			PHONE_REGISTERED = 1004, ACCOUNT_OR_PWD_ERROR = 1005, ORIGINAL_PWD_ERROR = 1006, AUTH_FAILED = 1007;

	static final class User {
		int uid;
		String pn;
		String pwd;
		String token;
		String mid;
		String name = "";
		int payPwd;
		String payPwdHash;
	}

	private static final Pattern MAC = Pattern.compile(
			"MAC id=\"([^\"]*)\",ts=\"([^\"]*)\",nonce=\"([^\"]*)\",mac=\"([^\"]*)\"");
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<Integer, User> BY_UID = new HashMap<Integer, User>();
	private static final Map<String, User> BY_PN = new HashMap<String, User>();
	private static final Map<String, String> CODES = new HashMap<String, String>();
	private static final Map<String, List<String>> SMS = new HashMap<String, List<String>>();
	private static int nextUid = 100;

	private Accounts() {
	}

	static void register() {
		StandInServer.route("/comm/Verify.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				String pn = req.param("pn");
				if (pn == null || pn.length() == 0) {
					return result(PARAM_ERROR);
				}
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				synchronized (Accounts.class) {
					CODES.put(pn, code);
					List<String> inbox = SMS.get(pn);
					if (inbox == null) {
						inbox = new ArrayList<String>();
						SMS.put(pn, inbox);
					}
					inbox.add("您的验证码是" + code + "，请勿告诉他人。");
				}
				return result(OK);
			}
		});
		StandInServer.route("/usr/Reg.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				JSONObject in = req.json();
				String pn = in.optString("pn");
				String pwd = in.optString("pwd");
				synchronized (Accounts.class) {
					if (pn.length() == 0 || pwd.length() == 0) {
						return result(PARAM_ERROR);
					}
					if (BY_PN.containsKey(pn)) {
						return result(PHONE_REGISTERED);
					}
					String code = CODES.get(pn);
					if (code == null || !code.equals(in.optString("vc"))) {
						return result(VERIFY_CODE_ERROR);
					}
					CODES.remove(pn);
					User user = new User();
					user.uid = nextUid++;
					user.pn = pn;
					user.pwd = pwd;
					user.mid = "u" + user.uid;
					BY_UID.put(user.uid, user);
					BY_PN.put(pn, user);
				}
				return result(OK);
			}
		});
		StandInServer.route("/usr/Login.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				Matcher m = req.authorization == null ? null : MAC.matcher(req.authorization);
				if (m == null || !m.matches()) {
					return result(AUTH_FAILED);
				}
				User user;
				synchronized (Accounts.class) {
					user = BY_PN.get(m.group(1));
				}
				if (user == null) {
					return result(USER_NOT_EXIST);
				}
				if (!signed(req, m, user.pwd)) {
					return result(ACCOUNT_OR_PWD_ERROR);
				}
				synchronized (Accounts.class) {
					// a new token each login: earlier sessions stop signing correctly
					user.token = UUID.randomUUID().toString().replace("-", "");
				}
				// the app logs in to chat with its mid and the MD5 of this token
				ChatService.registerUser(user.mid, md5(user.token));
				JSONObject u = new JSONObject();
				u.put("uid", user.uid);
				u.put("p", user.payPwd);
				u.put("k", user.token);
				u.put("ja", user.mid);
				u.put("n", user.name);
				return StandInServer.Response.json(new JSONObject().put("c", OK).put("u", u));
			}
		});
		// t=1 login password, t=2 payment password; proven by a verification code (vc) or by the
		// old password (op)
		StandInServer.route("/usr/Pwd.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				JSONObject in = req.json();
				int t = in.optInt("t");
				String pwd = in.optString("pwd");
				User user = user(req);
				synchronized (Accounts.class) {
					if (user == null) {
						user = BY_PN.get(in.optString("pn"));
					}
					if (user == null) {
						return result(USER_NOT_EXIST);
					}
					if ((t != 1 && t != 2) || pwd.length() == 0) {
						return result(PARAM_ERROR);
					}
					if (in.has("vc")) {
						String code = CODES.get(user.pn);
						if (code == null || !code.equals(in.optString("vc"))) {
							return result(VERIFY_CODE_ERROR);
						}
						CODES.remove(user.pn);
					} else if (!in.optString("op").equals(t == 1 ? user.pwd : user.payPwdHash)) {
						return result(ORIGINAL_PWD_ERROR);
					}
					if (t == 1) {
						user.pwd = pwd;
					} else {
						user.payPwdHash = pwd;
						user.payPwd = 1;
					}
				}
				return result(OK);
			}
		});
		// binds the signed-in user to a new number, proven by the code texted to it
		StandInServer.route("/usr/BindMobile.do", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				JSONObject in = req.json();
				String pn = in.optString("pn");
				User user = user(req);
				synchronized (Accounts.class) {
					if (user == null) {
						return result(AUTH_FAILED);
					}
					String code = CODES.get(pn);
					if (code == null || !code.equals(in.optString("vc"))) {
						return result(VERIFY_CODE_ERROR);
					}
					if (BY_PN.containsKey(pn)) {
						return result(PHONE_REGISTERED);
					}
					CODES.remove(pn);
					BY_PN.remove(user.pn);
					user.pn = pn;
					BY_PN.put(pn, user);
				}
				return result(OK);
			}
		});
		// The phone network: the text messages sent to a number, for the device's inbox.
		StandInServer.route("/standin/sms", new StandInServer.Endpoint() {
			@Override
			public StandInServer.Response handle(StandInServer.Request req) throws Exception {
				List<String> inbox;
				synchronized (Accounts.class) {
					inbox = SMS.get(req.param("pn"));
					inbox = inbox == null ? new ArrayList<String>() : new ArrayList<String>(inbox);
				}
				return StandInServer.Response.json(new JSONObject().put("c", OK).put("s", new org.json.JSONArray(inbox)));
			}
		});
	}

	/** The user with this chat id ("u" and the uid), or null. */
	static User byMid(String mid) {
		synchronized (Accounts.class) {
			for (User user : BY_UID.values()) {
				if (user.mid.equals(mid)) {
					return user;
				}
			}
		}
		return null;
	}

	/** The user registered with this phone number, or null. */
	static User byPhone(String pn) {
		synchronized (Accounts.class) {
			return pn == null ? null : BY_PN.get(pn);
		}
	}

	/** The user whose uid and token signed this request, or null. */
	static User user(StandInServer.Request req) {
		Matcher m = req.authorization == null ? null : MAC.matcher(req.authorization);
		if (m == null || !m.matches()) {
			return null;
		}
		User user;
		synchronized (Accounts.class) {
			try {
				user = BY_UID.get(Integer.valueOf(m.group(1)));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return user != null && user.token != null && signed(req, m, user.token) ? user : null;
	}

	private static boolean signed(StandInServer.Request req, Matcher m, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			String text = m.group(1) + m.group(2) + m.group(3) + req.method + req.host + req.file;
			String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
			return expected.equals(m.group(4));
		} catch (Exception e) {
			return false;
		}
	}

	private static String md5(String text) throws Exception {
		byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	private static final Map<Integer, String> TEXTS = new HashMap<Integer, String>();
	static {
		TEXTS.put(PARAM_ERROR, "参数错误");
		TEXTS.put(USER_NOT_EXIST, "用户不存在");
		TEXTS.put(VERIFY_CODE_ERROR, "验证码错误");
		TEXTS.put(PHONE_REGISTERED, "该手机号已注册");
		TEXTS.put(ACCOUNT_OR_PWD_ERROR, "账号或密码错误");
		TEXTS.put(ORIGINAL_PWD_ERROR, "原密码错误");
		TEXTS.put(AUTH_FAILED, "认证失败");
	}

	/** An answer with its code and, for an error, its text ("d"). */
	static StandInServer.Response result(int code) throws Exception {
		JSONObject answer = new JSONObject().put("c", code);
		if (TEXTS.containsKey(code)) {
			answer.put("d", TEXTS.get(code));
		}
		return StandInServer.Response.json(answer);
	}
}
