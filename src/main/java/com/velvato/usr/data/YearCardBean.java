/*
 * Holds a year card's id, name, price, discount, recommendation text, note and its prices per
 * number of years. getPrice falls back to the one-year entry of priceBeans when no price was set,
 * so a card filled only with per-year prices still reports a price.
 */
package com.velvato.usr.data;

import java.util.List;

/**
 * 年卡：卡id、名称、价格、折扣、推荐语、说明和各年限的价格。
 */
public class YearCardBean {

	private int cardId;// 卡id
	private String name;// 名称
	private int price;// 价格
	private String discount;// 折扣
	private String recommend;// 推荐语
	private String note;// 说明
	private List<YearCardPriceBean> priceBeans;// 各年限的价格

	public int getCardId() {
		return cardId;
	}

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return 价格；没有设置时为一年的价格（服务器的年卡只给出各年限的价格）
	 */
	public int getPrice() {
		// Zero counts as "not set". Example: price 0 with priceBeans [{year 2, price 500}, {year
		// 1, price 300}] returns 300; with no one-year entry, or with priceBeans null, it returns
		// 0.
		if (price == 0 && priceBeans != null) {
			for (YearCardPriceBean p : priceBeans) {
				if (p.year == 1) {
					return p.price;
				}
			}
		}
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * The list is stored as passed in, so later changes to it also change what getPrice finds.
	 */
	public void setPriceBeans(List<YearCardPriceBean> priceBeans) {
		this.priceBeans = priceBeans;
	}

	/**
	 * 一个年限（年）的价格。
	 */
	public class YearCardPriceBean {

		private int year;// 年限
		private int price;// 价格

		public void setYear(int year) {
			this.year = year;
		}

		public void setPrice(int price) {
			this.price = price;
		}
	}
}
