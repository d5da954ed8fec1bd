/*
 * Shows a search box over a paged list of experts. Submitting a search from the keyboard resets
 * the list and fetches page 0, and pulling up for more fetches the next page with the same
 * submitted keyword. Both paths go through requestSearchExpert, which builds a GET URL, parses the
 * "s" array of the JSON reply into ExpertsItem rows appended to the shared list, advances page and
 * enables pull-to-load only when a full page came back. mRequestSeq is bumped on each refresh and
 * checked in the success callback, so a reply from an older search is ignored. Tapping a row opens
 * LawyerActivity for that expert.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.adapter.ExpertsItemAdapter;
import com.velvato.usr.data.ExpertsItem;
import com.velvato.common.utils.TextUtil;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.ClearEditText;
import com.velvato.usr.widget.XListView;
import com.velvato.usr.widget.XListView.IXListViewListener;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchExpertActivity extends Activity implements OnClickListener,
		IXListViewListener {

	private LinearLayout mParentLl;
	private ClearEditText mSearchExpertEt;
	private TextView mCancelTv;
	private TextView mNoResultTv;
	private XListView mListView;

	private ExpertsItemAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared on refresh and appended to on each
	 * successful reply, so the adapter must be notified after either change.
	 */
	private ArrayList<ExpertsItem> expertsDataArrayList = new ArrayList<ExpertsItem>();
	/**
	 * Page size sent as c, and compared with the reply length to decide whether more pages may
	 * exist.
	 */
	private int count = 20;
	/**
	 * Zero-based page index sent as p; it is reset to 0 on refresh and advanced after each
	 * non-empty reply.
	 */
	private int page = 0;
	private Handler mHandler = new Handler();
	private int special = 0;
	private int area = 0;
	private int grade = 0;
	private int type;
	/**
	 * Last submitted keyword, set only when a search is submitted from the keyboard.
	 */
	private String keywords;
	private String TAG = "SearchExpertActivity";
	private boolean mIsRefresh = false;
	/**
	 * Generation counter that is incremented per refresh and captured by each request, so late
	 * replies from an older search can be recognised and dropped.
	 */
	private int mRequestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_expert);
		// Anchors the window at the top and stretches it to the full screen, so the search bar
		// sits at the top edge.
		getWindow().setGravity(Gravity.TOP);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		initView();
	}

	private void initView() {
		mParentLl = (LinearLayout) findViewById(R.id.activity_search_expert_parent_ll);
		mSearchExpertEt = (ClearEditText) findViewById(R.id.activity_search_expert_et);
		mCancelTv = (TextView) findViewById(R.id.activity_search_expert_cancel_tv);
		mNoResultTv = (TextView) findViewById(R.id.activity_search_expert_no_result_tv);
		mListView = (XListView) findViewById(R.id.activity_search_expert_lv);
		// Pull-to-refresh and load-more start disabled; load-more is turned on only by
		// requestSearchExpert once a full page arrives.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mSearchExpertEt.setHintTextColor(getResources().getColor(
				R.color.gstone_text_color));
		mSearchExpertEt.setHint("关键字");
		initData();
		setListener();
	}

	private void initData() {
		adapter = new ExpertsItemAdapter(this, expertsDataArrayList);
		mListView.setAdapter(adapter);
	}

	private void setListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position != 0) {
					// Row positions are offset by the one header, e.g. tapping position 3 opens
					// the item at index 2.
					ExpertsItem expertsData = expertsDataArrayList
							.get(position - 1);
					Log.v("someone", expertsData.toString());
					Intent intent = new Intent(SearchExpertActivity.this,
							LawyerActivity.class);
					intent.putExtra("expert_id", expertsData.getUid());
					startActivity(intent);
				}
			}
		});

		mSearchExpertEt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// Only the keyboard's search action is handled; it is consumed even when the box
				// is empty or the text is rejected, so the keyboard does not act on it further.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keywords = mSearchExpertEt.getText().toString().trim();
					if (!TextUtil.isEmpty(keywords)) {
						if (!Util.checkSearchInput(keywords)) {
							ToastUtils
									.makeText(SearchExpertActivity.this,
											"抱歉，搜索内容只能包含中文、英文、数字、下划线",
											Toast.LENGTH_SHORT);
						} else {
							AndroidUtil.setInputmethodHide(
									SearchExpertActivity.this,
									mSearchExpertEt);
							// onRefresh reads the keywords field just set, clears the list and
							// starts again at page 0.
							onRefresh();
							mListView.setVisibility(View.VISIBLE);
						}
					}
					result = true;
				}
				return result;
			}
		});
		mSearchExpertEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// keywords is set only when a search is submitted, so onLoadMore keeps sending the
				// keyword of the results on screen.
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mCancelTv.setOnClickListener(this);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Utility.getCurrentTime());
	}

	/**
	 * Starts a fresh search: the list is cleared and page reset before the request so the reply
	 * fills an empty list, and the sequence bump invalidates any reply still pending from the
	 * previous search.
	 */
	@Override
	public void onRefresh() {
		onLoad();
		expertsDataArrayList.clear();
		page = 0;
		mRequestSeq++;
		requestSearchExpert(type, keywords, special, area, grade, "检索结果为空");
		if (adapter != null) {
			// Redraws right away so the old results disappear while the request is in flight.
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Fetches the next page with the current page, keyword and sequence; the list is kept, so the
	 * results are appended.
	 */
	@Override
	public void onLoadMore() {
		onLoad();
		requestSearchExpert(type, keywords, special, area, grade, "没有更多结果");
	}

	public void requestSearchExpert(int type, String keywords, int special,
			int region, int grade, final String noResultRender) {
		// Disables load-more while this request runs, so a second pull cannot fire a duplicate
		// request for the same page.
		mListView.setPullLoadEnable(false);
		final int requestSeq = mRequestSeq;
		try {
			String url = null;
			// With no keyword the query filters by s, a and g; with a keyword only k, c and p are
			// sent, the keyword URL-encoded as UTF-8, e.g. "ab c" becomes "ab+c".
			if (keywords == null || keywords.equals("")) {
				url = "https://service.example"
						+ "/usr/QueryExpert.do?v=2.2.2&c=" + count + "&p="
						+ page + "&s=" + special + "&a=" + region + "&g="
						+ grade;
			} else {
				url = "https://service.example"
						+ "/usr/QueryExpert.do?v=2.2.2&k="
						+ URLEncoder.encode(keywords, "UTF-8") + "&c=" + count
						+ "&p=" + page;
			}
			Log.v("search_url", url);
			GStoneHttpClient.create(true).get(SearchExpertActivity.this, url,
					new IJSONCallback() {

						@Override
						public void onFailure() {
							stopList();
						}

						@Override
						public void onFailure(int code, String description) {
							stopList();
						}

						@Override
						public void onSuccess(JSONObject json) {
							// Drops replies from a search that has since been replaced by a
							// refresh.
							if (requestSeq != mRequestSeq) {
								return;
							}
							LogUtil.i(TAG, "json:" + json.toString());
							if (json.has("s")) {
								// An empty or missing s array means no rows: the caller's message
								// (empty result or no more results) is shown and the list is left
								// as it is.
								if (json.optJSONArray("s").length() != 0) {
									try {
										JSONArray jsonArray = json
												.getJSONArray("s");

										for (int i = 0; i < jsonArray.length(); i++) {
											ExpertsItem expertsDatas = new ExpertsItem();
											JSONObject jsonObject = (JSONObject) jsonArray
													.get(i);
											expertsDatas
													.setUid(jsonObject
															.optInt("ei"));
											expertsDatas.setName(jsonObject
													.optString("en", ""));
											expertsDatas.setGrade(jsonObject
													.optString("g", ""));
											expertsDatas
													.setHeadPath(jsonObject
															.optString("p"));
											expertsDatas
													.setCertifiStatus(jsonObject
															.optInt("sts"));
											expertsDatas
													.setType(jsonObject
															.optInt("t"));
											expertsDatas
													.setCompany(jsonObject
															.optString("c", ""));

											expertsDatas
													.setIndtroduction(jsonObject
															.optString("d", ""));
											// Fees default to -1 when tf or pf is absent from the
											// item.
											expertsDatas
													.setText_fee((float) jsonObject
															.optDouble("tf",
																	-1));
											expertsDatas
													.setPhone_fee((float) jsonObject
															.optDouble("pf",
																	-1));
											Log.v("expt", jsonObject.toString());
											expertsDataArrayList
													.add(expertsDatas);
										}
										if (mIsRefresh) {
											page = 1;
										} else {
											page++;
										}
										// A short page is taken as the last one: with count 20, a
										// reply of 7 rows disables load-more, while 20 rows enable
										// it for the next pull.
										if (jsonArray.length() < count) {
											mListView.setPullLoadEnable(false);
										} else {
											mListView.setPullLoadEnable(true);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Ends the refresh and load-more animations and shows the
									// appended rows, unhiding the list if it was gone.
									stopList();
									adapter.notifyDataSetChanged();
									if (mNoResultTv.getVisibility() == View.VISIBLE) {
										mNoResultTv.setVisibility(View.GONE);
									}
									if (mListView.getVisibility() == View.GONE) {
										mListView.setVisibility(View.VISIBLE);
									}

								} else {
									ToastUtils.makeText(
											getApplicationContext(),
											noResultRender, Toast.LENGTH_SHORT);
								}
							} else {
								ToastUtils.makeText(getApplicationContext(),
										noResultRender, Toast.LENGTH_SHORT);
							}
						}
					}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops both list animations; it is also called on network failure so the spinner does not
	 * stay on.
	 */
	private void stopList() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_search_expert_cancel_tv:
			finish();
			break;
		}
	}

}
