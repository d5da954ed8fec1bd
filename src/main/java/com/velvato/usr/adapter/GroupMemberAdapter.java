/*
 * Adapter for a member grid that mixes real members with action tiles, chosen by each MemberInfo's
 * showType. BaseListAdapter calls createConvertView for new cells and freshConvertView to bind
 * every cell. Binding resets all views and the click listener first, so recycled cells carry
 * nothing over. Delete mode lives in showDeleteButton; the host turns it on after
 * onClickMinusMember, and clicks on deletable members then go to onClickDeleteMember2.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.base.BaseListAdapter;
import com.velvato.common.utils.Util;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.usr.R;

/**
 * 名	　称：分组成员（常用联系人）头像格
 * 按 MemberInfo 的 showType 显示：0 成员（头像+名字），1 添加按钮，2 删除按钮，3 空位。
 * 删除状态（setShowDeleteButton(1)）下成员头像上显示删除标记，点成员即删除。
 * 点击都交给 OnGroupMemberAdapterClick2 处理。
 */
public class GroupMemberAdapter extends BaseListAdapter<MemberInfo> {

	private LayoutInflater inflater;
	private int type;// 使用的位置：0 首页的常用联系人行，1 分组成员页（两处显示相同）
	private String groupId;// 分组id，空串为默认分组（只记录）
	private int showDeleteButton = 0;// 1 显示删除标记
	private OnGroupMemberAdapterClick2 onClick;

	public GroupMemberAdapter(Context context, int type, String groupId,
			OnGroupMemberAdapterClick2 onClick) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.type = type;
		this.groupId = groupId;
		this.onClick = onClick;
	}

	public int getShowDeleteButton() {
		return showDeleteButton;
	}

	/**
	 * 1 进入删除状态，0 退出；随即刷新
	 */
	public void setShowDeleteButton(int showDeleteButton) {
		// Any value other than 1 acts as off, since the code checks only for 1.
		this.showDeleteButton = showDeleteButton;
		notifyDataSetChanged();
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		// 按 parent 生成布局参数（首页行是 RelativeLayout，调用者会改它的边距）
		View convertView = inflater.inflate(R.layout.group_member_adapter_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_group_member_avatar);
		holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_group_member_delete);
		holder.tvName = (TextView) convertView.findViewById(R.id.tv_group_member_name);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final MemberInfo item = getItem(position);

		// Resets visibility, tag, name and listener first, so a cell recycled from another
		// showType starts clean.
		holder.ivAvatar.setVisibility(View.VISIBLE);
		holder.ivDelete.setVisibility(View.GONE);
		holder.ivAvatar.setTag(null);
		holder.tvName.setText("");
		convertView.setOnClickListener(null);
		// Only the branches that set a listener make the cell clickable again, so space tiles stay
		// inert.
		convertView.setClickable(false);

		switch (item.getShowType()) {
		case 1:// 添加
			holder.ivAvatar.setImageResource(R.drawable.btn_more_add);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no host callback the tile does nothing.
					if (onClick != null) {
						onClick.onClickAddMember();
					}
				}
			});
			break;
		case 2:// 删除
			holder.ivAvatar.setImageResource(android.R.drawable.ic_menu_delete);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onClick != null) {
						onClick.onClickMinusMember();
					}
				}
			});
			break;
		case 3:// 空位，补齐最后一行
			holder.ivAvatar.setImageDrawable(null);
			holder.ivAvatar.setVisibility(View.INVISIBLE);
			break;
		default:// 成员
			holder.tvName.setText(item.getName());
			holder.ivAvatar.setImageResource(R.drawable.headimage);
			// 没有id的成员（如首页固定的"小绿"）只显示默认头像，也不能删除
			final boolean deletable = item.getMid() != null && item.getMid().length() > 0;
			// Only members with an id load an avatar by that id.
			if (deletable) {
				Util.setAvatar(mContext, item.getMid() + ".png", holder.ivAvatar, R.drawable.headimage);
			}
			// The delete mark shows only when delete mode is on and the member has an id.
			if (deletable && showDeleteButton == 1) {
				holder.ivDelete.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onClick == null) {
						return;
					}
					// showDeleteButton is read at click time, so the click follows the current
					// mode even before the grid redraws.
					if (deletable && showDeleteButton == 1) {
						onClick.onClickDeleteMember2(item);
					} else {
						onClick.onClickItemMember(item);
					}
				}
			});
			break;
		}
	}

	private class ViewHolder {
		ImageView ivAvatar;
		ImageView ivDelete;
		TextView tvName;
	}

	/**
	 * 成员格的点击回调
	 */
	public interface OnGroupMemberAdapterClick2 {

		/** 删除状态下点了一个成员 */
		void onClickDeleteMember2(MemberInfo memberInfo);

		/** 点了一个成员 */
		void onClickItemMember(MemberInfo memberInfo);

		/** 点了添加按钮 */
		void onClickAddMember();

		/** 点了删除按钮（进入删除状态由宿主调用 setShowDeleteButton(1)） */
		void onClickMinusMember();

		/** 打开分组成员页（宿主自己的入口调用，成员格不调用） */
		void onClickGoToChildGroupMemberActivity();
	}
}
