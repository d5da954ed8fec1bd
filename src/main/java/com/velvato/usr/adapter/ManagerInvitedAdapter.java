/*
 * Lists invited tenders as rows with a shortened title, a bid count and a company name, and
 * handles clicks for all four row views itself. getView tags each clickable view with its row
 * position. onClick uses that position to find the entry. Depending on the view clicked, it opens
 * the tender preview, opens a group chat for the entry's group id, or passes the company text to
 * Util.gotoBaiduWeb.
 */
package com.velvato.usr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velvato.common.utils.StringUtil;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.activity.TendersPreviewActivity;
import com.velvato.usr.utils.IntentUtils;

import java.util.List;

public class ManagerInvitedAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Must be an Activity for the group chat branch in onClick, which casts it.
	 */
	private Context context;
	private List<com.velvato.usr.data.Compiler> compilers;

	public ManagerInvitedAdapter(Context context,
			List<com.velvato.usr.data.Compiler> compilers) {
		this.context = context;
		this.compilers = compilers;
	}

	public class ViewHolder {
		TextView mInvitingTitle;
		TextView mInvitingNum;
		TextView mTvUnit;
		Button mInvitingButton;

	}

	@Override
	public int getCount() {
		return compilers.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		com.velvato.usr.data.Compiler compiler;
		compiler = compilers.get(position);
		int tenderId = compilers.get(position).getTenderId();

		// Clicks on the bid count view match no case and do nothing, even though that view is
		// registered as a listener.
		switch (v.getId()) {
		case R.id.tv_managelv_invited_title:
			Intent intent2 = new Intent(context, TendersPreviewActivity.class);
			intent2.putExtra("tenderId", tenderId);
			context.startActivity(intent2);
			break;
		case R.id.bt_managelv_invited:
			IntentUtils.goGroupChatActivity((Activity) context,
					String.valueOf(compiler.getGroupId()));
			break;
		// The company text is read from the clicked view itself and trimmed, not taken from the
		// entry.
		case R.id.tv_manage_invited_unit:
			TextView text = (TextView) v;
			Util.gotoBaiduWeb(context, text.getText().toString().trim());
			break;

		default:
			break;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.tenders_manage_invited, null);
			vh.mInvitingTitle = (TextView) convertView
					.findViewById(R.id.tv_managelv_invited_title);
			vh.mInvitingNum = (TextView) convertView
					.findViewById(R.id.tv_managelv_invited_num);
			vh.mTvUnit=(TextView) convertView
					.findViewById(R.id.tv_manage_invited_unit);
			vh.mInvitingButton = (Button) convertView
					.findViewById(R.id.bt_managelv_invited);
			vh.mInvitingTitle.setOnClickListener(this);
			vh.mInvitingButton.setOnClickListener(this);
			vh.mInvitingNum.setOnClickListener(this);
			vh.mTvUnit.setOnClickListener(this);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// All four tags are refreshed on each bind so that recycled views report their current
		// position.
		vh.mInvitingTitle.setTag(position);
		vh.mInvitingButton.setTag(position);
		vh.mInvitingNum.setTag(position);
		vh.mTvUnit.setTag(position);
		if (compilers.size() != 0) {
			com.velvato.usr.data.Compiler compiler = compilers
					.get(position);
			vh.mInvitingTitle.setText(StringUtil.subStringForSix(compiler
					.getTitle().toString()));
			// The count is shown with a fixed suffix appended. getCompany must return a non-null
			// value, because toString is called on it.
			vh.mInvitingNum.setText(compiler.getCount() + "个投标");

			vh.mTvUnit.setText(compiler.getCompany().toString());

		}
		return convertView;

	}

}
