/*
 * Lists tender entries as rows whose date line depends on whether the tender's deadline is still
 * ahead. The adapter is its own click listener. getView tags the title and button with the row
 * position, and onClick turns that position into the tender id. That id is passed as the tenderId
 * extra to the preview or the release screen.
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

public class ManagerCompileAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private List<com.velvato.usr.data.Compiler> compilers;
	/**
	 * Holds the entry last bound by getView; onClick uses its own local lookup instead.
	 */
	private com.velvato.usr.data.Compiler compiler;

	public ManagerCompileAdapter(Context context,
			List<com.velvato.usr.data.Compiler> compilers) {
		this.context = context;
		this.compilers = compilers;
	}

	public class ViewHolder {
		TextView mCompileTitle;
		TextView mCompileTime;
		TextView mCompileButton;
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
		// The position comes from the tag set on every bind in getView, so it stays correct for
		// recycled rows.
		int position = (Integer) v.getTag();
		com.velvato.usr.data.Compiler compiler;

		compiler = compilers.get(position);
		int tenderId = compiler.getTenderId();

		Intent intent;

		switch (v.getId()) {
		case R.id.tv_managelv_compile_title:
			
		 intent= new Intent(context,
					TendersPreviewActivity.class);
			intent.putExtra("tenderId", tenderId);
			context.startActivity(intent);
			

			break;
		
		case R.id.bt_manage_compile:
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
					R.layout.tenders_manage_compile, null);
			vh.mCompileTitle = (TextView) convertView
					.findViewById(R.id.tv_managelv_compile_title);
			vh.mCompileTitle.setOnClickListener(this);
			vh.mCompileTime = (TextView) convertView
					.findViewById(R.id.tv_managelv_compile_time);
			vh.mCompileButton = (TextView) convertView
					.findViewById(R.id.bt_manage_compile);
			vh.mCompileButton.setOnClickListener(this);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.mCompileButton.setTag(position);
		vh.mCompileTitle.setTag(position);
		if (compilers.size() != 0) {
			compiler = compilers.get(position);
			vh.mCompileTitle.setText(StringUtil.subStringForSix(compiler
					.getTitle()));
			// The stored date is compared directly with System.currentTimeMillis, so it must be an
			// epoch value in milliseconds, given as a decimal string.
			long current = System.currentTimeMillis();
			long bidTine=Long.valueOf(compiler.getDate());
		// A deadline still ahead shows the day count from DateUtil.CalculateDayforTwoDate, cast to
		// int and followed by the bidbookendbid string resource. A deadline equal to now or
		// already past shows the formatted date followed by a fixed suffix.
		if (current<bidTine){
		
		
		Integer d1=  (int) DateUtil.CalculateDayforTwoDate(current, bidTine);
		String s= context.getResources().getString(R.string.bidbookendbid);
			vh.mCompileTime.setText(d1+s);
		}else{
			String timeString= DateUtil
					.formatChDate(bidTine);
			vh.mCompileTime.setText(timeString+"截止投标");
		}
		}

		return convertView;
	}

}
