/*
 * Shows a pull-to-refresh list of tenders requested from the tender list service with status 1,
 * loaded one page at a time into Inviting items. Each item carries a title, a start and an end
 * timestamp, the tender id and a bc count. The page index refreshCnt is reset to 0 by onResume and
 * pull-to-refresh, raised by load-more and lowered again when a request fails; a page-0 response
 * replaces the list and later pages are appended. The fragment itself is the scroll listener,
 * saving the list's offset when scrolling stops so onResume can restore it after reloading.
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
import com.velvato.usr.adapter.ManagerInvitingAdapter;
import com.velvato.usr.data.Inviting;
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
 * @ClassName: ManagerInvitingFragment
 * @Description: 文件投标过程进行中页面内容
 * 
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ManagerInvitingFragment extends ManagerBaseFragment implements
		IXListViewListener,OnScrollListener {

	// Sent as the s query parameter to select the tender status listed.
	private static final int INVITINGSTATUS = 1;
	// Static, so every instance of this class reads and changes the same page index.
	private static int refreshCnt = 0;
	private View v;
	private XListView mListView;
	private List<Inviting> invitings = new ArrayList<Inviting>();
	private ManagerInvitingAdapter adapter;
	private Handler mHandler = new Handler();

	private int scrolledX;
	private int scrolledY;
	
	
	@Override
	public View createView(LayoutInflater inflater) {
		// Uses its own layout, and initViews looks up the list inside the view kept in v.
		v = inflater.inflate(R.layout.fragment_manager_inviting, null);
		return v;
	}

	@Override
	public void initViews() {
		mListView = (XListView) v.findViewById(R.id.xlv_manager_inviting);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter = new ManagerInvitingAdapter(getActivity(), invitings);
		mListView.setAdapter(adapter);
		// The fragment handles scroll events itself; see onScrollStateChanged below.
		mListView.setOnScrollListener(this);
	}

	@Override
	public void initNetData() {
		geneInvitings();

	}

	public void geneInvitings() {
		GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
		gStoneHttpClient.setEnableAuthorization(true);

		// 获取招标进行中的列表

		String url = "https://tender-service.example/usr/TenderList.do?v=1.0.3";

		// Example: refreshCnt at 1 gives &s=1&c=15&p=1, the second page.
		url = url + "&s=" + INVITINGSTATUS + "&c=" + 15 + "&p=" + refreshCnt;
		try {
			gStoneHttpClient.get(getActivity(), url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// Only a page-0 response clears the list; later pages are appended.
					if (refreshCnt == 0) {
						invitings.clear();
					}
					try {
						JSONArray jsonArray = json
								.getJSONArray("s");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.get(i);

							int tenderId = object.optInt("ti");
							Log.e("tenderId", String.valueOf(tenderId));
							String title = object.optString("tt");
							long date = object.optLong("bt");
							// Missing bt or pt gives 0, and bc gives 0 when absent.
							long endDate = object.optLong("pt");
							int count = object.optInt("bc");
							// Both timestamps are stored as decimal strings, and each item is
							// created with false as its last argument.
							Inviting inviting = new Inviting(title,
									String.valueOf(date),
									String.valueOf(endDate), tenderId, count,
									false);
							invitings.add(inviting);
						}
					} catch (JSONException e) {
						// A parse error keeps the items added so far, and the adapter is still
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
					// Reverses the load-more increment so the failed page is requested again; e.g.
					// a failure at p=2 sets refreshCnt back to 1.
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
		// Hides both indicators and shows the current time, formatted by DateUtil, as the refresh
		// time.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		long l = System.currentTimeMillis();
		mListView.setRefreshTime(DateUtil.formatTime(l));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page, so the list matches the page index.
		refreshCnt = 0;
		refresh();
		// Restores the offset last saved in onScrollStateChanged.
		mListView.scrollTo(scrolledX, scrolledY);
	}

	@Override
	public void onRefresh() {
		// Waits 2000 ms, then hides the indicators, resets to page 0 and reloads.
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
		// Empties the shown list at once; the page-0 callback clears again before filling it.
		invitings.clear();
		geneInvitings();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				// The index is raised before the request so geneInvitings asks for the next page.
				refreshCnt++;
				geneInvitings();
			}
		}, 2000);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is SCROLL_STATE_IDLE; the offset is saved only when scrolling has stopped and the list
		// has items.
		if (scrollState == 0 && invitings.size() != 0) {
			scrolledX = mListView.getScrollX();
			scrolledY = mListView.getScrollY();
			
		}
	}

	// Left empty: only the change to idle matters for saving the offset.
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
