/*
 * Shows Prefecture entries with a name, a title, a count and a day figure. The day figure is
 * computed by DateUtil.CalculateDayforTwoDate from the current time and the entry's time. Inflated
 * rows are reused through a ViewHolder kept in the row's tag, and the name and title pass through
 * StringUtil.subStringForSix before display.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.common.utils.StringUtil;
import com.velvato.usr.R;
import com.velvato.usr.data.Prefecture;
import com.velvato.usr.utils.DateUtil;

import java.util.List;

public class PrefectureInvitingAdapter extends BaseAdapter{
	private Context context;
	private List<Prefecture> prefectures;
	public PrefectureInvitingAdapter(Context context, List<Prefecture> prefectures){
		this.context = context;
		this.prefectures = prefectures;
	}
	
	@Override
	public int getCount() {
		return prefectures.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		//缓存布局
		if(convertView == null){
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.tenders_prefecture_inviting, null);
			vh.mName = (TextView) convertView.findViewById(R.id.tv_entity);
			vh.mPITitle = (TextView) convertView.findViewById(R.id.tv_description);
			vh.mNum = (TextView) convertView.findViewById(R.id.tv_prefecture_inviting_num);
			vh.mTime = (TextView) convertView.findViewById(R.id.tv_prefecture_inviting_day);
			convertView.setTag(vh);
		}
		else{
			vh = (ViewHolder) convertView.getTag();
		}
		if (prefectures!=null&&prefectures.size()>0) {
			Prefecture prefecture = prefectures.get(position);
			vh.mName.setText(StringUtil.subStringForSix(prefecture.getNameOrUnit()));
			vh.mPITitle.setText(StringUtil.subStringForSix(prefecture.getTitle()));
			vh.mNum.setText(String.valueOf(prefecture.getCount()));	
			// Current wall-clock time in milliseconds is compared with getTime(), which must use
			// the same unit for the day figure to be meaningful.
			long time1 = System.currentTimeMillis();
			long time2 = prefecture.getTime();
			// The long result is narrowed to int before it is shown.
			int day = (int) DateUtil.CalculateDayforTwoDate(time1, time2);
			vh.mTime.setText(String.valueOf(day));	
		}
		return convertView;
	}
	
	/**
	 * Holds the row's four text views and is stored in the row's tag, so reused rows skip
	 * findViewById.
	 */
	public class ViewHolder{
		TextView mName;
		TextView mPITitle;//标题
		TextView mTime;//剩余天数
		TextView mNum;
	}
}
