/*
 * Feeds a read-only list of check boxes: getCount sizes it from contents, and getView inflates a
 * row or reuses a recycled one, caches its CheckBox in a ViewHolder tag, labels it with
 * contents[position] and ticks it when list holds position + 1.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.velvato.usr.R;

import java.util.List;

/**
 * 名	　称：任务详情-投标须提交的内容（只读）
 * 每格是 contents 的一项，打勾表示标书要求这一项。内容编号从 1 开始
 * （1 报价、2 方案、3 经验、4 简介、5 资质，与发布高级选项的编号相同），
 * 所以第 position 格对应编号 position + 1。
 */
public class PreviewAdapter extends BaseAdapter {

	public class ViewHolder {
		CheckBox mCbContent;
	}

	private LayoutInflater inflater;
	private List<Integer> list;
	private String[] contents;

	public PreviewAdapter(Context context, List<Integer> list, String[] contents) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.contents = contents;
	}

	@Override
	public int getCount() {
		return contents == null ? 0 : contents.length;
	}

	@Override
	public Object getItem(int position) {
		return contents[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.preview_adapter_item, parent, false);
			vh = new ViewHolder();
			vh.mCbContent = (CheckBox) convertView.findViewById(R.id.cb_preview_content_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.mCbContent.setText(contents[position]);
		// Ticking is recomputed on every bind, so a recycled row never keeps the state of the
		// position it showed before, and a null list leaves every box unticked; for example, list
		// [1, 3] ticks positions 0 and 2.
		vh.mCbContent.setChecked(list != null && list.contains(position + 1));
		return convertView;
	}

}
