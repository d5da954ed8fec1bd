/*
 * Shows a paged list of evaluations for one expert, whose id comes from the launching intent.
 * getEvaluationlist requests one page of 20 items and appends the parsed items to
 * contentArrayList, which is the list the adapter displays, then refreshes the adapter.
 * Pull-to-refresh resets page to 0 and clears the list before asking again. Load-more advances
 * page, and a failed request steps it back. Both actions wait two seconds on the handler before
 * they run.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.adapter.EvaluationListAdapter;
import com.velvato.usr.data.EvaluationContent;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.XListView;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//历史评价
public class CommentActivity extends Activity{

	private XListView xListView;
	private EvaluationListAdapter adapter;
	private Handler handler;
	/**
	 * The adapter is given this same list, so appending to it or clearing it and then calling
	 * notifyDataSetChanged is how the screen changes.
	 */
	private ArrayList<EvaluationContent> contentArrayList = new ArrayList<EvaluationContent>();
	/**
	 * Read once in onCreate. It is -1 when the intent carries no "expId" extra, and that value is
	 * still sent in the query.
	 */
	private int expId;
	/**
	 * Zero-based index of the last page requested.
	 */
	private int page=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_evaluation);
		
		initActionBar();
		
		expId = getIntent().getIntExtra("expId", -1);
		xListView = (XListView)findViewById(R.id.lawyer_homepage_evaluation_list_view);
		
		getEvaluationlist(page);
		adapter = new EvaluationListAdapter(this, contentArrayList);
		xListView.setAdapter(adapter);
		handler = new Handler();
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Resetting page before the fetch makes later load-more calls count from
						// the first page again.
						page = 0;
						contentArrayList.clear();
						getEvaluationlist(0);
						adapter.notifyDataSetChanged();
						// Stops the pull indicators as soon as the request is sent, not when its
						// response arrives.
						onLoad();
					}
				}, 2000);
				
			}
			
			@Override
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Moved forward before the request; onFailure moves it back if this page
						// cannot be fetched.
						page++;
						getEvaluationlist(page);
						onLoad();
						
					}
				}, 2000);
			} 
		});
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {  
		    actionBar.setDisplayShowHomeEnabled(false);  
		    actionBar.setDisplayShowTitleEnabled(false);  
		    actionBar.setDisplayShowCustomEnabled(true);  
		    LayoutInflater inflator = (LayoutInflater) this  
		            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		    View v = inflator.inflate(R.layout.actionbar_my_custom,null);  
		    android.app.ActionBar.LayoutParams layout = new ActionBar.LayoutParams(  
		            ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);  
		    actionBar.setCustomView(v, layout);  
		    View back = v.findViewById(R.id.actionbar_custom_back);
		    back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		    
		    TextView tv_actionbar = (TextView) v.findViewById(R.id.actionbar_custom_tv);
		    tv_actionbar.setText("历史评价");
		}  		
	}
	
	private void onLoad(){
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(Utility.getCurrentTime());
	}
	
	//历史评价
		private void getEvaluationlist(final int p){
			String url = "https://comments.example/usr/CommentList.do?v=1.0.3";
			int c = 20;
			// For example, expId 42 and p 2 give "...&ei=42&c=20&p=2", which is items 41 to 60
			// with pages of 20.
			url = url + "&ei=" + expId + "&c="+c+"&p=" + p;
			try {
				GStoneHttpClient client = GStoneHttpClient.create(true);
				client.get(this, url, new IJSONCallback() {
					
					@Override
					public void onSuccess(JSONObject response) {
						Log.v("ok_response",response.toString());
						try {
							System.out.println("评价列表："+response.getJSONArray("s"));
			
							JSONArray jsonArray = response.getJSONArray("s");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								EvaluationContent evaluationContent = new EvaluationContent();
								evaluationContent.setUserName(jsonObject.optString("n", ""));
								evaluationContent.setContent(jsonObject.optString("c", ""));
								evaluationContent.setTimestamp(jsonObject.optLong("ts"));
								// getInt throws if an item has no "s", which ends the loop. Items
								// added before that stay, and the adapter is still refreshed
								// below.
								evaluationContent.setRatingbarData(jsonObject.getInt("s"));
								contentArrayList.add(evaluationContent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					}
					
					@Override
					public void onFailure(int errorCode, String errorDescription) {
						Toast.makeText(getApplicationContext(),
								Utility.getErrorCodeDescription(errorCode),
								Toast.LENGTH_LONG).show();
						// After the toast, this reuses the page rollback of the no-argument
						// failure path.
						onFailure();
					}

					@Override
					public void onFailure() {
						// Rolls back only while this request's page is still the current one. If
						// page 3 fails, page becomes 2. If a refresh has set page to 0 in the
						// meantime, nothing changes, and page 0 is never lowered.
						if (p > 0 && p == page) {
							page--;
						}
					}
				});
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
}
