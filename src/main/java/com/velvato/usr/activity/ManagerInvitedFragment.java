/*
 * Shows a pull-to-refresh list of tenders requested from the tender list service with status 2,
 * loaded one page at a time. Each response item supplies an id, title, a bc count, a c value and a
 * gi value, which become a Compiler item in the compilers list that the adapter renders.
 * refreshCnt is the zero-based page index: onResume and pull-to-refresh reset it to 0 and reload,
 * load-more raises it, and a failed request lowers it again. The scroll offset is saved when
 * scrolling stops and restored in onResume.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.adapter.ManagerInvitedAdapter;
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
 * @ClassName: ManagerInvitedFragment
 * @Description: 综合管理中五种招投标过程的招标情况
 * 
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ManagerInvitedFragment extends ManagerBaseFragment implements
		IXListViewListener {

	private View v;
	// Sent as the s query parameter to pick the tender status listed.
	private static final int INVITEDSTATUS = 2;
	private XListView mListView;
	private List<Compiler> compilers = new ArrayList<Compiler>();
	private ManagerInvitedAdapter adapter;
	private Handler handler = new Handler();

	private int refreshCnt = 0;
	
	private int scrolledX;
	private int scrolledY;
	
	
	@Override
	public View createView(LayoutInflater inflater) {
		// Kept in v so initViews can look up the list inside it.
		v = inflater.inflate(R.layout.fragment_manager_compile, null);
		return v;
	}

	@Override
	public void initViews() {
		mListView = (XListView) v.findViewById(R.id.xlv_manager_compile);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// compilers is handed to the adapter; every change to it below is followed by
		// notifyDataSetChanged.
		adapter = new ManagerInvitedAdapter(getActivity(), compilers);
		mListView.setAdapter(adapter);
		
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is SCROLL_STATE_IDLE: the offset is recorded only after scrolling stops and
				// while the list holds items.
				if (scrollState == 0 && compilers.size() != 0) {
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

	public void geneCompilers() {
		GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
		gStoneHttpClient.setEnableAuthorization(true);

		String url = "https://tender-service.example/usr/TenderList.do?v=1.0.3";

		// Example: after two load-mores refreshCnt is 2 and the URL ends in &s=2&c=15&p=2.
		url = url + "&s=" + INVITEDSTATUS + "&c=" + 15 + "&p=" + refreshCnt;

		try {
			gStoneHttpClient.get(getActivity(), url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// Page 0 replaces the list; any later page is appended.
					if (refreshCnt == 0) {
						compilers.clear();
					}
					try {
						JSONArray jsonArray_compiler = json
								.getJSONArray("s");
						for (int i = 0; i < jsonArray_compiler.length(); i++) {
							JSONObject object = (JSONObject) jsonArray_compiler
									.get(i);
							int tenderId = object.optInt("ti");
							String title = object.optString("tt");
							// optInt and optLong return 0 when bc or gi is missing, so an absent
							// count does not throw.
							int tenders = object.optInt("bc");
							String company = object.optString("c");
							long gi = object.optLong("gi");
							// Logs each gi value at verbose level under the tag gi.
							Log.v("gi",gi + "gggggg");
							// No date is read for this status; the item is built from the title,
							// id, bc count, c value and gi.
							Compiler compiler = new Compiler(title,
									tenderId, tenders, company,gi);
							compilers.add(compiler);
						}
					} catch (JSONException e) {
						// Items parsed before the error remain, and the adapter below is still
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
					// Undoes the increment made by onLoadMore, so the same page is requested on
					// the next load-more; the index never goes below 0.
					if (refreshCnt > 0) {
						refreshCnt--;
					}
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The header shows the time of this refresh, formatted by DateUtil.
		long l = System.currentTimeMillis();
		mListView.setRefreshTime(DateUtil.formatTime(l));
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshCnt = 0;
		refresh();
		// Moves the list back to the offset saved by the scroll listener.
		mListView.scrollTo(scrolledX, scrolledY);
	}

	@Override
	public void onRefresh() {
		// After 2000 ms: hide the indicators, return to page 0 and reload.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				refreshCnt = 0;
				refresh();
			}
		}, 2000);
	}

	private void refresh() {
		// Shows an empty list at once; the page-0 callback clears again before filling it.
		compilers.clear();
		geneCompilers();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				// Asks for the next page; onFailure rolls the index back on error.
				refreshCnt++;
				geneCompilers();
			}
		}, 2000);
	}

}
