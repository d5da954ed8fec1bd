/*
 * Fixed getView skeleton for lists: createConvertView builds a row only when no recycled view
 * exists, and freshConvertView then binds data on every call. All data lives in one mutable list
 * that is shared with callers through getList. appendData and clear change that list in place and
 * then notify.
 */
package com.velvato.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有一个数据列表，子类只需要写
 * createConvertView（新建一行的视图）和 freshConvertView（把第position条数据显示到这一行）。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private List<T> mList;

	public BaseListAdapter(Context context) {
		this(context, null);
	}

	/**
	 * list 为调用者自己的列表（不复制），调用者改了它之后调用 notifyDataSetChanged 即可刷新；
	 * 传 null 时用一个新的空列表。
	 */
	public BaseListAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.mList = list == null ? new ArrayList<T>() : list;
	}

	/**
	 * 新建一行的视图（convertView 为空时调用）
	 */
	protected abstract View createConvertView(int position, ViewGroup parent);

	/**
	 * 把第 position 条数据显示到 convertView 上（每次 getView 都调用）
	 */
	protected abstract void freshConvertView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createConvertView(position, parent);
		}
		freshConvertView(position, convertView, parent);
		return convertView;
	}

	/**
	 * 当前的数据列表（就是适配器自己持有的那个，不是副本）
	 */
	public List<T> getList() {
		return mList;
	}

	/**
	 * 在末尾追加数据并刷新，null 不追加
	 */
	public void appendData(List<T> data) {
		if (data != null) {
			mList.addAll(data);
		}
		// This notifies even when data is null, so a null append still redraws.
		notifyDataSetChanged();
	}

	/**
	 * 清空数据并刷新
	 */
	public void clear() {
		// The list is not copied, so this also empties the list the caller passed in.
		mList.clear();
		notifyDataSetChanged();
	}
}
