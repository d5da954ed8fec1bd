/*
 * Shows the bids received for one tender task in a pull-to-refresh list. onCreate reads the task
 * id, title and time from the launching intent, then getBidData fetches one page of 15 bids with a
 * signed GET and appends them to the shared bids list. The first successful page posts message 1
 * to the handler, which builds and binds the adapter; later pages only notify it. Pull-down clears
 * the list and resets paging, pull-up asks for the next page, and a "colse_MyRBAct" broadcast
 * closes the screen.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.utils.CryptoUtil;
import com.velvato.common.widget.CustomProgressDialog;
import com.velvato.usr.R;
import com.velvato.usr.adapter.MyReceiveBidAdapter;
import com.velvato.usr.data.Bid;
import com.velvato.usr.utils.DateUtil;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.User;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收到的投标页面
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class MyReceiveBitActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	private Button mTitleRight;
	private TextView mTitleCenter;
	private TextView mTvTaskTitle;
	private RelativeLayout relativeLayout;
	private XListView xListView;
	private BaseAdapter adapter;
	private Context context;
	// Stays -1 when the intent has no "tenderId"; title and time then stay null, and the handler
	// never builds an adapter.
	private int tenderId;
	private String title;
	private String time;
	// Page index sent as p: starts at 0, onLoadMore adds one and onRefresh resets it to 0.
	private int refreshCnt = 0;
	// True until a response has handed message 1 to the handler; onRefresh sets it back so the
	// reloaded first page binds a new adapter.
	private boolean isFirst = true;
	// Shared by every response and the adapter: responses append to it, onRefresh clears it, and
	// the adapter reads the same list.
	private List<Bid> bids = new ArrayList<Bid>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreceivebid);
		context = this;
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerBoradcastReceiver();
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_ationbar, null);

		actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		// 返回按钮触发事件
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		initView();
		tenderId = getIntent().getIntExtra("tenderId", -1);
		if(tenderId!=-1){
			title = getIntent().getStringExtra("title");
			mTvTaskTitle.setText(title);
			time = getIntent().getStringExtra("time");
		}
		// First load, with refreshCnt 0 and isFirst true.
		getBidData();
		
	}

	public void registerBoradcastReceiver() {
		Log.e("IntentFilter", "IntentFilter");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("colse_MyRBAct");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	

	/**
	 * 实现广播重写BroadcastReceiver
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("colse_MyRBAct")) {
				finish();
			}
		}
	};

	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// Drops pending delayed refresh or load-more runnables so none runs getBidData after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化布局
	 */
	public void initView() {
		// 右标题
		mTitleRight = (Button) actionBarLayout
				.findViewById(R.id.bt_tenders_title_right);
		mTitleRight.setVisibility(View.INVISIBLE);

		// 中标题
		mTitleCenter = (TextView) actionBarLayout
				.findViewById(R.id.tv_tenders_title);

		// 设置标题文字
		mTitleCenter.setText("我收到的投标");

		mTvTaskTitle = (TextView) findViewById(R.id.tv_receivebid_tasktitle);
		
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_myreceivebid);
		relativeLayout.setOnClickListener(this);

		xListView = (XListView) findViewById(R.id.lv_receivebid);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击跳转招标任务预览页面
		case R.id.rl_myreceivebid:
			Intent intent = new Intent(context, TendersPreviewActivity.class);
			intent.putExtra("tenderId", tenderId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		long time = System.currentTimeMillis();
		xListView.setRefreshTime(DateUtil.formatTime(time));
	}

	@Override
	public void onRefresh() {
		// Runs on the main thread after 2 seconds; onLoad then stops the list's refresh header and
		// stamps the refresh time.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The list is emptied and shown empty before the new first page arrives, so
				// reloaded bids are not appended to old ones.
				bids.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				refreshCnt = 0;
				isFirst = true;
				getBidData();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Next page number; after two pull-ups the request carries p=2.
				refreshCnt ++;
				getBidData();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				onLoad();
			}
		}, 2000);
	}
	
	// Runs on the main thread; only what == 1 is handled, and onSuccess sets 1 only when at least
	// one bid arrived, so an empty first page binds no adapter.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if(time!=null){
					// The adapter wraps the same bids list, so later appends show up after
					// notifyDataSetChanged.
					adapter = new MyReceiveBidAdapter(context, bids, title, time);
					xListView.setAdapter(adapter);
				}
				break;
			}
			
			super.handleMessage(msg);
		};
	};
	
	private void getBidData(){
		// Shown on every request; the callbacks below dismiss it on a 200 success or on failure.
		final CustomProgressDialog customProgressDialog = new CustomProgressDialog(
				context, "");//加载框
        customProgressDialog.show();
		AsyncHttpClient client = HttpUtility.getClient();
		
		String v = "1.0.3";
		String url = "https://api.example/usr/BidList.do";
		url += "?v=" + v;
		url += "&ti="+ tenderId;//招标任务id
		url += "&c=" + "15";    //显示数量
		// For task 7 on the third page the query ends "&ti=7&c=15&p=2".
		url += "&p=" + refreshCnt ;   //第几页

		// userid and token
    	User user = new User(context);
    	Log.e("userID", String.valueOf(user.getUserId()));
        // The header is computed from the finished URL including its query, so it must be built
        // after all parameters are appended.
        Header header[] = {CryptoUtil.genAuthHeader(url,String.valueOf(user.getUserId()), String.valueOf(user.getToken()), "GET")};
        
		client.get(context, url, header,null, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(statusCode==200){
					customProgressDialog.dismiss();//关闭加载框
					Message message =new Message();
					try {
						
						// A missing "s" array throws JSONException, which is caught below, so no
						// bids are added and no message is sent.
						JSONArray jsonArray = response.getJSONArray("s");
						for(int i=0; i<jsonArray.length(); i++){
							JSONObject job = (JSONObject)jsonArray.get(i);
							int bi = job.optInt("bi");//投标id
							int ei = job.optInt("ei");//发布企业id
							String n = job.optString("n");//投标人名称
							String c = job.optString("c");//投标人公司
							float o = job.optInt("o");//投标总价
							float p = job.optInt("p");//打款金额
							int pt = job.optInt("pt");//支付状态
							Bid bid = new Bid(bi,ei,n,c,o,p,pt);
							bids.add(bid);
							  // Only the last element sets what to 1; with an empty array it stays
							  // 0 and the handler ignores it.
							  if(i==jsonArray.length()-1){
								  message.what=1;
							  }
						}
						
						// The first page hands off to the handler to create the adapter; later
						// pages just refresh the existing one.
						if(isFirst){
							isFirst = false;
							handler.sendEmptyMessage(message.what);
						} else if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

	

			}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				customProgressDialog.dismiss();
				Log.v("statusCode", String.valueOf(statusCode));
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(context, Utility.getErrorCodeDescription(statusCode), 0).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				customProgressDialog.dismiss();
				Log.v("statusCode", String.valueOf(statusCode));
				Toast.makeText(context, Utility.getErrorCodeDescription(statusCode), 0).show();
			}
			
		});
	}
}
