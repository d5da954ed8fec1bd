/*
 * Shows the signed-in user's trade history as a paged, pull-to-load list that can be filtered to
 * all, spending or income entries. initData fetches one page for the current fee_type and page
 * fields and appends the parsed rows to tradeList, which backs the list adapter. The title view
 * and arrow open a popup menu built with MyspinnerAdapter; choosing an entry clears tradeList,
 * resets page to 0 and refetches. onLoadMore advances page and fetches the next page, and a failed
 * fetch steps page back so the same page is requested again next time.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.adapter.TradeHistoryAdapter;
import com.velvato.usr.data.TradeHistoryData;
import com.velvato.usr.widget.XListView;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeHistoryActivity extends Activity implements XListView.IXListViewListener{
	
	
	
	/**
	 * Dropdown indicator; it shows the up arrow while the filter popup is open and the down arrow
	 * otherwise.
	 */
	private ImageView arrow ;
	private Context context = this;
	private PopupWindow popupWindow;
	private    ListView listView;
	private    TextView tv_trade_history;
	private    MyspinnerAdapter adapter;
	private    ImageView back_trade_history;
	int        width;
	private    XListView lv_trade_history;
	private    TradeHistoryAdapter tradeHistoryAdapter;
	/**
	 * Index of the last chosen filter row, used by MyspinnerAdapter to highlight it; -1 means none
	 * has been chosen yet.
	 */
	private    int selectedItem = -1;
	private    Handler mHandler;
	private    ArrayList<String> list;
	/**
	 * Page size sent as the "c" query parameter of each request.
	 */
	private    int count = 15;
	/**
	 * Zero-based page number of the last requested page; onLoadMore raises it and a failed request
	 * may lower it again.
	 */
	private    int page = 0;
	/**
	 * Current filter code sent as "ft": 0 for all, 2 for spending, 1 for income, as set by the
	 * popup's item handler.
	 */
	private    int fee_type = 0; 
	private    boolean popIsShow = false;    
	/**
	 * Icons for the popup rows, indexed by row position, so they must stay in step with the three
	 * labels in list.
	 */
	private    static int pop_icon[] ={R.drawable.all,
										   R.drawable.out,
										   R.drawable.in,};
	/**
	 * Rows loaded so far for the current filter; pages are appended here and the list is cleared
	 * when the filter changes.
	 */
	private    ArrayList<TradeHistoryData> tradeList = new ArrayList<TradeHistoryData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_history);
		// The action bar views are wired first; the arrow and tv_trade_history fields are then
		// looked up again from the content view below, so the later lookups are the ones kept in
		// the fields.
		initActionBar();
		WindowManager wm = this.getWindowManager();
		
		 width = wm.getDefaultDisplay().getWidth();
		 mHandler = new Handler();
		 arrow = (ImageView) findViewById(R.id.indicate);
		 back_trade_history = (ImageView)findViewById(R.id.back_trade_history);
		 lv_trade_history   = (XListView)findViewById(R.id.lv_trade_history);
		 // Enables the footer that triggers onLoadMore, which drives paging.
		 lv_trade_history.setPullLoadEnable(true);
		 lv_trade_history.setXListViewListener(this);
		 back_trade_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TradeHistoryActivity.this.finish();
				
			}
		});
		tv_trade_history = (TextView)findViewById(R.id.tv_trade_history);
		list = new ArrayList<String>();
		// Menu labels "all", "spending" and "income"; their order matches pop_icon and the cases
		// in showWindow.
		list.add("全部");
		list.add("支出");
		list.add("收入");
		adapter = new MyspinnerAdapter(this, list);
		tv_trade_history.setText("交易历史");
		arrow.setBackgroundResource(R.drawable.down_arrow);
		 
		 tv_trade_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				arrow.setBackgroundResource(R.drawable.up_arrow);
				showWindow(v);
				
			}
		});
		// Starts the first page (page 0) for the "all" filter; the response is applied
		// asynchronously through the callback.
		initData(fee_type,page);
		 tradeHistoryAdapter = new TradeHistoryAdapter(context, tradeList);
		lv_trade_history.setAdapter(tradeHistoryAdapter);
		tradeHistoryAdapter.notifyDataSetChanged();
		lv_trade_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),PaymentDetailActivity.class);
				// List positions run one ahead of tradeList indices, so position 1 opens the first
				// trade; the trade number is passed to the detail screen.
				intent.putExtra("trade_no", tradeList.get(position-1).getTrade_No());
				startActivity(intent);
				
				
			}
		});
	}
	private void initActionBar(){
		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);		
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		
		     // The custom action bar layout carries its own back button, arrow and title view,
		     // each of which opens the filter popup or closes the screen.
		     View actionBarLayout = inflater.inflate(R.layout.actionbar_trade_history, null);		
		     ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);		
		     actionBar.setCustomView(actionBarLayout, layout);
		      actionBarLayout.findViewById(R.id.back_trade_history).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
						
					}
				});
		      arrow = (ImageView) findViewById(R.id.indicate);
				arrow.setBackgroundResource(R.drawable.down_arrow);
		      arrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					arrow.setBackgroundResource(R.drawable.up_arrow);
					showWindow(v);
				
				}
			});
		      tv_trade_history = (TextView)actionBarLayout.findViewById(R.id.tv_trade_history);
		      tv_trade_history.setText("交易历史");
		      tv_trade_history.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				arrow.setBackgroundResource(R.drawable.up_arrow);
					  showWindow(v);
				}
			});
		}
	}
	/**
	 * Requests one page of trades for the given filter and appends the parsed rows to tradeList.
	 * The parameters are captured so the callback can compare them with the activity's current
	 * fee_type and page. For example, fee_type 2 and page 1 ask for the second page of 15 spending
	 * entries.
	 */
	private void initData(final int fee_type, final int page){
		String url = "https://trade.example/usr/TradeList.do?v=1.0.3&ft=" + fee_type + "&c=" + count + "&p=" + page;
		GStoneHttpClient httpClient= new GStoneHttpClient();
		httpClient.setEnableAuthorization(true);
		try{
			httpClient.get(this, url, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject response) {
					Log.v("TradeHistory_data", response.toString());
					// Drops a response whose filter no longer matches the selected one, so rows
					// from an old filter never mix into a freshly cleared list.
					if(fee_type != TradeHistoryActivity.this.fee_type){
						return;
					}
					try{
						// Each element of "s" becomes one TradeHistoryData; "s" on a row is read
						// with optInt, so a missing status becomes 0 instead of aborting the page.
						JSONArray jsonArray = response.getJSONArray("s");
						for(int i=0; i<jsonArray.length(); i++){
          	               TradeHistoryData TradList = new TradeHistoryData();
          	               JSONObject jsonObject = (JSONObject) jsonArray.get(i);
          	               TradList.setTrade_No(jsonObject.getString("tn"));
          		           TradList.setType(jsonObject.getInt("t"));
          		           TradList.setFee(jsonObject.getDouble("f"));
          		           TradList.setFee_type(jsonObject.getInt("ft"));
          		           TradList.setRemain(jsonObject.getDouble("r"));
          		           TradList.setTimestamp(jsonObject.getLong("ts"));
          		           TradList.setStatus(jsonObject.optInt("s"));
          		           tradeList.add(TradList);
          		           tradeHistoryAdapter.notifyDataSetChanged();
                        }
					}catch (JSONException e){
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
					// Shares the page rollback below after showing the server's message.
					onFailure();
				}

				@Override
				public void onFailure() {
					// Rolls back a failed load-more only if the filter and page have not changed
					// since the request. For example, if page 2 fails, page returns to 1, so the
					// next load-more asks for page 2 again; page 0 is never lowered.
					if(fee_type == TradeHistoryActivity.this.fee_type && page > 0 && page == TradeHistoryActivity.this.page){
						TradeHistoryActivity.this.page--;
					}
				}
			}, false);
			
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining window focus while the popup is marked open dismisses it and restores the down
		// arrow.
		if(popIsShow && hasFocus){
			popupWindow.dismiss();
			arrow.setBackgroundResource(R.drawable.down_arrow);
		}

	}
	@SuppressLint("NewApi")
	private void showWindow(View v){
		// Builds a new full-screen, focusable popup each time it is opened; tapping the dimmed
		// area outside the list closes it.
		View view = LayoutInflater.from(this).inflate(R.layout.mypinner_dropdown, null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
					
				}
				
			}
		});
		
		//设置背景点击popwindow外可见
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(v, 0, 20);
		popIsShow = true;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each choice clears tradeList, sets the filter code and page 0, fetches the first
				// page and attaches a new adapter over the same tradeList. Spending maps to code 2
				// and income to code 1.
				switch (position) {
				case 0:
					tv_trade_history.setText("交易历史");
					tradeList.clear();
					fee_type = 0;
					page = 0;
					initData(fee_type, 0);
					tradeHistoryAdapter = new TradeHistoryAdapter(context, tradeList);
					lv_trade_history.setAdapter(tradeHistoryAdapter);
					tradeHistoryAdapter.notifyDataSetChanged();
					break;
				case 1:
					tradeList.clear();
					tv_trade_history.setText(list.get(1));
					fee_type = 2;
					page = 0;
					initData(fee_type, 0);
					tradeHistoryAdapter = new TradeHistoryAdapter(context, tradeList);
					lv_trade_history.setAdapter(tradeHistoryAdapter);
					tradeHistoryAdapter.notifyDataSetChanged();
					
					break;
				case 2:
					tradeList.clear();
					tv_trade_history.setText(list.get(2));
					fee_type = 1;
					page = 0;
					initData(fee_type, 0);
					tradeHistoryAdapter = new TradeHistoryAdapter(context, tradeList);
					lv_trade_history.setAdapter(tradeHistoryAdapter);
					tradeHistoryAdapter.notifyDataSetChanged();
					
				default:
					break;
				}
				// Remembered so the adapter highlights this row the next time the popup opens.
				selectedItem = position;
				popupWindow.dismiss();
				popupWindow = null;
				popIsShow = false;
				arrow.setBackgroundResource(R.drawable.down_arrow);
				
			}
		});
	}
	
	/**
	 * Adapter for the filter popup. It shares the activity's list of labels, so refresh and add
	 * also change that list and the labels used when titling the screen.
	 */
	public class MyspinnerAdapter extends BaseAdapter{

		Context context;
		ArrayList<String> list;
		LayoutInflater inflater;

		private MyspinnerAdapter(Context context, ArrayList<String> list) {
			super();
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.myspinner_dropdown_items, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			viewHolder.textView.setText(list.get(position));
			// Every position needs a matching pop_icon entry; a fourth label without a fourth icon
			// would index past the array.
			viewHolder.iv_pop_icon.setBackgroundResource(pop_icon[position]);
			// Highlights the row matching selectedItem with the selected background.
			if(position == selectedItem){
				viewHolder.baseView.
				setBackgroundResource(R.drawable.exhibition_selected);
				viewHolder.textView.setTextColor(
						getResources().getColor(R.color.black));
			}else{
				viewHolder.baseView.
				setBackgroundResource(R.drawable.spinner_background_color_selector);
				
				viewHolder.textView.setTextColor(
						getResources().getColor(android.R.color.black));}
			return convertView;
		}
		//数据刷新
		public void refresh(List<String> l){
			// Clears and refills the shared label list in place, then redraws.
			list.clear();
			list.addAll(l);
			notifyDataSetChanged();
		}
		/**
		 * 添加一个元素
		 */
		public void add(String item) {
			list.add(item);
			notifyDataSetChanged();
		}

		public void add( ArrayList<String> items) {
			list.addAll(items);
			notifyDataSetChanged();
	
	}
		
     /**
      * Caches the row's icon and text views on the row's tag, so recycled rows skip the view
      * lookups.
      */
     private class ViewHolder{
		
			private   View baseView;
			private   ImageView iv_pop_icon;
			private	 TextView textView;

			public ViewHolder(View baseView){
				this.baseView = baseView;
				iv_pop_icon   = (ImageView) baseView.findViewById(R.id.pop_icon);
				textView      = (TextView) baseView.findViewById(R.id.text1);
			}
		}
	}
	/**
	 * Ends both the pull-to-refresh and the load-more indicators and sets the refresh time label
	 * to "just now".
	 */
	private void onLoad() {  
        lv_trade_history.stopRefresh();  
        lv_trade_history.stopLoadMore();  
        lv_trade_history.setRefreshTime("刚刚");  
    }  
	 @Override  
	    public void onRefresh() {  
	        // Pull-to-refresh only waits two seconds and then hides the indicator; it does not
	        // refetch any rows.
	        mHandler.postDelayed(new Runnable() {  
	  
	            @Override  
	            public void run() {  
	                onLoad();    
	            }  
	        }, 2000);  
	    }  
	    @Override  
	    public void onLoadMore() {  
	        // After a two-second delay, hides the indicators, then increments page and requests it
	        // for the current filter.
	        mHandler.postDelayed(new Runnable() {  
	  
	            @Override  
	            public void run() {  
	                onLoad();  
	                page++;
	                initData(fee_type,page);
	            }  
	        }, 2000);  
	    }  
	

}
