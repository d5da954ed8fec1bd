/*
 * Immutable record of one received bid: it is filled only through its constructor and has getters
 * but no setters, so a list row can't alter it.
 */
package com.velvato.usr.data;

/**
 * 我收到的投标：一条投标记录。
 */
public class Bid {

	private int bidId;// 投标id
	private int expertId;// 投标人（专家）id
	private String name;// 投标人名称
	private String company;// 投标人公司
	/**
	 * offer and prepay are floats, so an amount like 1999.99 may not be held exactly.
	 */
	private float offer;// 投标总价
	private float prepay;// 打款金额
	private int payType;// 支付状态，1 为已支付

	public Bid(int bidId, int expertId, String name, String company,
			float offer, float prepay, int payType) {
		super();
		this.bidId = bidId;
		this.expertId = expertId;
		this.name = name;
		this.company = company;
		this.offer = offer;
		this.prepay = prepay;
		this.payType = payType;
	}

	public int getBidId() {
		return bidId;
	}

	public int getExpertId() {
		return expertId;
	}

	public String getName() {
		return name;
	}

	public String getCompany() {
		return company;
	}

	public float getOffer() {
		return offer;
	}

	public float getPrepay() {
		return prepay;
	}

	public int getPayType() {
		return payType;
	}
}
