/*
 * Adapter for an expandable list built from two parallel arrays. groups gives the header texts and
 * childs gives the entries under each header, both indexed by the same group position. Views are
 * inflated only when no recycled one is passed in, and each bind resets only the text and the
 * arrow icon.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.usr.R;

/**
 * 名	　称：可展开的分类列表（365+基础服务）
 * groups[i] 是第 i 个分类，childs[i] 是它下面的条目；分类行右边的箭头表示展开/收起。
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private String[] groups;
	private String[][] childs;

	public ExpandableAdapter(Context context, String[] groups, String[][] childs) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.childs = childs;
	}

	@Override
	public int getGroupCount() {
		// Null groups give an empty list.
		return groups == null ? 0 : groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Missing rows in childs count as zero entries instead of failing. Example: with 3 groups
		// and a childs array of length 2, group 2 has 0 entries.
		if (childs == null || groupPosition >= childs.length || childs[groupPosition] == null) {
			return 0;
		}
		return childs[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions, which stay fixed because the arrays are never reassigned after
		// construction.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandable_adapter_item, parent, false);
		}
		TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_expandable_group);
		ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_expandable_arrow);
		tvGroup.setText(groups[groupPosition]);
		// The arrow points up while the group is expanded and down while it is collapsed, using
		// platform drawables.
		ivArrow.setImageResource(isExpanded ? android.R.drawable.arrow_up_float
				: android.R.drawable.arrow_down_float);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandable_adapter_child_item, parent, false);
		}
		TextView tvChild = (TextView) convertView.findViewById(R.id.tv_expandable_child);
		tvChild.setText(childs[groupPosition][childPosition]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Entries are not selectable, so they behave as plain text rows.
		return false;
	}

}
