/*
 * Shows the names of chosen items: list holds indices into strings, getCount follows the size of
 * list, and both getView and getItem resolve a position through getName. The region adapter
 * subclasses it without changes.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.usr.R;

import java.util.List;

/**
 * 名	　称：招标信息-已选的类型（或地区）
 * 每格显示 strings[list.get(position)]，list 是调用者的已选位置列表（不复制），
 * 调用者改了列表后 notifyDataSetChanged 即可刷新。
 */
public class TendersReleaseTypeAdapter extends BaseAdapter {

	public class ViewHolder {
		TextView mTvName;
	}

	private LayoutInflater inflater;
	private List<Integer> list;
	private String[] strings;

	public TendersReleaseTypeAdapter(Context context, List<Integer> list, String[] strings) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.strings = strings;
	}

	@Override
	public int getCount() {
		// Counts selections, not the available strings.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return getName(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 第 position 个已选项的名称；位置超出 strings 时为空串
	 */
	private String getName(int position) {
		Integer index = list.get(position);
		// A null array, a null entry or an index out of range shows a blank cell instead of
		// throwing; for example, strings of length 3 with list [0, 5] shows strings[0] and then an
		// empty second cell.
		if (strings == null || index == null || index < 0 || index >= strings.length) {
			return "";
		}
		return strings[index];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tenders_release_type_adapter_item, parent, false);
			vh = new ViewHolder();
			vh.mTvName = (TextView) convertView.findViewById(R.id.tv_tenders_release_type_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.mTvName.setText(getName(position));
		return convertView;
	}

}
