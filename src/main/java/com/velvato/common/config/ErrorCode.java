/*
 * Turns both kinds of failure code the app sees into user-facing Chinese text with one switch. The
 * first kind is HTTP statuses, plus 0 for no connection; the second is the service result codes
 * 1000 to 1034 plus 9999. The constants name only the service codes and 0; the HTTP statuses
 * appear as plain literals in the switch. Adding a new server code means adding a constant and a
 * matching case, otherwise it falls to the generic message.
 */
package com.velvato.common.config;

/**
 * 服务器返回码与提示文字
 * 
 * 服务接口在JSON的"c"字段返回结果码，1000表示成功；网络请求失败时回调得到的是HTTP状态码
 * (0表示未连上服务器)。两类码都在这里转成给用户看的中文提示。
 */
public final class ErrorCode {

	/** 未连上服务器（无网络、超时、连接被拒） */
	public static final int NETWORK_ERROR = 0;

	/** 操作成功 */
	public static final int SUCCESS = 1000;
	/** 参数错误 */
	public static final int PARAM_ERROR = 1001;
	/** 用户不存在 */
	public static final int USER_NOT_EXIST = 1002;
	/** 验证码错误 */
	public static final int VERIFY_CODE_ERROR = 1003;
	/** 手机号已注册 */
	public static final int PHONE_REGISTERED = 1004;
	/** 账号或密码错误 */
	public static final int ACCOUNT_OR_PWD_ERROR = 1005;
	/** 原密码错误 */
	public static final int ORIGINAL_PWD_ERROR = 1006;
	/** 认证失败，需要重新登录 */
	public static final int AUTH_FAILED = 1007;
	/** 余额不足 */
	public static final int BALANCE_NOT_ENOUGH = 1008;
	/** 支付密码错误 */
	public static final int PAY_PWD_ERROR = 1009;
	/** 未设置支付密码 */
	public static final int PAY_PWD_NOT_SET = 1010;
	/** 验证码已过期 */
	public static final int VERIFY_CODE_EXPIRED = 1011;
	/** 群组不存在 */
	public static final int GROUP_NOT_EXIST = 1012;
	/** 不是群成员 */
	public static final int NOT_GROUP_MEMBER = 1013;
	/** 已经是好友 */
	public static final int ALREADY_FRIEND = 1014;
	/** 专家不存在 */
	public static final int EXPERT_NOT_EXIST = 1015;
	/** 没有权限（未开通对应服务） */
	public static final int NO_PERMISSION = 1016;
	/** 订单不存在 */
	public static final int ORDER_NOT_EXIST = 1017;
	/** 订单已支付 */
	public static final int ORDER_PAID = 1018;
	/** 文件不存在 */
	public static final int FILE_NOT_EXIST = 1019;
	/** 招标不存在 */
	public static final int TENDER_NOT_EXIST = 1020;
	/** 招标已截止 */
	public static final int TENDER_CLOSED = 1021;
	/** 已投过标 */
	public static final int ALREADY_BID = 1022;
	/** 提现金额超出可用余额 */
	public static final int WITHDRAW_OVER_BALANCE = 1023;
	/** 提现次数已用完 */
	public static final int WITHDRAW_COUNT_OVER = 1024;
	/** 手机号未注册 */
	public static final int PHONE_NOT_REGISTERED = 1025;
	/** 验证码发送太频繁 */
	public static final int VERIFY_CODE_TOO_OFTEN = 1026;
	/** 优惠券不存在 */
	public static final int COUPON_NOT_EXIST = 1027;
	/** 优惠券已过期 */
	public static final int COUPON_EXPIRED = 1028;
	/** 优惠券已使用 */
	public static final int COUPON_USED = 1029;
	/** 服务已过期 */
	public static final int SERVICE_EXPIRED = 1030;
	/** 内容已删除 */
	public static final int CONTENT_DELETED = 1031;
	/** 该手机号已绑定 */
	public static final int PHONE_BOUND = 1032;
	/** 不能添加自己为好友 */
	public static final int ADD_SELF = 1033;
	/** 优惠码不存在 */
	public static final int PROMOTION_CODE_NOT_EXIST = 1034;
	/** 服务器内部错误 */
	public static final int SERVER_ERROR = 9999;

	/**
	 * Private constructor: the class has only static members and is never instantiated.
	 */
	private ErrorCode() {
	}

	/**
	 * 取返回码对应的提示文字
	 * 
	 * @param code
	 *            服务器返回码（"c"字段）或HTTP状态码
	 * @return 中文提示，未知的码返回"操作失败(码)"
	 */
	public static String getErrorCodeDescription(int code) {
		String desc;
		// HTTP statuses (up to 504) and service codes (1000 and above) never share a value, so one
		// switch can serve both. For example, 404 gives the not-found text and 1005 gives the
		// wrong-account-or-password text.
		switch (code) {
		// 0 is not an HTTP status. It stands for no response at all.
		case NETWORK_ERROR:
			desc = "网络连接失败，请检查网络";
			break;
		// 200 maps to a bad-data message rather than success; only 1000 reads as success.
		case 200:
			desc = "服务器返回的数据有误";
			break;
		case 400:
			desc = "请求参数有误";
			break;
		// HTTP 401 and the service code 1007 both tell the user to log in again.
		case 401:
			desc = "登录已失效，请重新登录";
			break;
		case 403:
			desc = "没有访问权限";
			break;
		case 404:
			desc = "请求的内容不存在";
			break;
		case 408:
			desc = "请求超时，请稍后再试";
			break;
		case 500:
			desc = "服务器内部错误";
			break;
		// The gateway and unavailable statuses 502, 503 and 504 share one retry-later message.
		case 502:
		case 503:
		case 504:
			desc = "服务器暂时不可用，请稍后再试";
			break;
		// SUCCESS has text too, so a caller may pass any code without checking it first.
		case SUCCESS:
			desc = "操作成功";
			break;
		case PARAM_ERROR:
			desc = "参数错误";
			break;
		case USER_NOT_EXIST:
			desc = "用户不存在";
			break;
		case VERIFY_CODE_ERROR:
			desc = "验证码错误";
			break;
		case PHONE_REGISTERED:
			desc = "该手机号已注册";
			break;
		case ACCOUNT_OR_PWD_ERROR:
			desc = "账号或密码错误";
			break;
		case ORIGINAL_PWD_ERROR:
			desc = "原密码错误";
			break;
		case AUTH_FAILED:
			desc = "认证失败，请重新登录";
			break;
		case BALANCE_NOT_ENOUGH:
			desc = "余额不足";
			break;
		case PAY_PWD_ERROR:
			desc = "支付密码错误";
			break;
		case PAY_PWD_NOT_SET:
			desc = "您还未设置支付密码";
			break;
		case VERIFY_CODE_EXPIRED:
			desc = "验证码已过期，请重新获取";
			break;
		case GROUP_NOT_EXIST:
			desc = "群组不存在";
			break;
		case NOT_GROUP_MEMBER:
			desc = "您不是该群成员";
			break;
		case ALREADY_FRIEND:
			desc = "对方已经是您的好友";
			break;
		case EXPERT_NOT_EXIST:
			desc = "专家不存在";
			break;
		case NO_PERMISSION:
			desc = "您还未开通该服务";
			break;
		case ORDER_NOT_EXIST:
			desc = "订单不存在";
			break;
		case ORDER_PAID:
			desc = "订单已支付";
			break;
		case FILE_NOT_EXIST:
			desc = "文件不存在";
			break;
		case TENDER_NOT_EXIST:
			desc = "招标任务不存在";
			break;
		case TENDER_CLOSED:
			desc = "招标已截止";
			break;
		case ALREADY_BID:
			desc = "您已投过标";
			break;
		case WITHDRAW_OVER_BALANCE:
			desc = "提现金额超出可用余额";
			break;
		case WITHDRAW_COUNT_OVER:
			desc = "本月提现次数已用完";
			break;
		case PHONE_NOT_REGISTERED:
			desc = "该手机号未注册";
			break;
		case VERIFY_CODE_TOO_OFTEN:
			desc = "验证码发送太频繁，请稍后再试";
			break;
		case COUPON_NOT_EXIST:
			desc = "优惠券不存在";
			break;
		case COUPON_EXPIRED:
			desc = "优惠券已过期";
			break;
		case COUPON_USED:
			desc = "优惠券已使用";
			break;
		case SERVICE_EXPIRED:
			desc = "服务已过期";
			break;
		case CONTENT_DELETED:
			desc = "该内容已删除";
			break;
		case PHONE_BOUND:
			desc = "该手机号已被绑定";
			break;
		case ADD_SELF:
			desc = "不能添加自己为好友";
			break;
		case PROMOTION_CODE_NOT_EXIST:
			desc = "优惠码不存在";
			break;
		// 9999 shows a busy, retry-later message, while HTTP 500 gets the internal-error wording.
		case SERVER_ERROR:
			desc = "服务器繁忙，请稍后再试";
			break;
		// Unknown codes keep their number in the text, e.g. 1200 gives 操作失败(1200), so an unmapped
		// code can still be identified.
		default:
			desc = "操作失败(" + code + ")";
			break;
		}
		return desc;
	}
}
