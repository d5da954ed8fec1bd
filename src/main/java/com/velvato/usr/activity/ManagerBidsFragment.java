/*
 * Shows a pull-to-refresh list of tenders requested from the tender list service with status 3,
 * loaded one page at a time. refreshCnt is the zero-based page index used by every path: onResume
 * and pull-to-refresh set it to 0 and reload, load-more raises it by one, and a failed request
 * lowers it again. geneCompilers parses each response into Compiler items in the compilers list,
 * which the adapter renders. The scroll listener saves the list's scroll offset when scrolling
 * stops, and onResume restores it after reloading.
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
import com.velvato.usr.adapter.ManagerBidsAdapter;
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
 * @ClassName: ManagerBidsFragment
 * @Description: 综合管理中五种招投标过程的投标情况
 * 
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ManagerBidsFragment extends ManagerBaseFragment implements
		IXListViewListener {

	private View v;
	// Sent as the s query parameter, which picks the tender status the server lists.
	private static final int BIDSTATUS = 3;
	private XListView mListView;
	private List<Compiler> compilers = new ArrayList<Compiler>();
	private ManagerBidsAdapter adapter;
	private Handler handler = new Handler();
	
	private int refreshCnt = 0;
	
	private int scrolledX;
	private int scrolledY;
	
	
	@Override
	public View createView(LayoutInflater inflater) {
		// Inflated with no parent, and kept in v because initViews looks up the list inside it, so
		// createView has to run first.
		v = inflater.inflate(R.layout.fragment_manager_compile, null);
		return v;
	}

	@Override
	public void initViews() {
		mListView = (XListView) v.findViewById(R.id.xlv_manager_compile);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// compilers is handed to the adapter; each later change to it is followed by
		// notifyDataSetChanged.
		adapter = new ManagerBidsAdapter(getActivity(), compilers);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is SCROLL_STATE_IDLE, so the offset is saved only once scrolling stops and
				// only while the list has items; an empty list keeps the last saved offset.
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

		// Example: with refreshCnt at 2 the URL ends in &s=3&c=15&p=2.
		url = url + "&s=" + BIDSTATUS + "&c=" + 15 + "&p=" + refreshCnt;

		try {
			gStoneHttpClient.get(getActivity(), url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// A page-0 response replaces the list; responses for later pages are appended
					// to it.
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
							// optLong gives 0 when bt is absent, and the number is stored as its
							// decimal string.
							long date = object.optLong("bt");
							Compiler compiler = new Compiler(title,
									String.valueOf(date), tenderId);
							compilers.add(compiler);
						}
					} catch (JSONException e) {
						// A parse error ends the loop early, but items already added stay and the
						// adapter is still notified below.
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int code, String description) {
					// Both failure callbacks share the same page rollback.
					onFailure();
				}

				@Override
				public void onFailure() {
					// Undoes the increment made by onLoadMore so the next load-more asks for the
					// same page again: a failed request for p=3 leaves refreshCnt at 2, and the
					// next load-more sends p=3 again. It never drops below 0.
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
		// Hides both the pull-to-refresh and the load-more indicators, then stamps the header with
		// the current time formatted by DateUtil.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		long l = System.currentTimeMillis();
		mListView.setRefreshTime(DateUtil.formatTime(l));
	}

	@Override
	public void onResume() {
		super.onResume();
		// refresh() does not reset refreshCnt, so reset it here to fetch the first page again.
		refreshCnt = 0;
		refresh();
		// Returns the list to the offset the scroll listener last saved.
		mListView.scrollTo(scrolledX, scrolledY);
	}

	@Override
	public void onRefresh() {
		// The reload runs 2000 ms later through the handler; onLoad hides the indicator before the
		// new request is sent.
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
		// Clearing and notifying here empties the shown list at once; the page-0 callback clears
		// again before filling it.
		compilers.clear();
		geneCompilers();
		// adapter stays null until initViews runs.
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
				// The page index is raised before the request so geneCompilers asks for the next
				// page.
				refreshCnt++;
				geneCompilers();
			}
		}, 2000);
	}
}
