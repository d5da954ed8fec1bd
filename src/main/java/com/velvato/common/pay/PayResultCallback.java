/*
 * Receives the outcome of PaymentHelper.pay on the main thread through onSuccess, onFailure,
 * onNeedSetPayPassword or onPayConfirming. onPayConfirming falls back to
 * onFailure(RESULT_NOT_CONFIRMED) unless a subclass overrides it to wait for the server.
 */
package com.velvato.common.pay;

/**
 * 支付结果回调（PaymentHelper.pay 的结果，都在主线程回调）
 * 
 * 只有服务器确认交易已支付（余额已扣款，或第三方支付已到账）时才回调 onSuccess；
 * 没有余额、第三方支付未付款（取消或失败）、服务器拒绝时回调 onFailure，提示文字已由 PaymentHelper 显示。
 */
public abstract class PayResultCallback {

	/**
	 * 支付成功，服务器已确认
	 * 
	 * @param tradeNum
	 *            交易流水号
	 */
	public abstract void onSuccess(String tradeNum);

	/**
	 * 支付失败或取消
	 * 
	 * @param resultCode
	 *            服务器返回的错误码（见 ErrorCode），或 PaymentHelper.RESULT_* 中的本地结果码
	 */
	public abstract void onFailure(int resultCode);

	/**
	 * 余额支付时用户还没有设置支付密码，支付没有进行
	 */
	public abstract void onNeedSetPayPassword();

	/**
	 * 第三方支付已付款，但服务器还没有确认到账（稍后可按流水号查询结果）。
	 * 默认按失败处理：回调 onFailure(PaymentHelper.RESULT_NOT_CONFIRMED)，不当作已支付。
	 * 
	 * @param tradeNum
	 *            交易流水号
	 */
	public void onPayConfirming(String tradeNum) {
		onFailure(PaymentHelper.RESULT_NOT_CONFIRMED);
	}
}
