/*
 * Shows a list of Prefecture entries with party name, title, count and bidder name; the name and
 * title pass through StringUtil.subStringForSix first. The adapter is itself the click listener
 * for the bidder name view. Each bind stores the row position in that view's tag, and a click
 * reads it back and hands that row's bidder name to Util.gotoBaiduWeb.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.common.utils.StringUtil;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.data.Prefecture;

import java.util.List;

public class PrefectureInvitedAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<Prefecture> prefectures;
	public PrefectureInvitedAdapter(Context context, List<Prefecture> prefectures){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.tenders_prefecture_invited, null);
			vh.people = (TextView) convertView.findViewById(R.id.tv_entity);
			vh.title = (TextView) convertView.findViewById(R.id.tv_description);
			vh.num = (TextView) convertView.findViewById(R.id.tv_num);
			vh.bidderName = (TextView) convertView.findViewById(R.id.tv_winner);
			// The listener is attached once per inflated row; later binds only change the tag.
			vh.bidderName.setOnClickListener(this);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// The tag is updated on every bind, including reuse, so a recycled view clicks through to
		// its current row rather than the row it was inflated for.
		vh.bidderName.setTag(position);
		if (prefectures.size() != 0) {
			Prefecture prefecture = prefectures.get(position);
			vh.people.setText(StringUtil.subStringForSix(prefecture.getNameOrUnit()));
			vh.title.setText(StringUtil.subStringForSix(prefecture.getTitle()));
			vh.num.setText(String.valueOf(prefecture.getCount()));	
			vh.bidderName.setText(prefecture.getBidderName());
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		TextView people;//派单方/招标人：
		TextView title;//标题
		TextView num;
		TextView bidderName;//谁中标了
	}

	@Override
	public void onClick(View v) {
		// The tag set in getView is an Integer position, so the cast and lookup find the row the
		// click came from.
		int position = (Integer) v.getTag(); //获取点击子条项的实体类
		Prefecture prefecture = prefectures.get(position);
		Util.gotoBaiduWeb(context,prefecture.getBidderName());
	}
	
}
