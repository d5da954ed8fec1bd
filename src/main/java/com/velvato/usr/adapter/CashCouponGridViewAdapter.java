/*
 * Adapter that renders CashCoupon items as grid cells and reuses cells through a ViewHolder kept
 * in the view tag. Each call sets every field of the cell. It hides the state and end-time views
 * when they don't apply, so a reused cell never shows values left over from another coupon.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.data.CashCoupon;

import java.util.List;

/**
 * 名	　称：优惠卡/代金券网格
 * 每格显示券的种类（1 优惠卡，2 代金券）、金额、优惠卡是否已激活，有截止时间时显示有效期。
 */
public class CashCouponGridViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<CashCoupon> list;

	public CashCouponGridViewAdapter(Context context, List<CashCoupon> list) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid rather than throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public CashCoupon getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated and its four views are cached; a recycled cell gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cash_coupon_grid_view_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_cash_coupon_type);
			holder.tvCost = (TextView) convertView.findViewById(R.id.tv_cash_coupon_cost);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_cash_coupon_state);
			holder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_cash_coupon_end_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CashCoupon item = list.get(position);
		// The amount is formatted through a string resource that takes the cost as its argument.
		holder.tvCost.setText(context.getString(R.string.adapter_coupon_cost, item.getCost()));
		if (item.getType() == 1) {
			holder.tvType.setText(R.string.adapter_coupon_type_card);
			// 只有优惠卡需要激活后才能使用
			holder.tvState.setVisibility(View.VISIBLE);
			holder.tvState.setText(item.getIs_active() == 1 ? R.string.adapter_coupon_active
					: R.string.adapter_coupon_inactive);
		} else {
			holder.tvType.setText(R.string.adapter_coupon_type_voucher);
			// Vouchers hide the state view. Setting GONE matters because a recycled cell may have
			// shown a card before.
			holder.tvState.setVisibility(View.GONE);
		}
		// 截止时间为 0 表示接口没有给出，不显示有效期
		if (item.getEndTime() > 0) {
			holder.tvEndTime.setVisibility(View.VISIBLE);
			holder.tvEndTime.setText(context.getString(R.string.adapter_coupon_end_time,
					Util.ts2Date(item.getEndTime())));
		} else {
			// Hidden explicitly for the same reason, since a recycled cell may still show an
			// earlier coupon's date.
			holder.tvEndTime.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvType;
		TextView tvCost;
		TextView tvState;
		TextView tvEndTime;
	}

}
