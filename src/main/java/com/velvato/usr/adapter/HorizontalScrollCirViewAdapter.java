/*
 * Adapter that binds ContactInfo items to cells with a round avatar and a name, for a horizontal
 * strip. Cells are reused through a ViewHolder kept in the tag. Every bind resets the avatar to
 * the default before loading the contact's image by user uri.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.data.ContactInfo;

import java.util.List;

/**
 * 名	　称：新朋友横向滑动条的适配器
 * 每项显示申请人的圆形头像（用户uri + ".png"）和名字。列表可以为 null（显示 0 项）。
 * 配合 MyHorizontalScrollCirView.initDatas(adapter, count) 使用。
 */
public class HorizontalScrollCirViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ContactInfo> list;

	public HorizontalScrollCirViewAdapter(Context context, List<ContactInfo> list) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list means no items.
		return list == null ? 0 : list.size();
	}

	@Override
	public ContactInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new cell inflates the layout and caches its two views; a recycled cell reuses
			// them.
			convertView = inflater.inflate(R.layout.horizontal_scroll_cir_view_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.civ_horizontal_scroll_cir_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_horizontal_scroll_cir_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactInfo item = list.get(position);
		holder.tvName.setText(item.getName());
		// Sets the default image and clears the tag first, so a reused cell does not keep another
		// contact's avatar.
		holder.ivAvatar.setImageResource(R.drawable.headimage);
		holder.ivAvatar.setTag(null);
		// Contacts with a null or empty uri keep the default avatar.
		if (item.getUsr_uri() != null && item.getUsr_uri().length() > 0) {
			Util.setAvatar(context, item.getUsr_uri() + ".png", holder.ivAvatar, R.drawable.headimage);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
	}

}
