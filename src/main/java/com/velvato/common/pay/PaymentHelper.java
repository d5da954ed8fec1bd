/*
 * Runs a whole payment. pay validates the input, askPayPassword collects the balance password, and
 * submitTrade posts the trade to the server. onTradeCreated reads the answer and either finishes
 * or hands over to payByAlipay or payByWx; confirmTrade asks the server for the final state after
 * the SDK returns. Every refusal goes through fail, which shows a toast and calls onFailure. The
 * singleton holds the one WeChat receiver awaited at a time, plus a main-thread Handler that
 * brings the Alipay result back from its worker thread.
 */
package com.velvato.common.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velvato.common.R;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.pwd.PaymentCustomDialog;

import java.math.BigDecimal;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付
 * 
 * 一次支付：先向服务器下单（交易接口），再按支付方式付款：
 * <ul>
 * <li>余额支付（0）：本地先比较余额和金额，不够就拒绝；金额大于0时输入支付密码。服务器在下单时直接从余额扣款，
 * 返回交易状态0（成功）才算支付成功。</li>
 * <li>支付宝支付（1）：服务器返回订单串，交给支付宝SDK付款；SDK返回已付款后，再向服务器查询交易状态，
 * 状态0才算支付成功。</li>
 * <li>微信支付（2）：服务器返回预支付单，交给微信SDK付款；SDK返回已付款后同样向服务器查询交易状态。</li>
 * </ul>
 * 没有余额、SDK未付款（取消或失败）、服务器拒绝时都回调 onFailure，不会回调 onSuccess。所有回调都在主线程。
 */
public class PaymentHelper {

	private static final String TAG = "PaymentHelper";

	/** 支付方式：余额 */
	public static final int PAY_MODEL_BALANCE = 0;
	/** 支付方式：支付宝 */
	public static final int PAY_MODEL_ALIPAY = 1;
	/** 支付方式：微信 */
	public static final int PAY_MODEL_WXPAY = 2;

	/** 交易类型：账户充值 */
	public static final int TRADE_TYPE_RECHARGE = 88;

	/** 交易状态：成功（已支付） */
	public static final int TRADE_STATUS_SUCCESS = 0;
	/** 交易状态：处理中（等待付款或到账） */
	public static final int TRADE_STATUS_PROCESSING = 1;

	/** 本地结果码：参数不全 */
	public static final int RESULT_INVALID_PARAMETER = -1;
	/** 本地结果码：没有选择支付方式，或该交易不能用所选方式支付 */
	public static final int RESULT_NO_PAY_MODEL = -2;
	/** 本地结果码：金额不正确 */
	public static final int RESULT_INVALID_FEE = -3;
	/** 本地结果码：用户取消（取消输入支付密码，或在第三方支付中取消） */
	public static final int RESULT_CANCELED = -4;
	/** 本地结果码：第三方支付失败，或服务器返回的交易状态为失败 */
	public static final int RESULT_PAY_FAILED = -5;
	/** 本地结果码：第三方支付已付款，服务器尚未确认 */
	public static final int RESULT_NOT_CONFIRMED = -6;
	/** 本地结果码：未登录 */
	public static final int RESULT_NOT_LOGINED = -7;

	/** 支付宝SDK结果：已付款 */
	private static final String ALI_STATUS_PAID = "9000";
	/** 支付宝SDK结果：处理中（结果以服务器为准） */
	private static final String ALI_STATUS_PROCESSING = "8000";
	/** 支付宝SDK结果：结果未知（结果以服务器为准） */
	private static final String ALI_STATUS_UNKNOWN = "6004";
	/** 支付宝SDK结果：用户取消 */
	private static final String ALI_STATUS_CANCELED = "6001";

	/**
	 * Created lazily under the class lock. Because there is only one instance, a second WeChat
	 * payment sees and replaces the first one's receiver.
	 */
	private static PaymentHelper instance;

	/** 正在等待结果的微信支付（同一时间只等一笔） */
	private BroadcastReceiver pendingWxReceiver;
	private Context pendingWxContext;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 余额查询回调
	 */
	public interface onResultCallback {
		/**
		 * @param result
		 *            当前余额（元）
		 */
		void setBalanceBack(float result);
	}

	private PaymentHelper() {
	}

	public static synchronized PaymentHelper getInstance() {
		if (instance == null) {
			instance = new PaymentHelper();
		}
		return instance;
	}

	// ---------------------------------------------------------------- 余额

	/**
	 * 查询当前用户的余额，成功时回调 setBalanceBack；失败时只提示
	 */
	public void getBalance(final Context context, final onResultCallback callback) {
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(context, getBalanceUrl(), new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// b--余额（元）
					float balance = (float) json.optDouble("b", 0.0);
					if (callback != null) {
						callback.setBalanceBack(balance);
					}
				}

				@Override
				public void onFailure(int code, String desc) {
					// Only business errors are toasted here; the callback is not called on any
					// failure.
					ToastUtils.makeText(context, ErrorCode.getErrorCodeDescription(code));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- 支付

	/**
	 * 支付总接口
	 * 
	 * @param activity
	 *            发起支付的界面
	 * @param parameter
	 *            支付参数：交易类型、金额、支付方式（payMod）、当前余额（balance）等
	 * @param callback
	 *            结果回调
	 */
	public void pay(Activity activity, PaymentParameter parameter, PayResultCallback callback) {
		pay(activity, parameter, null, null, callback);
	}

	/**
	 * 支付总接口
	 * 
	 * @param activity
	 *            发起支付的界面
	 * @param parameter
	 *            支付参数：交易类型、金额、支付方式（payMod）、当前余额（balance）等
	 * @param destId
	 *            收款方id（如专家id），可为null
	 * @param destMessage
	 *            给收款方的留言（如送心意的话），可为null
	 * @param callback
	 *            结果回调
	 */
	public void pay(final Activity activity, final PaymentParameter parameter, final String destId,
			final String destMessage, final PayResultCallback callback) {
		// Without a callback there is nobody to tell, so a missing argument is only logged. With a
		// callback, onFailure(RESULT_INVALID_PARAMETER) is called without a toast.
		if (activity == null || parameter == null || callback == null) {
			LogUtil.e(TAG, "pay: missing activity, parameter or callback");
			if (callback != null) {
				callback.onFailure(RESULT_INVALID_PARAMETER);
			}
			return;
		}
		// Checks run in a fixed order and stop at the first failure: login, then pay model, then
		// fee, then the model-specific rules.
		if (!AppContext.isLogined()) {
			fail(activity, callback, RESULT_NOT_LOGINED, activity.getString(R.string.pay_need_login));
			return;
		}
		final int payMod = parameter.getPayMod();
		if (payMod != PAY_MODEL_BALANCE && payMod != PAY_MODEL_ALIPAY && payMod != PAY_MODEL_WXPAY) {
			fail(activity, callback, RESULT_NO_PAY_MODEL, activity.getString(R.string.pay_choose_model));
			return;
		}
		float fee = parameter.getFee();
		// NaN, infinite and negative fees are rejected here. A fee of 0 passes and is judged per
		// pay model below.
		if (Float.isNaN(fee) || Float.isInfinite(fee) || fee < 0) {
			fail(activity, callback, RESULT_INVALID_FEE, activity.getString(R.string.pay_invalid_fee));
			return;
		}
		// Comparisons use whole cents, so float noise cannot decide them: a fee of 10.00 against a
		// balance of 9.99 gives 1000 > 999 and is refused.
		long feeCents = toCents(fee);
		if (payMod == PAY_MODEL_BALANCE) {
			if (parameter.getTradeType() == TRADE_TYPE_RECHARGE) {
				// 充值不能用余额
				fail(activity, callback, RESULT_NO_PAY_MODEL, activity.getString(R.string.pay_choose_model));
				return;
			}
			if (feeCents > toCents(parameter.getBalance())) {
				fail(activity, callback, ErrorCode.BALANCE_NOT_ENOUGH,
						activity.getString(R.string.pay_balance_not_enough));
				return;
			}
			if (feeCents == 0) {
				// 免费（如优惠码抵扣后为0）：不需要支付密码，是否可以免费由服务器判断
				submitTrade(activity, parameter, destId, destMessage, null, callback);
			} else {
				askPayPassword(activity, parameter, destId, destMessage, callback);
			}
		} else {
			if (feeCents <= 0) {
				// 第三方支付不能支付0元
				fail(activity, callback, RESULT_INVALID_FEE, activity.getString(R.string.pay_invalid_fee));
				return;
			}
			submitTrade(activity, parameter, destId, destMessage, null, callback);
		}
	}

	/**
	 * 余额支付：输入支付密码后下单；取消输入时回调 onFailure(RESULT_CANCELED)
	 */
	private void askPayPassword(final Activity activity, final PaymentParameter parameter,
			final String destId, final String destMessage, final PayResultCallback callback) {
		// Set in onOK before the trade is submitted, so a dismiss after OK is not taken as a
		// cancel. A dismiss without OK reports RESULT_CANCELED.
		final boolean[] entered = new boolean[] { false };
		PaymentCustomDialog dialog = new PaymentCustomDialog(activity, R.style.mydialogstyle,
				R.layout.pay_pwd_custom_dialog);
		dialog.setListener(new PaymentCustomDialog.InputDialogListener() {

			@Override
			public void onOK(String text) {
				entered[0] = true;
				submitTrade(activity, parameter, destId, destMessage, text, callback);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				if (!entered[0]) {
					callback.onFailure(RESULT_CANCELED);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 向服务器下单。余额支付时服务器直接扣款；第三方支付时服务器返回付款所需的订单信息。
	 * 
	 * @param payPwd
	 *            支付密码明文（只发送其摘要），不需要时为null
	 */
	private void submitTrade(final Activity activity, final PaymentParameter parameter,
			String destId, String destMessage, String payPwd, final PayResultCallback callback) {
		final int payMod = parameter.getPayMod();
		JSONObject json = new JSONObject();
		try {
			json.put("t", parameter.getTradeType());
			json.put("dt", parameter.getDestinationType());
			if (!TextUtils.isEmpty(destId)) {
				json.put("di", destId);
			}
			if (!TextUtils.isEmpty(destMessage)) {
				json.put("dm", destMessage);
			}
			// The fee is sent rounded half-up to two decimals from its float text: 9.999f becomes
			// 10.0 and 12.345f becomes 12.35.
			json.put("f", new BigDecimal(Float.toString(parameter.getFee())).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue());
			json.put("pm", payMod);
			json.put("du", parameter.getDuration());
			json.put("st", parameter.getServiceType());
			putIfNotEmpty(json, "sn", parameter.getServiceName());
			putIfNotEmpty(json, "td", parameter.getDescription());
			putIfNotEmpty(json, "dc", parameter.getDiscountCode());
			putIfNotEmpty(json, "mi", parameter.getMsgID());
			putIfNotEmpty(json, "gi", parameter.getChatGroupId());
			json.put("is", new JSONArray(parameter.getIncudeServiceArr()));
			// Only balance payments with a non-zero fee reach here with a password; otherwise "p"
			// is left out.
			if (payPwd != null) {
				json.put("p", encripher(payPwd));
			}
		} catch (Exception e) {
			// Any error while building the body stops the payment with RESULT_INVALID_PARAMETER
			// before a request is sent, and without a toast.
			e.printStackTrace();
			callback.onFailure(RESULT_INVALID_PARAMETER);
			return;
		}
		LogUtil.v(TAG, "trade t=" + parameter.getTradeType() + " pm=" + payMod);
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.post(activity, getTradeUrl(), json, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					onTradeCreated(activity, payMod, response, callback);
				}

				@Override
				public void onFailure(int code, String desc) {
					// A missing pay password is reported through onNeedSetPayPassword instead of
					// onFailure, so the caller can send the user to set one.
					if (code == ErrorCode.PAY_PWD_NOT_SET) {
						ToastUtils.makeText(activity, activity.getString(R.string.pay_need_pay_pwd));
						callback.onNeedSetPayPassword();
					} else {
						fail(activity, callback, code, ErrorCode.getErrorCodeDescription(code));
					}
				}

				@Override
				public void onFailure() {
					// 网络错误，GStoneHttpClient 已提示
					callback.onFailure(ErrorCode.NETWORK_ERROR);
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(ErrorCode.NETWORK_ERROR);
		}
	}

	/**
	 * 下单成功：余额支付看服务器返回的状态；第三方支付开始付款
	 */
	private void onTradeCreated(Activity activity, int payMod, JSONObject response,
			PayResultCallback callback) {
		// tn--交易流水号 s--交易状态
		String tradeNum = response.optString("tn", "");
		// A missing "s" reads as -1, which no branch below accepts as paid or in progress.
		int status = response.optInt("s", -1);
		// Without a trade number nothing can be confirmed later, so even a success status is
		// refused.
		if (TextUtils.isEmpty(tradeNum)) {
			fail(activity, callback, RESULT_PAY_FAILED, activity.getString(R.string.pay_failed));
			return;
		}
		if (status == TRADE_STATUS_SUCCESS) {
			// 服务器已确认支付（余额已扣款）
			callback.onSuccess(tradeNum);
			return;
		}
		// A balance payment needs status 0, while a third-party payment needs status 1 to start
		// paying. Alipay with s=1 goes on to payByAlipay, while s=2 fails on any model.
		if (payMod == PAY_MODEL_BALANCE) {
			// 余额支付下单后必须是已支付
			fail(activity, callback, RESULT_PAY_FAILED, activity.getString(R.string.pay_failed));
		} else if (status != TRADE_STATUS_PROCESSING) {
			fail(activity, callback, RESULT_PAY_FAILED, activity.getString(R.string.pay_failed));
		} else if (payMod == PAY_MODEL_ALIPAY) {
			payByAlipay(activity, tradeNum, response.optString("oi", ""), callback);
		} else {
			payByWx(activity, tradeNum, response, callback);
		}
	}

	/**
	 * 支付宝付款：SDK在后台线程运行，结果回到主线程
	 * 
	 * @param orderInfo
	 *            服务器签好的订单串
	 */
	private void payByAlipay(final Activity activity, final String tradeNum, final String orderInfo,
			final PayResultCallback callback) {
		if (TextUtils.isEmpty(orderInfo)) {
			fail(activity, callback, RESULT_PAY_FAILED, activity.getString(R.string.pay_failed));
			return;
		}
		// PayTask.pay blocks until the user finishes in the Alipay screens, so it runs on its own
		// thread. The result is posted back through mainHandler so that callbacks stay on the main
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result;
				try {
					result = new PayTask(activity).pay(orderInfo, true);
				} catch (Exception e) {
					e.printStackTrace();
					// A thrown SDK error becomes a null result. getResultStatus turns that into
					// "", and the branches below turn it into RESULT_PAY_FAILED.
					result = null;
				}
				final String status = getResultStatus(result);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						LogUtil.v(TAG, "alipay result " + status + " tn=" + tradeNum);
						// Paid, processing and unknown all defer to the server, so the SDK result
						// alone never counts as payment.
						if (ALI_STATUS_PAID.equals(status) || ALI_STATUS_PROCESSING.equals(status)
								|| ALI_STATUS_UNKNOWN.equals(status)) {
							// 以服务器的交易状态为准
							confirmTrade(activity, tradeNum, callback);
						} else if (ALI_STATUS_CANCELED.equals(status)) {
							fail(activity, callback, RESULT_CANCELED, activity.getString(R.string.pay_canceled));
						} else {
							fail(activity, callback, RESULT_PAY_FAILED, activity.getString(R.string.pay_failed));
						}
					}
				});
			}
		}, "alipay").start();
	}

	/**
	 * 微信付款：结果由SDK以广播送回，交给 IWXAPI.handleIntent
	 */
	private void payByWx(final Activity activity, final String tradeNum, JSONObject response,
			final PayResultCallback callback) {
		// ai--appId pa--商户号 pi--预支付单号 nc--随机串 ts--时间戳 pk--扩展字段 sg--签名
		String appId = response.optString("ai", "");
		final PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = response.optString("pa", "");
		req.prepayId = response.optString("pi", "");
		req.nonceStr = response.optString("nc", "");
		req.timeStamp = response.optString("ts", "");
		req.packageValue = response.optString("pk", "");
		req.sign = response.optString("sg", "");
		// The trade number rides along as extData; the response is matched by prepayId below.
		req.extData = tradeNum;
		if (!req.checkArgs()) {
			fail(activity, callback, RESULT_PAY_FAILED, activity.getString(R.string.pay_failed));
			return;
		}
		final IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		api.registerApp(appId);

		// Drops the receiver of any earlier WeChat payment still waiting; that payment then gets
		// no result through this helper.
		unregisterWxReceiver();
		// The application context outlives the activity, so the result is still received if the
		// activity is destroyed while WeChat is in front.
		final Context appContext = activity.getApplicationContext();
		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final BroadcastReceiver self = this;
				api.handleIntent(intent, new IWXAPIEventHandler() {

					@Override
					public void onReq(BaseReq baseReq) {
					}

					@Override
					public void onResp(BaseResp resp) {
						// The broadcast action is shared, so results of other commands or of
						// another prepay id are ignored and the receiver stays registered.
						if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX || !(resp instanceof PayResp)
								|| !req.prepayId.equals(((PayResp) resp).prepayId)) {
							// 不是这笔支付的结果
							return;
						}
						// Unregisters only if this receiver is still the pending one, so a late
						// answer cannot remove the receiver of a newer payment.
						if (pendingWxReceiver == self) {
							unregisterWxReceiver();
						}
						LogUtil.v(TAG, "wxpay result " + resp.errCode + " tn=" + tradeNum);
						if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
							confirmTrade(activity, tradeNum, callback);
						} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
							fail(activity, callback, RESULT_CANCELED, activity.getString(R.string.pay_canceled));
						} else {
							fail(activity, callback, RESULT_PAY_FAILED, activity.getString(R.string.pay_failed));
						}
					}
				});
			}
		};
		IntentFilter filter = new IntentFilter(ConstantsAPI.ACTION_STANDIN_RESP);
		// Android 13 (API 33) added the flags argument; there the receiver is registered as not
		// exported.
		if (Build.VERSION.SDK_INT >= 33) {
			appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(receiver, filter);
		}
		// Recorded after registration so that unregisterWxReceiver can undo it, including right
		// below when sendReq fails.
		pendingWxReceiver = receiver;
		pendingWxContext = appContext;
		// A false return means the request was not handed over, so the receiver is removed at once
		// and the payment fails.
		if (!api.sendReq(req)) {
			unregisterWxReceiver();
			fail(activity, callback, RESULT_PAY_FAILED, activity.getString(R.string.pay_wx_unavailable));
		}
	}

	private void unregisterWxReceiver() {
		if (pendingWxReceiver != null && pendingWxContext != null) {
			try {
				// Unregistering a receiver that is not registered throws. That is only logged, and
				// the fields are cleared either way.
				pendingWxContext.unregisterReceiver(pendingWxReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		pendingWxReceiver = null;
		pendingWxContext = null;
	}

	/**
	 * 第三方支付返回后，向服务器查询交易状态：0为已支付，1为处理中，其他为失败
	 */
	private void confirmTrade(final Activity activity, final String tradeNum,
			final PayResultCallback callback) {
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(activity, Config.getTraeDetailUrl(tradeNum), new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// s--交易状态
					int status = json.optInt("s", -1);
					if (status == TRADE_STATUS_SUCCESS) {
						callback.onSuccess(tradeNum);
					} else if (status == TRADE_STATUS_PROCESSING) {
						ToastUtils.makeText(activity, activity.getString(R.string.pay_confirming));
						callback.onPayConfirming(tradeNum);
					} else {
						fail(activity, callback, RESULT_PAY_FAILED, activity.getString(R.string.pay_failed));
					}
				}

				@Override
				public void onFailure(int code, String desc) {
					// When the state cannot be read, the money may still have been paid, so every
					// query failure reports onPayConfirming rather than a failure. A network
					// failure shows no toast from here.
					ToastUtils.makeText(activity, activity.getString(R.string.pay_confirming));
					callback.onPayConfirming(tradeNum);
				}

				@Override
				public void onFailure() {
					callback.onPayConfirming(tradeNum);
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onPayConfirming(tradeNum);
		}
	}

	// ---------------------------------------------------------------- 工具

	private static void fail(Context context, PayResultCallback callback, int code, String message) {
		// All local and server refusals go through here, so each onFailure from fail comes with a
		// toast; the direct onFailure calls elsewhere show none.
		ToastUtils.makeText(context, message);
		callback.onFailure(code);
	}

	private static void putIfNotEmpty(JSONObject json, String key, String value) throws Exception {
		if (!TextUtils.isEmpty(value)) {
			json.put(key, value);
		}
	}

	/** 金额（元）换成分，按float的十进制写法四舍五入 */
	private static long toCents(float yuan) {
		// A NaN or infinite balance thus counts as 0 cents, and any positive fee exceeds it.
		if (Float.isNaN(yuan) || Float.isInfinite(yuan)) {
			return 0;
		}
		// Going through Float.toString rounds the decimal text, not the binary value: 12.345f
		// gives "12.345", which is 1234.5 cents, rounded half-up to 1235.
		return new BigDecimal(Float.toString(yuan)).movePointRight(2)
				.setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
	}

	/** 支付宝SDK结果串 "resultStatus={9000};memo={...};result={...}" 中的 resultStatus */
	static String getResultStatus(String result) {
		if (result == null) {
			return "";
		}
		// For example, "resultStatus={6001};memo={}" gives "6001". A missing key or closing brace
		// gives "", which matches no status constant and counts as failure.
		String key = "resultStatus={";
		int start = result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		int end = result.indexOf('}', start);
		if (end < 0) {
			return "";
		}
		return result.substring(start, end);
	}

	/**
	 * 支付密码摘要（与登录密码的加密方式相同：UTF-8的SHA-256，64位小写十六进制），服务器只收到这个值
	 */
	private static String encripher(String pwd) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// A null password is hashed as an empty string. Each byte is written as two hex
			// digits, so a byte giving the single digit a is padded to 0a.
			byte[] bytes = md.digest((pwd == null ? "" : pwd).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				String h = Integer.toHexString(bytes[i] & 0xff);
				if (h.length() == 1) {
					sb.append('0');
				}
				sb.append(h);
			}
			return sb.toString();
		} catch (Exception e) {
			// SHA-256 and UTF-8 are always present on the platform, so a failure here is thrown
			// unchecked instead of being passed to the callback.
			throw new IllegalStateException(e);
		}
	}

	/** 查询余额 */
	private static String getBalanceUrl() {
		// Both URLs are built as host/env/name.do?v=version from Config.HOST, the current
		// environment name and Config.VERSION.
		return String.format("%1$s/%2$s/Balance.do?v=%3$s", Config.HOST,
				AppContext.getEnvTypeName(), Config.VERSION);
	}

	/** 下单（交易） */
	private static String getTradeUrl() {
		return String.format("%1$s/%2$s/Trade.do?v=%3$s", Config.HOST,
				AppContext.getEnvTypeName(), Config.VERSION);
	}
}
