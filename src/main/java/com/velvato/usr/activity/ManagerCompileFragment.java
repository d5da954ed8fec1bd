/*
 * Shows a pull-to-refresh list of tenders requested from the tender list service with status 0,
 * loaded one page at a time into Compiler items. refreshCnt is the zero-based page index sent with
 * each request: onResume and pull-to-refresh reset it to 0 and reload, load-more raises it, and a
 * failed request lowers it again. A page-0 response replaces the compilers list and later pages
 * are appended, then the adapter is notified. The list's scroll offset is saved when scrolling
 * stops and restored in onResume. initViews creates the adapter and the handler, so it has to run
 * before onResume, onRefresh or onLoadMore.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.adapter.ManagerCompileAdapter;
import com.velvato.usr.data.Compiler;
import com.velvato.usr.utils.DateUtil;
import com.velvato.usr.widget.XListView;
import com.velvato.usr.widget.XListView.IXListViewListener;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ManagerCompileFragment
 * @Description: 综合管理中五种招投标过程的正在编辑
 * 
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ManagerCompileFragment extends ManagerBaseFragment implements
		IXListViewListener {
	private View v;
	// Sent as the s query parameter to select the tender status listed.
	private static final int COMPILESTATUS = 0;
	private XListView mListView;
	private List<Compiler> compilers = new ArrayList<Compiler>();
	private ManagerCompileAdapter adapter;
	private Handler mHandler;
	private int scrolledX;
	private int scrolledY;
	private int refreshCnt = 0 ;

	@Override
	public View createView(LayoutInflater inflater) {
		// Kept in v so initViews can find the list in it; createView has to run first.
		v = inflater.inflate(R.layout.fragment_manager_compile, null);
		return v;
	}

	@Override
	public void initViews() {
		mListView = (XListView) v.findViewById(R.id.xlv_manager_compile);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// Created here, not at field initialisation, so posting in onRefresh or onLoadMore depends
		// on initViews having run; it uses the looper of the thread that calls initViews.
		mHandler = new Handler();
		adapter = new ManagerCompileAdapter(getActivity(), compilers);
		mListView.setAdapter(adapter);
		// 记录滚动位置的监听
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                // 仅当停止滚动时才去判断  
                if (scrollState == SCROLL_STATE_IDLE && compilers.size() != 0) {  
                    // This is the view's own scroll offset, which onResume hands back to scrollTo;
                    // the list must be non-empty for it to be saved.
                    scrolledX = mListView.getScrollX();   
                    scrolledY = mListView.getScrollY();   
                }  
            }  
  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem,  
                    int visibleItemCount, int totalItemCount) {  
            }  
        }); 

	}

	@Override
	public void initNetData() {
		geneCompilers();
	}

	/**
	 * 
	 * @Title: geneCompilers
	 * @Description: 招投标过程中编辑过程页面数据
	 */
	public void geneCompilers() {
		GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
		gStoneHttpClient.setEnableAuthorization(true);
		String url = "https://tender-service.example/usr/TenderList.do?v=1.0.3";
		// Example: refreshCnt at 0 gives &s=0&c=15&p=0, the first page.
		url = url + "&s=" + COMPILESTATUS + "&c=" + 15 + "&p=" + refreshCnt;
		try {
			gStoneHttpClient.get(getActivity(), url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// Only a page-0 response wipes the list; later pages are appended.
					if (refreshCnt == 0) {
						compilers.clear();
					}
					try {
						JSONArray jsonArray = json
								.getJSONArray("s");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.get(i);
							// 代表获取招标ID，招标时间，招标文件名
							int tenderId = object.optInt("ti");
							String title = object.optString("tt");
							// A missing bt gives 0, stored as the string form of the number.
							long date = object.optLong("bt");
							Compiler compiler = new Compiler(title,
									String.valueOf(date), tenderId);
							compilers.add(compiler);
						}
						
					} catch (JSONException e) {
						// Items parsed before the error stay in the list, and the adapter is still
						// notified.
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int code, String description) {
					onFailure();
				}

				@Override
				public void onFailure() {
					// Rolls back the load-more increment so the failed page is asked for again
					// next time; a failure at page 0 leaves the index at 0.
					if (refreshCnt > 0) {
						refreshCnt--;
					}
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @Title: onLoad
	 * @Description: 加载或刷新跳出后的提示内容
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		long l = System.currentTimeMillis();
		mListView.setRefreshTime(DateUtil.formatTime(l));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting before refresh makes geneCompilers request page 0 and lets its callback
		// replace the list.
		refreshCnt = 0;
		refresh();
		mListView.scrollTo(scrolledX, scrolledY);
	}

	@Override
	public void onRefresh() {
		// Runs 2000 ms later: hide the indicators, go back to page 0 and reload.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				refreshCnt = 0;
				refresh();
			}
		}, 2000);
	}
	
	private void refresh() {
		// Empties the list and the adapter at once; the page-0 callback clears again before adding
		// items.
		compilers.clear();
		geneCompilers();
		// No null check here, so refresh needs the adapter that initViews creates.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				// The next page is requested; onFailure lowers refreshCnt again if the request
				// fails.
				refreshCnt++;
				geneCompilers();
			}
		}, 2000);
	}
}
