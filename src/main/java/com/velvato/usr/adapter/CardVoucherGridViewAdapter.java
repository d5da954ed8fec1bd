/*
 * Reuses the coupon grid unchanged for the payment screen's selection of cards and vouchers; only
 * a constructor is added.
 */
package com.velvato.usr.adapter;

import android.content.Context;

import com.velvato.usr.data.CashCoupon;

import java.util.List;

/**
 * 名	　称：支付时选择优惠卡/代金券的网格
 * 与优惠卡/代金券网格显示相同（种类、金额、是否激活、有效期）。
 */
public class CardVoucherGridViewAdapter extends CashCouponGridViewAdapter {

	public CardVoucherGridViewAdapter(Context context, List<CashCoupon> list) {
		super(context, list);
	}

}
