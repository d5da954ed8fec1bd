/*
 * Shows public tenders in three tabs, filtered by a type spinner and a region popup, over one
 * XListView whose adapter is swapped per tab. Any tab, type or region change calls reload(), which
 * resets page to 0 and fetches again. Pull-up raises page and appends. Every request takes a new
 * requestSeq, and a success that is not the latest is dropped, so a slow reply cannot overwrite
 * newer data. The ranking tab fetches a fixed top list with no paging and load-more turned off.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.usr.R;
import com.velvato.usr.adapter.PrefPopListAdapter;
import com.velvato.usr.adapter.PrefectureInvitedAdapter;
import com.velvato.usr.adapter.PrefectureInvitingAdapter;
import com.velvato.usr.adapter.PrefectureRankingAdapter;
import com.velvato.usr.adapter.PrefectureSpinnerAdapter;
import com.velvato.usr.config.Config;
import com.velvato.usr.data.Bidder;
import com.velvato.usr.data.Prefecture;
import com.velvato.usr.utils.DateUtil;
import com.velvato.usr.widget.XListView;
import com.velvato.usr.widget.XListView.IXListViewListener;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招标专区：所有用户公开的招标，分"招标中"、"已中标"和"中标排行"三页，
 * 可按招标对象类型（下拉框）和地区（弹出列表）筛选。
 * 
 * 列表按页请求（每页 PAGE_COUNT 条），下拉刷新回到第 0 页，上拉加载下一页；
 * 中标排行只取前 RANKING_COUNT 名，不分页。
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class TendersPrefectureActivity extends Activity implements
		View.OnClickListener, IXListViewListener {

	private static final String TAG = "TendersPrefectureActivity";

	/** 招标中 */
	public static final int TAB_INVITING = 0;
	/** 已中标 */
	public static final int TAB_INVITED = 1;
	/** 中标排行 */
	public static final int TAB_RANKING = 2;

	/** 招标状态参数 s：1 招标中，2 已中标（与招标管理中的状态一致） */
	private static final int STATUS_INVITING = 1;
	private static final int STATUS_INVITED = 2;

	// Page size sent as c; a reply shorter than this also turns off load-more.
	private static final int PAGE_COUNT = 15;
	private static final int RANKING_COUNT = 10;

	private ActionBar actionBar;
	private ViewGroup actionBarLayout;

	private RadioGroup mRgTab;
	private Spinner mSpType;
	private LinearLayout mLLRegion;
	private TextView mTvRegion;
	private XListView mListView;
	private TextView mTvEmpty;
	private PopupWindow regionPopup;

	private PrefectureSpinnerAdapter typeAdapter;
	private PrefPopListAdapter regionAdapter;
	private PrefectureInvitingAdapter invitingAdapter;
	private PrefectureInvitedAdapter invitedAdapter;
	private PrefectureRankingAdapter rankingAdapter;

	private List<Prefecture> invitings = new ArrayList<Prefecture>();
	private List<Prefecture> inviteds = new ArrayList<Prefecture>();
	private List<Bidder> bidders = new ArrayList<Bidder>();

	private String[] regions;
	// Maps each region index to whether it is selected; exactly one entry is true after setup and
	// after every click.
	private Map<Integer, Boolean> regionMaps = new HashMap<Integer, Boolean>();

	private int currentTab = TAB_INVITING;
	/** 招标对象类型代码（prefectureTypes 的位置，0 为不限） */
	private int type = 0;
	/** 地区代码（region 的位置，0 为不限） */
	private int region = 0;
	// Zero-based page of the current tender list; only reload() and onLoadMore() change it, and a
	// failed load may step it back.
	private int page = 0;
	/** 每次请求加一；回来的不是最近一次请求时丢弃 */
	private int requestSeq = 0;
	private boolean typeSpinnerReady = false;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenders_prefecture);
		initActionBar();
		initView();
		// This is the only initial fetch, since the tab listener below does not reload for the tab
		// already current.
		loadData();
	}

	private void initActionBar() {
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_ationbar, null);
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(actionBarLayout);
		}
		// 返回
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Button right = (Button) actionBarLayout
				.findViewById(R.id.bt_tenders_title_right);
		right.setVisibility(View.INVISIBLE);
		TextView title = (TextView) actionBarLayout
				.findViewById(R.id.tv_tenders_title);
		title.setText(R.string.prefecture_title);
	}

	private void initView() {
		mRgTab = (RadioGroup) findViewById(R.id.rg_prefecture_tab);
		mSpType = (Spinner) findViewById(R.id.sp_prefecture_type);
		mLLRegion = (LinearLayout) findViewById(R.id.ll_prefecture_region);
		mTvRegion = (TextView) findViewById(R.id.tv_prefecture_region);
		mListView = (XListView) findViewById(R.id.xlv_prefecture);
		mTvEmpty = (TextView) findViewById(R.id.tv_prefecture_empty);

		mLLRegion.setOnClickListener(this);

		// 类型下拉框：标题固定，展开时箭头朝上
		String[] types = getResources().getStringArray(R.array.prefectureTypes);
		typeAdapter = new PrefectureSpinnerAdapter(this,
				R.layout.tenders_prefecture_spinner_row, types,
				getString(R.string.prefecture_type));
		mSpType.setAdapter(typeAdapter);
		typeAdapter.setSeleted(0);
		mSpType.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Marks the adapter as open when the touch ends; returning false lets the Spinner
				// still handle the touch and open its list.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					typeAdapter.onOpen();
				}
				return false;
			}
		});
		mSpType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				typeAdapter.onClose();
				// 设置适配器时会先回调一次第 0 项，那一次不重新加载
				if (!typeSpinnerReady) {
					typeSpinnerReady = true;
					return;
				}
				// Selecting the type already in use neither redraws nor reloads.
				if (type != position) {
					type = position;
					typeAdapter.setSeleted(position);
					reload();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				typeAdapter.onClose();
			}
		});

		// 地区弹出列表，默认"不限"
		regions = getResources().getStringArray(R.array.region);
		// Index 0 is the unfiltered choice and starts selected.
		for (int i = 0; i < regions.length; i++) {
			regionMaps.put(i, i == 0);
		}
		initRegionPopup();

		invitingAdapter = new PrefectureInvitingAdapter(this, invitings);
		invitedAdapter = new PrefectureInvitedAdapter(this, inviteds);
		rankingAdapter = new PrefectureRankingAdapter(this, bidders);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);

		mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int tab = TAB_INVITING;
				if (checkedId == R.id.rb_prefecture_invited) {
					tab = TAB_INVITED;
				} else if (checkedId == R.id.rb_prefecture_ranking) {
					tab = TAB_RANKING;
				}
				if (tab != currentTab) {
					currentTab = tab;
					showTab();
					reload();
				}
			}
		});
		// currentTab already equals TAB_INVITING, so this check triggers no reload; showTab() is
		// then called directly to attach the first adapter.
		mRgTab.check(R.id.rb_prefecture_inviting);
		showTab();
	}

	private void initRegionPopup() {
		View view = getLayoutInflater().inflate(
				R.layout.activity_tenders_prefecture_pop, null);
		ListView listView = (ListView) view
				.findViewById(R.id.lv_prefecture_pop);
		regionAdapter = new PrefPopListAdapter(this, regionMaps, regions);
		listView.setAdapter(regionAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rewrites every flag so that only the clicked index is true.
				for (int i = 0; i < regions.length; i++) {
					regionMaps.put(i, i == position);
				}
				regionAdapter.notifyDataSetChanged();
				regionPopup.dismiss();
				// Index 0 shows the generic region label instead of a region name.
				mTvRegion.setText(position == 0 ? getString(R.string.prefecture_region)
						: regions[position]);
				if (region != position) {
					region = position;
					reload();
				}
			}
		});
		// Half the screen high, and focusable, so it takes input while shown.
		regionPopup = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDisplayMetrics().heightPixels / 2, true);
		// A background together with outside-touchable lets a touch outside the popup close it.
		regionPopup.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.tc_white)));
		regionPopup.setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_prefecture_region:
			if (regionPopup.isShowing()) {
				regionPopup.dismiss();
			} else {
				regionPopup.showAsDropDown(mLLRegion);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 下拉框收起后窗口重新得到焦点，箭头恢复朝下
		if (hasFocus && typeAdapter != null) {
			typeAdapter.onClose();
		}
	}

	/**
	 * 按当前标签设置列表的适配器
	 */
	private void showTab() {
		BaseAdapter adapter;
		switch (currentTab) {
		case TAB_INVITED:
			adapter = invitedAdapter;
			// The ranking tab turns off load-more; both tender tabs turn it on here, and
			// loadTenders may turn it off again after a short page.
			mListView.setPullLoadEnable(true);
			break;
		case TAB_RANKING:
			adapter = rankingAdapter;
			mListView.setPullLoadEnable(false);
			break;
		default:
			adapter = invitingAdapter;
			mListView.setPullLoadEnable(true);
			break;
		}
		mListView.setAdapter(adapter);
		updateEmpty();
	}

	private void reload() {
		// Every filter or tab change starts again from the first page, which also makes the next
		// success clear the list.
		page = 0;
		loadData();
	}

	private void loadData() {
		if (currentTab == TAB_RANKING) {
			loadRanking();
		} else {
			loadTenders(currentTab == TAB_INVITED ? STATUS_INVITED
					: STATUS_INVITING);
		}
	}

	/**
	 * 招标中、已中标列表：tn 发布人或单位，tt 标题，bc 投标数，bt 投标截止时间，c 中标单位
	 */
	private void loadTenders(final int status) {
		// Tab, page and sequence are captured now, because the fields may change before the reply
		// arrives.
		final int tab = currentTab;
		final int requestPage = page;
		final int seq = ++requestSeq;
		// For example status 1, type 0, region 0 and page 2 append "&s=1&t=0&a=0&c=15&p=2" to the
		// base URL.
		String url = Config.getPrefectureTenderListUrl() + "&s=" + status
				+ "&t=" + type + "&a=" + region + "&c=" + PAGE_COUNT + "&p="
				+ requestPage;
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// Replies from an older request, or arriving while the activity finishes, are
					// dropped.
					if (seq != requestSeq || isFinishing()) {
						return;
					}
					List<Prefecture> list = tab == TAB_INVITED ? inviteds
							: invitings;
					// Page 0 replaces the list. Later pages append to it.
					if (requestPage == 0) {
						list.clear();
					}
					JSONArray array = json.optJSONArray("s");
					int n = array == null ? 0 : array.length();
					for (int i = 0; i < n; i++) {
						JSONObject object = array.optJSONObject(i);
						if (object == null) {
							continue;
						}
						list.add(new Prefecture(object.optString("tn"), object
								.optString("tt"), object.optInt("bc"), object
								.optLong("bt"), object.optString("c")));
					}
					// 不足一页说明没有更多了
					mListView.setPullLoadEnable(n >= PAGE_COUNT);
					notifyCurrent();
					onLoad();
				}

				@Override
				public void onFailure() {
					// Routes the no-argument failure into the logged version with code 0.
					onFailure(0, null);
				}

				@Override
				public void onFailure(int code, String description) {
					LogUtil.e(TAG, "loadTenders " + code + " " + description);
					// Undoes the page step of a failed load-more only when this is still the
					// latest request and page has not moved. A failed move from page 0 to 1 goes
					// back to 0, so the next pull-up asks for page 1 again.
					if (seq == requestSeq && page > 0 && page == requestPage) {
						page--;
					}
					// Stops the refresh and load-more indicators even when the reply is not the
					// latest.
					onLoad();
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 中标排行：c 单位名称，n 中标个数，按中标个数从多到少
	 */
	private void loadRanking() {
		final int seq = ++requestSeq;
		// No page parameter: the ranking always asks for the top RANKING_COUNT entries.
		String url = Config.getPrefectureRankingUrl() + "&t=" + type + "&a="
				+ region + "&c=" + RANKING_COUNT;
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					if (seq != requestSeq || isFinishing()) {
						return;
					}
					// Each ranking reply replaces the whole list.
					bidders.clear();
					JSONArray array = json.optJSONArray("s");
					int n = array == null ? 0 : array.length();
					for (int i = 0; i < n; i++) {
						JSONObject object = array.optJSONObject(i);
						if (object == null) {
							continue;
						}
						bidders.add(new Bidder(object.optString("c"), object
								.optInt("n")));
					}
					notifyCurrent();
					onLoad();
				}

				@Override
				public void onFailure(int code, String description) {
					LogUtil.e(TAG, "loadRanking " + code + " " + description);
					onLoad();
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void notifyCurrent() {
		// Redraws whichever tab is current now, then updates the empty text from that tab's list.
		switch (currentTab) {
		case TAB_INVITED:
			invitedAdapter.notifyDataSetChanged();
			break;
		case TAB_RANKING:
			rankingAdapter.notifyDataSetChanged();
			break;
		default:
			invitingAdapter.notifyDataSetChanged();
			break;
		}
		updateEmpty();
	}

	private void updateEmpty() {
		int count;
		switch (currentTab) {
		case TAB_INVITED:
			count = inviteds.size();
			break;
		case TAB_RANKING:
			count = bidders.size();
			break;
		default:
			count = invitings.size();
			break;
		}
		// The empty text follows the list size of the current tab only.
		mTvEmpty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
	}

	private void onLoad() {
		// Both indicators are stopped whichever one was running, and the refresh time label is set
		// to now.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtil.formatTime(System.currentTimeMillis()));
	}

	@Override
	public void onRefresh() {
		// Posted to the handler so the reload runs after the pull gesture callback returns.
		handler.post(new Runnable() {

			@Override
			public void run() {
				reload();
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Ranking has no further pages, so the indicator is simply stopped.
		if (currentTab == TAB_RANKING) {
			onLoad();
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				// page is raised before loadData so loadTenders captures the new page; a failure
				// may step it back.
				page++;
				loadData();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Drops posted reloads that have not run yet, and closes an open popup before the activity
		// window goes away.
		handler.removeCallbacksAndMessages(null);
		if (regionPopup != null && regionPopup.isShowing()) {
			regionPopup.dismiss();
		}
		super.onDestroy();
	}
}
