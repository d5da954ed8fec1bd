/*
 * Shows a read-only preview of one tender, fetched from the server by the id passed in the
 * launching Intent. onCreate sets up a custom action bar and the views, then getNetData requests
 * the detail. On success, its callback parses the JSON fields and hands them to dataSynchroniz,
 * which fills the text fields, the type, region and content grids, the contact list and the image
 * strip. Contacts are found by matching the returned phone numbers against LinkmanUtil's contacts.
 * Tapping an image opens PhotoViewerActivity with the current imageList and the tapped position.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.adapter.HorizontalScrollViewAdapter;
import com.velvato.usr.adapter.PreviewAdapter;
import com.velvato.usr.adapter.TendersReleaseTypeAdapter;
import com.velvato.usr.data.Directory;
import com.velvato.usr.utils.DateUtil;
import com.velvato.usr.utils.LinkmanUtil;
import com.velvato.usr.utils.ListViewUtil;
import com.velvato.usr.widget.MyGridView;
import com.velvato.usr.widget.MyHorizontalScrollView;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyHorizontalScrollView.OnItemClickListener so that taps on images in the strip reach
 * onClick.
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class TendersPreviewActivity extends Activity implements
		MyHorizontalScrollView.OnItemClickListener {

	private Context context;

	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	private TextView mTitleCenter;
	private Button mTitleRight;

	private HorizontalScrollViewAdapter mAdapter;
	private MyHorizontalScrollView horizontalScrollView;

	// Label arrays loaded from resources in initView; the grid adapters receive them together with
	// the integer lists.
	private String[] stringContents;
	private String[] types;
	private String[] regions;
	// Set from the "tenderId" extra; -1 means no extra was given, and then no request is made.
	private int tenderId;
	// The same list instances are handed to the type and region adapters, and dataSynchroniz
	// refills them in place before building new adapters over them.
	private List<Integer> typeList = new ArrayList<Integer>();
	private List<Integer> regionList = new ArrayList<Integer>();

	private EditText mtvTasktitle;
	private EditText mTvTaskDescribe;
	private TextView mTvGrade;
	private TextView mTvUnitOrPeople;
	private TextView mTvInviteEndTime;
	private TextView mTvDownpayment;
	private GridView mGvType;
	private GridView mGvContent;
	private MyGridView mGvRegion;

	private TendersReleaseTypeAdapter regionAdapter;
	private TendersReleaseTypeAdapter typeAdapter;
	private BaseAdapter adapter;

	private View viewObject1;
	private ListView mLvObject;

	// Contacts whose phone matches a number from the response, in match order; backs the
	// ReleaseListAdapter.
	private List<Directory> linkmans = new ArrayList<Directory>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenders_preview);
		this.context = this;

		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_ationbar, null);
		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		// The right area of the custom action bar only closes this screen.
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}

				});
		initView();
		// initView runs first so the views exist before a response can arrive and fill them.
		tenderId = getIntent().getIntExtra("tenderId", -1);
		if (tenderId != -1) {
			getNetData();
		}

	};

	@SuppressWarnings("deprecation")
	public void initView() {
		mTitleRight = (Button) actionBarLayout
				.findViewById(R.id.bt_tenders_title_right);
		mTitleRight.setVisibility(View.INVISIBLE);
		mTitleCenter = (TextView) actionBarLayout
				.findViewById(R.id.tv_tenders_title);
		mTitleCenter.setText("任务详情");

		horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);

		horizontalScrollView.setOnItemClickListener(this);
		stringContents = getResources().getStringArray(R.array.tenderContent);
		types = getResources().getStringArray(R.array.prefectureTypes);
		regions = getResources().getStringArray(R.array.region);

		mtvTasktitle = (EditText) findViewById(R.id.tv_preview_tasktitle);
		TextUtil.setEdittextInputType(mtvTasktitle,
				R.id.tv_preview_tasktitle, 0x02);
		mTvTaskDescribe = (EditText) findViewById(R.id.tv_preview_task_describe);
		TextUtil.setEdittextInputType(mTvTaskDescribe,
				R.id.tv_preview_task_describe, 0x04);
		mTvGrade = (TextView) findViewById(R.id.tv_preview_grade);
		mTvUnitOrPeople = (TextView) findViewById(R.id.tv_preview_unitorpeople);
		mTvInviteEndTime = (TextView) findViewById(R.id.tv_preview_invite_enddate);
		mTvDownpayment = (TextView) findViewById(R.id.tv_preview_prepay);
		mGvType = (GridView) findViewById(R.id.gv_prefecture_type);
		// Color 0 is fully transparent, so tapping a grid cell shows no selection highlight.
		mGvType.setSelector(new ColorDrawable(0));

		typeAdapter = new TendersReleaseTypeAdapter(this, typeList, types);
		mGvType.setAdapter(typeAdapter);

		mGvRegion = (MyGridView) findViewById(R.id.gv_prefecture_region);
		mGvRegion.setSelector(new ColorDrawable(0));

		regionAdapter = new TendersReleaseTypeAdapter(this, regionList, regions);
		mGvRegion.setAdapter(regionAdapter);
		mGvContent = (MyGridView) findViewById(R.id.mygv_tenders_preview);

		viewObject1 = findViewById(R.id.ll_tenders_preview_object1);
		mLvObject = (ListView) findViewById(R.id.lv_tenders_preview);

		// Each grid starts with the single value 0 until a response with a non-empty array
		// replaces it.
		typeList.add(0);
		regionList.add(0);
	}

	public void getNetData() {
		// Requests are sent with authorization enabled, and the tender id is appended as the "ti"
		// query parameter.
		GStoneHttpClient httpClient = new GStoneHttpClient();
		httpClient.setEnableAuthorization(true);
		String url = "https://api.example/usr/TenderDetail.do?v=1.0.3";
		url += "&ti=" + tenderId;
		try {
			httpClient.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					// optString yields an empty string and optInt yields 0 for a missing key, so
					// absent fields reach dataSynchroniz as "" or 0 rather than failing here.
					try {
						int i = 0;
						String title = response.optString("tt");
						String d = response.optString("td");
						int g = response.optInt("g");
						String tn = response.optString("tn");
						int in = response.optInt("i");
						String bt = response.optString("bt");
						List<String> phoneNums = new ArrayList<String>();
						JSONArray arrayPhoneNums = response.optJSONArray("tl");

						// The loops over "tl" and "il" skip a missing array, because
						// optJSONArray yields null for a missing key.
						for (i = 0; arrayPhoneNums != null && i < arrayPhoneNums.length(); i++) {
							String string = arrayPhoneNums.getString(i);
							phoneNums.add(string);
						}

						// The three integer arrays go through Util.toListForJson; dataSynchroniz
						// checks each result for null before use.
						JSONArray arraytypes = response.optJSONArray("t");
						List<Integer> integertypes = Util
								.toListForJson(arraytypes);

						JSONArray arrayerregions = response.optJSONArray("al");
						List<Integer> integerregions = Util
								.toListForJson(arrayerregions);

						JSONArray arraycontent = response.optJSONArray("bl");
						List<Integer> integercontent = Util
								.toListForJson(arraycontent);

						JSONArray arrayimage = response.optJSONArray("il");
						// A fresh list replaces the field on each response, so the photo viewer
						// always receives the images of the latest response.
						imageList = new ArrayList<String>();
						for (i = 0; arrayimage != null && i < arrayimage.length(); i++) {
							String string = arrayimage.getString(i);
							imageList.add(string);
						}

						// The "i" value is passed as the parameter i and shown as the down
						// payment.
						dataSynchroniz(title, d, g, tn, in, bt, phoneNums,
								integertypes, integerregions, integercontent);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Failure is ignored, so the screen keeps the state set by initView.
				@Override
				public void onFailure(int statusCode, String content) {
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	// Starts empty; stays empty until a response arrives, so the image strip is not initialised
	// before then.
	private List<String> imageList = new ArrayList<String>();

	// Copies the parsed fields into the views; it is called from the request callback after
	// imageList has already been replaced.
	@SuppressWarnings("deprecation")
	private void dataSynchroniz(String title, String d, int g, String tn, int i,
			String bt, List<String> phoneNums, List<Integer> integertypes,
			List<Integer> integerregions, List<Integer> integercontent) {
		mtvTasktitle.setText(title);
		mTvTaskDescribe.setText(d);
		mTvUnitOrPeople.setText(tn);
		mTvDownpayment.setText(String.valueOf(i));
		// bt is parsed as a long and formatted by DateUtil.formatEnDate.
		mTvInviteEndTime.setText(DateUtil.formatEnDate(Long.valueOf(bt)));
		// Grade codes 0 to 3 each get a fixed label; any other code leaves the label unchanged.
		switch (g) {
		case 0:
			mTvGrade.setText("不限");
			break;
		case 1:
			mTvGrade.setText("初级");
			break;
		case 2:
			mTvGrade.setText("中级");
			break;
		case 3:
			mTvGrade.setText("高级");
			break;
		}

		// Each returned number is compared with every contact, so duplicates are kept. Example:
		// numbers [a, b] with contacts having phones a, c, b give linkmans [contact a, contact b].
		// With no matches the list view is still shown, but it is empty.
		if (phoneNums != null && phoneNums.size() != 0) {
			viewObject1.setVisibility(View.GONE);
			mLvObject.setVisibility(View.VISIBLE);
			linkmans.clear();
			List<Directory> stringList = LinkmanUtil
					.getLinkmans(getApplicationContext());
			for (int in = 0; in < phoneNums.size(); in++) {
				Iterator<Directory> sIterator = stringList.iterator();
				while (sIterator.hasNext()) {
					Directory directory = sIterator.next();
					if (phoneNums.get(in).equals(directory.getPhone())) {
						linkmans.add(directory);
					}
				}
				// The adapter is rebuilt only once, after the last number has been matched.
				if (in == phoneNums.size() - 1) {
					resetAdapter();
				}
			}
		}
		// An empty or missing array keeps the default [0]; otherwise the list is replaced and a
		// new adapter is built over it.
		if (integertypes != null && integertypes.size() > 0) {
			typeList.clear();
			typeList.addAll(integertypes);
			typeAdapter = new TendersReleaseTypeAdapter(this, typeList, types);
			mGvType.setAdapter(typeAdapter);
		}

		if (integerregions != null && integerregions.size() > 0) {
			regionList.clear();
			regionList.addAll(integerregions);
			regionAdapter = new TendersReleaseTypeAdapter(this, regionList,
					regions);
			mGvRegion.setAdapter(regionAdapter);
		}

		// Unlike types and regions, an empty content list still gets an adapter.
		if (integercontent != null) {
			adapter = new PreviewAdapter(this, integercontent, stringContents);
			mGvContent.setAdapter(adapter);
		}

		// The strip is initialised only when there is at least one image.
		if (imageList.size() != 0) {
			mAdapter = new HorizontalScrollViewAdapter(this, imageList);
			horizontalScrollView.initDatas(mAdapter, imageList.size());
		}
	}

	// Builds a new adapter over linkmans, then has ListViewUtil resize the list view once that
	// adapter is in place.
	private void resetAdapter() {
		Log.v("linkmans", linkmans.toString());
		BaseAdapter adapter = new ReleaseListAdapter(this, linkmans);
		mLvObject.setAdapter(adapter);
		ListViewUtil.setListViewHeight(mLvObject);

	}

	// One row per Directory: a running number, the linkman name and the office. It keeps the
	// passed list itself, so it sees later changes to linkmans.
	class ReleaseListAdapter extends BaseAdapter {
		private Context context;
		private List<Directory> list;

		public ReleaseListAdapter(Context context, List<Directory> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new row is inflated only when no recycled view is available; a recycled row reuses
			// the ViewHolder stored in its tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.tenders_list_namerecord, null);
				vh.mEtNum = (TextView) convertView
						.findViewById(R.id.tv_release_list_num);
				vh.mEtPeople = (TextView) convertView
						.findViewById(R.id.tv_release_list_name);
				vh.mEtObject = (TextView) convertView
						.findViewById(R.id.tv_release_list_object);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() != 0) {
				// the preview row has no checkbox bound
				if (vh.mCbState != null) {
					vh.mCbState.setTag(position);
				}
				Directory directory = list.get(position);
				// Rows are numbered from 1; position 0 shows "1、".
				vh.mEtNum.setText(position + 1 + "、");
				vh.mEtPeople.setText(directory.getLinkman());
				vh.mEtObject.setText(directory.getOffice());
			}
			return convertView;
		}

		public class ViewHolder {
			TextView mEtNum;
			TextView mEtPeople;
			TextView mEtObject;
			CheckBox mCbState;
		}
	}

	@Override
	public void onClick(View view, int pos) {
		gotoPhotoViewActivity(pos);
	}

	// Passes the tapped index as "pos" and the image URLs as "photos"; imageList is an ArrayList,
	// which is Serializable.
	private void gotoPhotoViewActivity(int pos) {
		Intent intent = new Intent(context, PhotoViewerActivity.class);
		intent.putExtra("pos", pos);
		intent.putExtra("photos", (Serializable) imageList);
		startActivity(intent);
	}
}
