/*
 * Binds Inviting entries to rows that show a shortened title, a bid count and either the days left
 * until the bid deadline or the deadline date, and handles taps on those rows. Each bind tags the
 * row's clickable views with its position, and onClick uses that tag to pick the Inviting and the
 * matching ViewHolder from vhs. The second button runs a two-step flow. The first tap calls
 * getTenderData, which caches a Tenderder and switches the row to edit mode. The next tap posts
 * the cached fields with a new deadline and, on success, switches the row back. The isSave flag
 * carries the mode across rebinds.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.StringUtil;
import com.velvato.common.widget.CustomProgressDialog;
import com.velvato.usr.R;
import com.velvato.usr.activity.MyReceiveBitActivity;
import com.velvato.usr.activity.TendersPreviewActivity;
import com.velvato.usr.data.Inviting;
import com.velvato.usr.data.Tenderder;
import com.velvato.usr.utils.DateUtil;
import com.velvato.usr.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招标中的邀请专家的适配器
 */
public class ManagerInvitingAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<Inviting> invitings;

	private LayoutInflater layoutInflater;
	/**
	 * Every ViewHolder that getView has created, kept so onClick can find the holder whose second
	 * button is currently tagged with the tapped position; holders are added once and never
	 * removed.
	 */
	private List<ViewHolder>vhs=new ArrayList<ViewHolder>();
	/**
	 * Fetched tender data, keyed by tender id. Set only by getTenderData's success callback. The
	 * save branch of onClick reads its tender's entry, so saving depends on that fetch having
	 * completed first.
	 */
	private Map<Integer, Tenderder> tenderders = new HashMap<Integer, Tenderder>();

	public ManagerInvitingAdapter(Context context, List<Inviting> invitings) {
		super();
		this.context = context;
		this.invitings = invitings;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Rows come straight from the list passed in, and the adapter keeps the caller's
		// reference, so changes to that list show up after notifyDataSetChanged.
		return this.invitings.size();
	}
	
	@Override
	public Object getItem(int position) {
		// No item or id is exposed; getView and onClick read invitings directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new holder is built and wired to this adapter's click handler only when no convertView
		// is passed, while the position tags below are refreshed on every bind.
		if (convertView == null) {
			vh = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.tenders_manage_inviting, null);
			vh.mInvitingTitle = (TextView) convertView.findViewById(R.id.tv_managelv_inviting_title);
			vh.mInvitingTitle.setOnClickListener(this); //添加标题的点击事件
			vh.mInvitingTime=(TextView) convertView.findViewById(R.id.tv_manage_inviting_date);
			vh.mTvTime1=(EditText) convertView.findViewById(R.id.tv_managelv_inviting_time1);
			vh.mTvTime2 = (EditText) convertView.findViewById(R.id.tv_managelv_inviting_time2);
			vh.mButton1=(Button) convertView.findViewById(R.id.bt_managelv_inviting_num);
			vh.mButton1.setOnClickListener(this);
			vh.mButton2=(Button) convertView.findViewById(R.id.bt_managelv_inviting);
			vh.mButton2.setOnClickListener(this);
			
			convertView.setTag(vh);
			vhs.add(vh);
			
		} else {
			 vh = (ViewHolder)convertView.getTag();
		}
		
		//给按钮设置tag，为了区分每个项的按钮
		vh.mInvitingTitle.setTag(position);
		// These tags must be reset on each bind, because a recycled row keeps the tags of the row
		// it showed before; onClick and its holder lookup depend on them.
		vh.mTvTime1.setTag(position);
		vh.mButton1.setTag(position);
		vh.mButton2.setTag(position);
		
		if(invitings!=null&&invitings.size()>0){
			Inviting inviting = invitings.get(position);
			
			// 设置标题
			String title=inviting.getTitle();
			title=StringUtil.subStringForSix(title);
			vh.mInvitingTitle.setText(title);
			
			// Passing -1 makes reSet show the computed day count rather than 0 while the deadline
			// is still ahead.
			reSet(inviting, vh, -1);

			// 设置招标人数
			vh.mButton1.setText(inviting.getCount() + "个投标");
			
			//读取技标截止时间数据消息
			boolean isSave=inviting.getIsSave();
			// isSave is the per-item edit mode: it becomes true after a successful detail fetch
			// and false after a successful save, so the mode survives scrolling and rebinding.
			if (isSave==true) {
				vh.mTvTime1.setEnabled(true);;//获得焦点
				vh.mTvTime1.requestFocus();
				vh.mButton2.setText("保存日期");
			}else{
				vh.mTvTime1.setEnabled(false);//编辑框不可编辑
				vh.mButton2.setText("延长期限");
			}
		
		}
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		
		// 给按钮设置tag属性，为了区分每个项目的按钮
		int position=(Integer) v.getTag();
		Log.e("position", position+"++++++position");
		
		final Inviting inviting=invitings.get(position);
		
		int tenderId=inviting.getTenderId();
		long currenttime=System.currentTimeMillis();
		// getDate is parsed as epoch milliseconds, the same unit as currentTimeMillis; a
		// non-numeric value throws NumberFormatException here.
		long bidTine=Long.valueOf(inviting.getDate());
		// Whole days between now and the deadline as computed by DateUtil, sent to the bid list
		// screen as a string.
		Integer d1=(int) DateUtil.CalculateDayforTwoDate(currenttime, bidTine);
		
		String title=inviting.getTitle();
				
		Intent intent;
		switch (v.getId ()) {
		//标题的点击事件
		case R.id.tv_managelv_inviting_title:
			intent=new Intent(context, TendersPreviewActivity.class);
			intent.putExtra("tenderId", tenderId);
			context.startActivity(intent);
			break;
		case R.id.bt_managelv_inviting_num:
			intent=new Intent(context,MyReceiveBitActivity.class);
			intent.putExtra("tenderId", tenderId);
			intent.putExtra("title", title);
			intent.putExtra("time", String.valueOf(d1));
			
			context.startActivity(intent);
			break;
		case R.id.bt_managelv_inviting:
			
			// Only the holder whose second button carries the tapped position is acted on; holders
			// of other rows are skipped.
			for(int i=0;i<vhs.size();i++){
				ViewHolder vh=vhs.get(i);
				
				int index=(Integer)vh.mButton2.getTag();
				
				if(position==index){
					
					if(inviting.getIsSave()){
						/**修改技标截止天数*/
						long current =System.currentTimeMillis();
						String day = vh.mTvTime1.getText().toString().trim();
						// With no days entered, the field and label are reset, a toast asks for a
						// positive count, and the loop moves on without sending anything.
						if(day.isEmpty()||day.equals("")){
							vh.mTvTime1.setText("");
							vh.mInvitingTime.setText(context.getResources().getString(R.string.bidbookendbid));
							Toast.makeText(context, "请输入大于0的天数", Toast.LENGTH_SHORT).show();
							continue;
						}
						long dateCount = Long.parseLong(day); //天数
						// The new deadline is now plus the entered days in milliseconds; for
						// example 3 days adds 3*24*3600*1000 = 259,200,000 ms, and since dateCount
						// is a long the product is computed in long.
						long date=current+dateCount*24*3600*1000;

                        // A second time fixed at 48 hours after now (172,800,000 ms, within int
                        // range), sent as pt.
                        long endDate = current + 48 * 3600 * 1000;
						
						GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
						gStoneHttpClient.setEnableAuthorization(true);
						
						String url="https://server.example/usr/Tender.do?v=1.0.3";
						//添加要设置的时间数据到参数中
						RequestParams params =new RequestParams();
						params.put("ti",tenderId );
						
						// Request fields are copied from the details cached by getTenderData, so
						// the update carries the tender's fetched content plus the new times.
						Tenderder tenderder = tenderders.get(tenderId);
						params.put("tt", tenderder.getTt());
						params.put("d", tenderder.getD());
						// When tl is non-empty it is sent alone; otherwise t and al are sent
						// instead. il is sent only when non-empty.
						if (tenderder.getTl().length()!=0) {
							params.put("tl", tenderder.getTl());
						}else{
							params.put("t", tenderder.getT());
							params.put("al", tenderder.getAl());
						}
						params.put("g", tenderder.getG());
						params.put("bl", tenderder.getBl());
						params.put("tn", tenderder.getTn());
						if (tenderder.getIl().length()!=0) {
							params.put("il", tenderder.getIl());
						}
						params.put("i", Float.valueOf(tenderder.getI()));
						params.put("bt",date);
						params.put("pt",endDate);
						
						try {
							gStoneHttpClient.post(context, url, params, new IJSONCallback() {
								@Override
								public void onSuccess(JSONObject json) {
									// On success the item and row return to view mode; the failure
									// callback leaves the row in edit mode and shows no message.
									inviting.setIsSave(false);
									vh.mTvTime1.setEnabled(false);
									vh.mButton2.setText("延长期限");
									
									ToastUtil.toast(context, "修改成功","s",R.drawable.dialog_success);
								}
								
								@Override
								public void onFailure(int errorCode, String message) {
								}
								
							},true);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}else{
						
						// Outside edit mode, a tap asks for a day count and fetches tender
						// details; the row enters edit mode only when that fetch succeeds.
						Toast.makeText(context, "请输入截止投标天数", Toast.LENGTH_SHORT).show();
						getTenderData(tenderId,inviting,vh);
					}
				}
				
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 设置时间的方法
	 * @param inviting
	 * @param vh
	 * @param i
	 */
	private void reSet(Inviting inviting,ViewHolder vh,int i){
		
		long current=System.currentTimeMillis();//当前时间
		long bidTine=Long.valueOf(inviting.getDate());//技标截止时间
		
		// While the deadline is ahead, the field shows a day count (0 when i is 0, otherwise the
		// DateUtil day difference) with the remaining-days label; once it has passed, the field
		// shows the formatted deadline date and the label reads as closed.
		if(current<bidTine){
			Integer d;
			if(i==0){
				d=0;
				vh.mTvTime1.setText(String.valueOf(d));
			}else{
				d = (int) DateUtil.CalculateDayforTwoDate(current, bidTine);
				vh.mTvTime1.setText(String.valueOf(d));
			}
			
			vh.mInvitingTime.setText(context.getResources().getString(R.string.bidbookendbid));

        }else{
			String time=DateUtil.formatChDate(bidTine);
			vh.mTvTime1.setText(time);
			vh.mInvitingTime.setText("截止投标");
		}
		
	}
	
	/**
	 * 获取后台数据
	 * @param tenderId
	 * @param inviting
	 * @param vh
	 */
	private void getTenderData(final int tenderId, final Inviting inviting,final ViewHolder vh){
		// The progress dialog covers the request and is dismissed in both callbacks.
		final CustomProgressDialog customProgressDialog =new CustomProgressDialog(context, "");
		customProgressDialog.show();
		GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
		gStoneHttpClient.setEnableAuthorization(true);
		
		String url="https://server.example/usr/TenderDetail.do?v=1.0.3";
		// The tender id is appended as the ti query parameter.
		url += "&ti=" + tenderId;
		try {
			gStoneHttpClient.get(context, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					customProgressDialog.dismiss();
					
					String title=json.optString("tt");
					String d=json.optString("td");
					int g=json.optInt("g");
					String tn = json.optString("tn");
					// Read with optDouble, so any fraction in "i" is kept; a missing key gives 0.
					float i=(float) json.optDouble("i", 0);
					JSONArray tl = json.optJSONArray("tl");;
					JSONArray t = json.optJSONArray("t");
					JSONArray al = json.optJSONArray("al");;
					JSONArray bl = json.optJSONArray("bl");;
					JSONArray il = json.optJSONArray("il");;
					
					// The parsed fields are cached under the tender id, replacing any earlier
					// entry, for the save request in onClick.
					Tenderder tenderder=new Tenderder(title, d, g, tn,i, tl, t, al, bl,il);
					tenderders.put(tenderId, tenderder);
					
					Log.v("tenderder", tenderder.toString());
					
					// Edit mode: the day field is enabled, focused and cleared so a fresh day
					// count can be typed, and the button offers saving.
					inviting.setIsSave(true);
					vh.mTvTime1.setEnabled(true);;//获得焦点
					vh.mTvTime1.requestFocus();
					vh.mTvTime1.setText("");
					vh.mInvitingTime.setText("天后截至投标");//初始设置为天后截至投标
					vh.mButton2.setText("保存日期");
				}
				
				@Override
				public void onFailure(int errorCode, String message) {
					customProgressDialog.dismiss();
				}


				
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Views of one row, stored as the row view's tag.
	 */
	class ViewHolder {
		TextView mInvitingTitle;
		TextView mInvitingTime;
		EditText mTvTime1;
		EditText mTvTime2;
		Button mButton1;
		Button mButton2;
	}


}
