/*
 * Lists TradeHistoryData records as rows showing a trade type, a date, the remaining balance, a
 * status and a signed, colored amount. The type, date and status text come from Util helpers, and
 * the amount comes from CurrencyUtils.formatCurrency, with fee_type choosing the sign and color.
 * The list given to the constructor is used directly for both the row count and the row data.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.common.utils.CurrencyUtils;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.data.TradeHistoryData;

import java.util.ArrayList;

/**
 * 名	　称：交易记录列表
 */
public class TradeHistoryAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private ArrayList<TradeHistoryData> list;
	private String str;
	private Context context;

	public TradeHistoryAdapter(Context context, ArrayList<TradeHistoryData> list) {
		super();
		this.context=context;
		this.list = list;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// tData and list.get(position) are the same record; the code below reads it both ways.
		TradeHistoryData tData = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the layout params on the row's root in XML are not
			// applied and the list view supplies defaults.
			convertView = inflater.inflate(R.layout.trade_history_item, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_trade_style);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_trade_data);
			viewHolder.tv_balance = (TextView) convertView.findViewById(R.id.tv_trade_account_money);
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_trade_money);
			viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_trade_status);
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_name.setText(Util.getTradeStyle(list.get(position).getType()));
		// The timestamp is turned into a string before Util.ts2Date converts it.
		viewHolder.tv_time.setText(Util.ts2Date(list.get(position).getTimestamp()+""));
		viewHolder.tv_balance.setText("余额："+list.get(position).getRemain());
		viewHolder.tv_status.setText(Util.getTradeCodeDescription(tData.getStatus()));
		
		// fee_type 1 is income, shown with a plus sign in in_textcolor. Every other value,
		// including 0, counts as spending and is shown with a minus sign in out_textcolor. For
		// example, a fee of 12.5 with fee_type 1 displays as a plus sign followed by the formatted
		// 12.5.
		if (list.get(position).getFee_type() == 1) {	//收入
			viewHolder.tv_money.setText("+"+ CurrencyUtils.formatCurrency(context, (float) list.get(position).getFee()));
			viewHolder.tv_money.setTextColor(context.getResources().getColor(R.color.in_textcolor));
		} 
		else{	//消费
			viewHolder.tv_money.setText("-" + CurrencyUtils.formatCurrency(context, (float) list.get(position).getFee()));
			viewHolder.tv_money.setTextColor(context.getResources().getColor(R.color.out_textcolor));
		}
		return convertView;
	}
	class ViewHolder {
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_money;
		private TextView tv_balance;
		private TextView tv_status;
	}
	
}
