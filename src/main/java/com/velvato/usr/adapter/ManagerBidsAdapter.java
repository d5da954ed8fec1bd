/*
 * Lists tender entries as rows with a shortened title and a formatted date, and is the single
 * click listener for every row's title and button. getView stores the row position in each
 * clickable view's tag. onClick reads that position back, looks up the entry's tender id and
 * starts TendersPreviewActivity or TendersReleaseActivity with it under the extra key tenderId.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.common.utils.StringUtil;
import com.velvato.usr.R;
import com.velvato.usr.activity.TendersPreviewActivity;
import com.velvato.usr.activity.TendersReleaseActivity;
import com.velvato.usr.utils.DateUtil;

import java.util.List;

public class ManagerBidsAdapter extends BaseAdapter implements View.OnClickListener {
	
	private Context context;
	private List<com.velvato.usr.data.Compiler> compilers;

	public ManagerBidsAdapter(Context context,
			List<com.velvato.usr.data.Compiler> compilers) {
		this.context = context;
		this.compilers = compilers;
	}

	public class ViewHolder {
		TextView mBidsTitle;
		TextView mBidsTime;
		TextView mBidsButton;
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
		// Recovers the position stored by getView and maps it to the entry's tender id.
		int position = (Integer) v.getTag();
		com.velvato.usr.data.Compiler compiler;

		compiler = compilers.get(position);
		int tenderId = compiler.getTenderId();

		Intent intent;

		// The title opens the preview, the button opens the release screen, and any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.tv_managelv_bids_title:
			
		intent= new Intent(context,
					TendersPreviewActivity.class);
			intent.putExtra("tenderId", tenderId);
			context.startActivity(intent);
			

			break;
		
		case R.id.bt_manage_bids:
			intent = new Intent(context,TendersReleaseActivity.class );
			intent.putExtra("tenderId", tenderId);
			context.startActivity(intent);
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
					R.layout.tenders_manage_bids, null);
			vh.mBidsTitle = (TextView) convertView
					.findViewById(R.id.tv_managelv_bids_title);
			vh.mBidsTitle.setOnClickListener(this);
			vh.mBidsTime = (TextView) convertView
					.findViewById(R.id.tv_managelv_bids_time);
			vh.mBidsButton = (TextView) convertView
					.findViewById(R.id.bt_manage_bids);
			vh.mBidsButton.setOnClickListener(this);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Tags are reset on every bind, not only at inflation, because recycled views move between
		// positions.
		vh.mBidsTitle.setTag(position);
		vh.mBidsButton.setTag(position);
		if (compilers.size() != 0) {
			com.velvato.usr.data.Compiler compiler = compilers
					.get(position);
			vh.mBidsTitle.setText(StringUtil.subStringForSix(compiler.getTitle()
					.toString()));
			// getDate must hold a decimal long, which is parsed and passed to
			// DateUtil.formatChDate; a non-numeric string throws NumberFormatException here.
			long date = Long.parseLong(compiler.getDate());
			
			vh.mBidsTime.setText(DateUtil
					.formatChDate(date));

		}
		return convertView;

	}

}
