/*
 * Lists filter options from a string array, one TextView per row; the row position doubles as the
 * filter value, and getItemId returns it unchanged.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.usr.R;

/**
 * 名	　称：找专家-筛选弹窗（专业领域、区域、等级）的选项列表
 * 每行显示一个选项，行的位置就是筛选值。
 */
public class SearchExpertsPopuWinAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] items;

	public SearchExpertsPopuWinAdapter(Context context, String[] items) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list instead of an exception.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvItem;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_experts_popu_win_adapter_item, parent, false);
			tvItem = (TextView) convertView.findViewById(R.id.tv_search_experts_popu_item);
			// The TextView itself serves as the tag in place of a holder object, so a recycled row
			// is read back with a single cast.
			convertView.setTag(tvItem);
		} else {
			tvItem = (TextView) convertView.getTag();
		}
		tvItem.setText(items[position]);
		return convertView;
	}

}
