/*
 * Shows a paged, pull-to-refresh list of evaluations for one expert, whose id comes from the
 * fragment argument "ei". onActivityCreated requests page 0 and binds the adapter to
 * contentArrayList, which the response handler fills in place before notifying the adapter.
 * Pull-to-refresh resets the page counter to 0 and pull-to-load-more increments it, each after a
 * 2-second delay. Page 0 replaces the list, later pages append to it, and a failed load-more rolls
 * the counter back so the same page is requested again.
 */
package com.velvato.usr.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvato.usr.R;
import com.velvato.usr.adapter.EvaluationListAdapter;
import com.velvato.usr.data.EvaluationContent;
import com.velvato.usr.utils.CryptoUtility;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.User;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationFragment extends Fragment{
	
	private XListView xListView;
	private Handler handler;
	private EvaluationListAdapter adapter;
	/**
	 * Shared with the adapter, so it is cleared and appended to in place rather than replaced.
	 */
	private ArrayList<EvaluationContent> contentArrayList = new ArrayList<EvaluationContent>();
	/**
	 * Index of the last page requested; load-more increments it before fetching.
	 */
	private int page = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_evaluation, container,false);
		xListView = (XListView) v.findViewById(R.id.lawyer_homepage_evaluation_list_view);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The request is asynchronous and its callback runs after this method returns, by which
		// point the adapter below has been created.
		getEvaluationlist(0);
		handler = new Handler();
		adapter = new EvaluationListAdapter(getActivity(), contentArrayList);
		xListView.setAdapter(adapter);
		
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Stops the refresh indicators before the fetch starts, not when data
						// arrives.
						onLoad();
						page = 0;
						getEvaluationlist(0);
						
					}
				}, 2000);
			}
			
			@Override
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Incremented before the request; onFailure decrements it again if this
						// page fails.
						page++;
						getEvaluationlist(page);
						onLoad();
					}
				}, 2000);
			}
		});
		
	}
	

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(Utility.getCurrentTime());
	}
	
	
	
	/**
	 * The parameter shadows the page field, so callbacks see the page this request was made for,
	 * while EvaluationFragment.this.page is the current counter.
	 */
	private void getEvaluationlist(final int page) {
		
		AsyncHttpClient client = HttpUtility.getClient();		
        String url = "https://api.legal.example/usr/CommentList.do?v=1.0.3";
        int count=10;
        int expert_id = getArguments().getInt("ei");
       
		// With ei=5 and page 1 this appends "&ei=5&c=10&p=1", asking for 10 items per page.
		url +="&ei="+expert_id+"&c="+count+"&p="+page;
	
		User user=new User(getActivity());
		// The header is generated from the finished URL, query string included, so it has to be
		// built after the parameters are appended.
		Header[] headers={CryptoUtility.genAuthHeader(url,String.valueOf(user.getUserId()),user.getToken(),"GET")};
		
		client.get(getActivity(), url, headers, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            	Log.v("evaluation_list_response", response.toString());
            	 try {
                	 EvaluationContent evaluationContent;
                	 JSONObject jsonObject;
                	 JSONArray jsonArray=response.getJSONArray("s");
                	 // A page-0 response replaces the list, so a refresh does not duplicate
                	 // entries.
                	 if (page == 0) {
                		 contentArrayList.clear();
                	 }
                	for (int i=0;i<jsonArray.length();i++) {
                		jsonObject=(JSONObject) jsonArray.get(i);
						evaluationContent = new EvaluationContent();
						evaluationContent.setUserName(jsonObject.optString("n"));
						evaluationContent.setContent(jsonObject.optString("c"));
						evaluationContent.setTimestamp(jsonObject.optLong("ts"));
						// getInt throws if "s" is missing, which stops the loop and skips
						// notifyDataSetChanged, while entries added so far stay in the list.
						evaluationContent.setRatingbarData(jsonObject.getInt("s"));
						contentArrayList.add(evaluationContent);
					}
                	adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.v("fail_statusCode", String.valueOf(statusCode));
                // Delegates to the JSON overload so both failure paths share the page rollback.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Rolls back only when the failed page is still the latest one requested; if page
                // was 2, it returns to 1 so the next load-more asks for 2 again.
                if (page > 0 && page == EvaluationFragment.this.page) {
                    EvaluationFragment.this.page--;
                }
            }

        });
    }

}
