/*
 * Lists received bids with the expert's avatar, name, company, offer, prepayment and payment type,
 * and routes taps on a row. Each bind tags the clickable views with the row position so onClick
 * can look up the Bid. The title and time given to the constructor are only forwarded to the bid
 * book screen.
 */
package com.velvato.usr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.activity.BidsBookActivity;
import com.velvato.usr.activity.MyWorkingRoomActivity;
import com.velvato.usr.data.Bid;
import com.velvato.usr.utils.NumberCount;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;

import java.util.List;

/**
 * 投标书
 */
public class MyReceiveBidAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<Bid> bids;
	private String time;
	private String title;
	
	public MyReceiveBidAdapter(Context context, List<Bid> bids, String title, String time) {
		super();
		this.context = context;
		this.bids = bids;
		this.title=title;
		this.time=time;
	}

	@Override
	public int getCount() {
		return this.bids.size();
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
		if (convertView == null) {
			
			vh = new ViewHolder();
			
			convertView = View.inflate(context, R.layout.layout_receivebid, null);
			vh.imageView = (CircleImageView) convertView.findViewById(R.id.civ_receivebid);
			vh.mTvOffer = (TextView) convertView.findViewById(R.id.tv_receivebid_list_offer);
			vh.mTvUnit = (TextView) convertView.findViewById(R.id.tv_receivebid_list_unit);
			vh.mTvName = (TextView) convertView.findViewById(R.id.tv_receivebid_list_name);
			vh.mTvContent=(TextView) convertView.findViewById(R.id.tv_receivebid_content);
			vh.mBtdetail = (Button) convertView.findViewById(R.id.bt_managelv_receivebid);
			vh.mTvPrepay = (TextView) convertView.findViewById(R.id.tv_receivebid_list_prepay);
			
			// Five views get the click handler; offer and prepay are not clickable and so get no
			// position tag.
			vh.imageView.setOnClickListener(this);
			vh.mTvName.setOnClickListener(this);
			vh.mTvUnit.setOnClickListener(this);
			vh.mTvContent.setOnClickListener(this);
			vh.mBtdetail.setOnClickListener(this);
			
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		// Tags are refreshed on every bind because recycled views keep the position of the row
		// they last showed.
		vh.mBtdetail.setTag(position);
		vh.mTvContent.setTag(position);
		vh.mTvUnit.setTag(position);
		vh.mTvName.setTag(position);
		vh.imageView.setTag(position);
		
		if (bids.size() != 0) {
			Bid bid = bids.get(position);
			int ei = bid.getExpertId();
			
			Log.v("ei", ei+"");
			
			// Avatars are looked up by e, then the expert id, then .png, so expert 42 gives
			// e42.png; the context must be an Activity for this cast.
			Utility.setAvatar((Activity)context, "e" + ei + ".png", vh.imageView);
			vh.mTvName.setText(bid.getName().toString());
			vh.mTvUnit.setText(bid.getCompany().toString());
			float offer1=bid.getOffer();
			// The offer is formatted by NumberCount.countIntForFloat, while prepay is shown as its
			// raw value.
			vh.mTvOffer.setText(NumberCount.countIntForFloat(offer1));
			vh.mTvPrepay.setText(String.valueOf(bid.getPrepay()));
			
			String payType;
			// Pay type 1 shows the fund-supervision label; any other value shows direct payment.
			if(bid.getPayType()==1){
				payType="全流程资金监管";
			}else{
				payType="直接给付";
			}
			vh.mTvContent.setText(payType);
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// 给按钮设置tag属性，为了区分每个项目的按钮
		int position = (Integer) v.getTag();
		Bid bid=bids.get(position);
		int expertId = bid.getExpertId();
		
		Intent intent;
		switch(v.getId()){
		
		case R.id.tv_receivebid_list_unit: // 百度搜索该专家所在单位
			Util.gotoBaiduWeb(context, bid.getCompany());
			break;
			
		// Avatar and name both open the expert's home screen through gotoLawyerHome.
		case R.id.civ_receivebid:	
		case R.id.tv_receivebid_list_name:
			gotoLawyerHome(expertId);
			break;
	
		case R.id.bt_managelv_receivebid:
			// The bid book screen gets the bid and expert ids plus the title and time passed to
			// this adapter.
			intent =new Intent(context,BidsBookActivity.class);//跳转到投标书页面
			int bidId=bid.getBidId();
			intent.putExtra("bidId", bidId);
			intent.putExtra("expertId", expertId);
			intent.putExtra("title", title);
			intent.putExtra("time", time);
			
			context.startActivity(intent);
			
			break;
			
		default:
			break;
		}
		
	}
	
	private void gotoLawyerHome(int ei){
		// Opens MyWorkingRoomActivity for the expert, passing the id under the key expert_id.
		Intent intent=new Intent(context,MyWorkingRoomActivity.class);
		intent.putExtra("expert_id", ei);
		context.startActivity(intent);
	}

	class ViewHolder {
		CircleImageView imageView;
		TextView mTvName;
		TextView mTvUnit;
		TextView mTvOffer;
		TextView mTvContent;
		Button mBtdetail;
		TextView mTvPrepay;	
		
	}
}
