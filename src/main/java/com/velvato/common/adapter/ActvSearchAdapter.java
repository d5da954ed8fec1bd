/*
 * Suggestion adapter whose rows come only from what its own Filter publishes. Filtering builds a
 * new result list, publishResults swaps it into mShowItems, and getCount, getItem and getView all
 * read from mShowItems. The caller's list is only read, never changed here. mShowItems starts
 * empty, so the adapter shows nothing until the first filter pass completes.
 */
package com.velvato.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 输入框（AutoCompleteTextView）的候选列表：显示 objects 中包含已输入文字（不分大小写）的项；
 * 还没有输入文字时只提示 defaultItem（如最近用过的账号）。
 * 每行用 resource 布局显示 toString()：布局本身是 TextView 时用它，否则用其中 id 为
 * android.R.id.text1 的 TextView，都没有时在布局里添加一个。
 */
public class ActvSearchAdapter<T> extends BaseAdapter implements Filterable {

	private Context mContext;
	private LayoutInflater mInflater;
	private int mResource;
	private List<T> mObjects;
	private T mDefaultItem;
	// 当前显示的候选项
	private List<T> mShowItems = new ArrayList<T>();
	private Filter mFilter;

	public ActvSearchAdapter(Context context, int resource, List<T> objects, T defaultItem) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mResource = resource;
		// A null list becomes an empty one, so filtering never meets null. A non-null list is kept
		// by reference, so the caller's later changes take part in the next filter pass.
		this.mObjects = objects == null ? new ArrayList<T>() : objects;
		this.mDefaultItem = defaultItem;
	}

	@Override
	public int getCount() {
		return mShowItems.size();
	}

	@Override
	public T getItem(int position) {
		return mShowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
			textView = findTextView(convertView);
			// The row's TextView is cached in the tag so that recycled rows skip the lookup. This
			// only holds because every row view is created in this method.
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		T item = getItem(position);
		// A null item shows as empty text instead of calling toString on null.
		textView.setText(item == null ? "" : item.toString());
		return convertView;
	}

	/**
	 * 行布局中显示文字的 TextView
	 */
	private TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		View text = view.findViewById(android.R.id.text1);
		if (text instanceof TextView) {
			return (TextView) text;
		}
		// This is the fallback when the layout has no text1 view: a new TextView with 10dp padding
		// on every side.
		TextView textView = new TextView(mContext);
		textView.setId(android.R.id.text1);
		// The padding is converted from dp to pixels, for example 10 × density 2.0 = 20 px.
		int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		if (view instanceof ViewGroup) {
			((ViewGroup) view).addView(textView);
		}
		return textView;
	}

	@Override
	public Filter getFilter() {
		// The filter is created once, on first request, and reused after that.
		if (mFilter == null) {
			mFilter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> items = new ArrayList<T>();
					// Empty input yields only the default item, or an empty list when there is
					// none.
					if (constraint == null || constraint.length() == 0) {
						if (mDefaultItem != null) {
							items.add(mDefaultItem);
						}
					} else {
						// Matching is a case-insensitive substring test in the default locale: the
						// key "li" matches "Alice".
						String key = constraint.toString().toLowerCase(Locale.getDefault());
						// 遍历列表的副本
						List<T> objects = new ArrayList<T>(mObjects);
						for (T item : objects) {
							// Null entries are skipped.
							if (item != null && item.toString().toLowerCase(Locale.getDefault()).contains(key)) {
								items.add(item);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = items;
					results.count = items.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// A result replaces the shown list wholesale. A non-empty result notifies a
					// change; an empty one marks the data invalidated.
					mShowItems = results.values == null ? new ArrayList<T>() : (List<T>) results.values;
					if (mShowItems.size() > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return mFilter;
	}

}
