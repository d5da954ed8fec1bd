/*
 * Mutable record of one transaction, with a getter and setter per field.
 */
package com.velvato.usr.data;

/**
 * 交易记录中的一笔交易。
 */
public class TradeHistoryData {

	private String trade_No;// 交易号
	private int type;// 交易类型
	/**
	 * fee and remain are doubles, so amounts can carry binary rounding error; for example, 0.1 +
	 * 0.2 gives 0.30000000000000004, so format to two decimals for display.
	 */
	private double fee;// 金额
	private int fee_type;// 收支类型：1 收入，其余为支出
	private double remain;// 交易后余额
	private long timestamp;// 交易时间（毫秒）
	private int status;// 交易状态

	public String getTrade_No() {
		return trade_No;
	}

	public void setTrade_No(String trade_No) {
		this.trade_No = trade_No;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public int getFee_type() {
		return fee_type;
	}

	public void setFee_type(int fee_type) {
		this.fee_type = fee_type;
	}

	public double getRemain() {
		return remain;
	}

	public void setRemain(double remain) {
		this.remain = remain;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
