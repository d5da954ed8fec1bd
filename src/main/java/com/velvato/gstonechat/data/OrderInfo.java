/*
 * Plain record that ties a chat message id to a payment status and a millisecond time, with an
 * unchecked getter and setter for each field.
 */
package com.velvato.gstonechat.data;

/**
 * 聊天中现金红包的支付记录：消息id、支付状态和记录时间。
 */
public class OrderInfo {

	private String msgId;// 支付对应的消息id
	private int status;// 支付状态，1 为已支付
	private long expiredtime;// 记录时间（毫秒）

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getExpiredtime() {
		return expiredtime;
	}

	public void setExpiredtime(long expiredtime) {
		this.expiredtime = expiredtime;
	}
}
