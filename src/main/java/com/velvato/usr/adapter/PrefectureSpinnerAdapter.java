/*
 * Feeds a spinner whose closed view always shows a fixed title with an arrow, and whose drop-down
 * rows show the item text plus a marker image on the selected row. The caller reports state
 * through setSeleted, onOpen and onClose; each stores a value and calls notifyDataSetChanged so
 * the spinner rebinds. getView remembers the last header view it bound, so updateHeader can swap
 * the arrow and title color to match isOpen.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.usr.R;

/**
 * 小区排名Spinner下拉框适配器
 *
 */
public class PrefectureSpinnerAdapter extends ArrayAdapter<String> {
	
	/**
	 * Last view returned by getView; updateHeader does nothing until getView has run at least
	 * once.
	 */
	private View header;
	private String title;
	
	/**
	 * Position that shows the marker in the drop-down; -1 matches no row, so no marker appears
	 * before setSeleted is called.
	 */
	private int selected = -1;
	private boolean isOpen = false;

	public PrefectureSpinnerAdapter(Context context, int resource,
			int textViewResourceId, String title) {
		super(context, resource, textViewResourceId);
		this.title = title;
	}

	public PrefectureSpinnerAdapter(Context context, int resource,
			String[] objects, String title) {
		super(context, resource, objects);
		this.title = title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Log.d("getView", "" + position);
			convertView = View.inflate(getContext(), R.layout.tenders_prefecture_spinner, null);
		}
		// The title is set whatever the position, so the closed spinner shows the same text no
		// matter which item is picked.
		TextView tv = (TextView) convertView.findViewById(R.id.tv_spinner_title);
		tv.setText(title);
		header = convertView;
		updateHeader();
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.tenders_prefecture_spinner_row, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
		// INVISIBLE rather than GONE keeps the marker's space, so the row text stays in the same
		// place whether or not the row is selected.
		if (selected == position) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.textView);
		tv.setText(getItem(position));

		return convertView;
	}
	
	
	/**
	 * @name 选中某个子项
	 * @param position
	 */
	public void setSeleted(int position) {
		selected = position;
		notifyDataSetChanged();
	}
	
	
	/**
	 * @name 当spinner开始展开时执行此方法
	 */
	public void onOpen() {
		isOpen = true;
		notifyDataSetChanged();
	}

	/**
	 * @name 当spinner收缩起来时执行此方法
	 */
	public void onClose() {
		isOpen = false;
		notifyDataSetChanged();
	}
	
	
	/**
	 * @name 更新头部控件(spinner默认显示)
	 */
	public void updateHeader() {
		if (header != null) {
			ImageView imageView = (ImageView) header.findViewById(R.id.imageView);
			TextView tvSpinnerTitle = (TextView)header.findViewById(R.id.tv_spinner_title);
			// Open gives an up arrow and a title in R.color.bule; closed gives a down arrow and
			// the platform's darker gray.
			if (isOpen) {
				imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_up));
				tvSpinnerTitle.setTextColor(getContext().getResources().getColor(R.color.bule));
			} else {
				imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_down));
				tvSpinnerTitle.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
			}
		}
	}

}
