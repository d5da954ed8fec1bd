/*
 * Mutable coupon record, filled through setters and read back through getters, with no logic of
 * its own.
 */
package com.velvato.usr.data;

import java.io.Serializable;

/**
 * 优惠卡 / 代金券。以 ArrayList 经 Intent 的 "cashCouponList" 传递，所以可序列化。
 */
public class CashCoupon implements Serializable {

	/**
	 * A fixed serialVersionUID means adding or removing fields does not on its own make a
	 * serialized copy unreadable; changing a field's type still can.
	 */
	private static final long serialVersionUID = 1L;

	private String coupon_id;// 券id
	private int type;// 类型：1 优惠卡，2 代金券
	private int cost;// 金额
	private int is_active;// 是否已激活
	private int one_time;// 优惠卡每次折抵的上限（元）
	private String source_uri;// 发券专家的uri
	/**
	 * endTime is in milliseconds, so compare it with System.currentTimeMillis() and not with a
	 * count of seconds.
	 */
	private long endTime;// 截止时间（毫秒）

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public int getIs_active() {
		return is_active;
	}

	public void setIs_active(int is_active) {
		this.is_active = is_active;
	}

	public int getOne_time() {
		return one_time;
	}

	public void setOne_time(int one_time) {
		this.one_time = one_time;
	}

	public String getSource_uri() {
		return source_uri;
	}

	public void setSource_uri(String source_uri) {
		this.source_uri = source_uri;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
