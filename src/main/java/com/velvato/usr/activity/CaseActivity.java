/*
 * Shows one expert's profile header and list of representative cases, loaded from a JSON service
 * for the id passed in the "expId" extra. onCreate binds the views, then starts the request, then
 * builds a custom action bar whose back button closes the screen. On success the name, grade and
 * company fields are filled. If the response has a "cs" array, its case objects are sorted newest
 * first by "t" and copied into caseList, which backs the CaseAdapter. A failed request shows a
 * toast chosen by status code.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.adapter.CaseAdapter;
import com.velvato.usr.data.CaseData;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseActivity extends Activity {

	// view
	private TextView tv_LawyerName;
	private TextView tv_LawyerGrade, tv_CompanyName, tv_case_tips;
	private CircleImageView avatar;

	// listData
	private ArrayList<String> ctimeList = new ArrayList<String>();
	private ArrayList<String> cdescriptionList = new ArrayList<String>();
	// 变量
	private int eid;

	// 案例列表
	private ArrayList<CaseData> caseList = new ArrayList<CaseData>();
	private CaseAdapter adapter;
	private ListView lv_caseList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case);
		// Must run before getLawyerUserData, which reads eid and writes into the views and adapter
		// bound here.
		initView();
		getLawyerUserData();
		initActionBar();

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		Intent intent = getIntent();
		eid = intent.getIntExtra("expId", -1);
		avatar = (CircleImageView) findViewById(R.id.intro_civ_imageview);
		tv_LawyerName = (TextView) findViewById(R.id.intro_name_tv);
		tv_LawyerGrade = (TextView) findViewById(R.id.intro_grade_tv);
		tv_CompanyName = (TextView) findViewById(R.id.intro_company_tv);

		// case
		tv_case_tips = (TextView) findViewById(R.id.tv_case_tips);
		lv_caseList = (ListView) findViewById(R.id.lv_caseList);
		adapter = new CaseAdapter(getApplicationContext(), caseList);
		lv_caseList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
			v.findViewById(R.id.actionbar_custom_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			TextView title = (TextView) v
					.findViewById(R.id.actionbar_custom_tv);
			title.setText("代表性案例");
			((TextView) findViewById(R.id.actionbar_custom_right_tv))
					.setVisibility(View.GONE);

		}

	}

	/**
	 * 获取json数据，并更新页面
	 */
	private void getLawyerUserData() {
		// The expert id is appended as the "ei" query value, so eid 42 requests "...&ei=42".
		String expertInfoUrl = "https://service.example/usr/ExpertInfo.do?v=1.0.3&ei=" + eid;
		Util.setExpAvatar(this, eid, avatar, R.drawable.icon_headimage);

		GStoneHttpClient httpClient = new GStoneHttpClient();
		httpClient.setEnableAuthorization(true);
		try {
			httpClient.get(this, expertInfoUrl, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					try {
						Log.v("response", response.toString());

						tv_LawyerName.setText(response.optString("n", ""));
						tv_LawyerGrade.setText(response.optString("g"));
						tv_CompanyName.setText(response.optString("cn", ""));
						// Without a "cs" key the list, tip visibility and caseList keep their
						// previous state; only the header text changes.
						if (response.has("cs")) {
							final JSONArray jsonArray_case = response
									.optJSONArray("cs");
							System.out.println("jsonArray_case="
									+ jsonArray_case);
							
							// An empty array hides the list and shows the tip text instead;
							// sorting and refilling still run and leave caseList empty.
							if (jsonArray_case.length() > 0) {
								lv_caseList.setVisibility(View.VISIBLE);
								tv_case_tips.setVisibility(View.GONE);

							} else {
								lv_caseList.setVisibility(View.GONE);
								tv_case_tips.setVisibility(View.VISIBLE);

							}
							ArrayList<JSONObject> csList = new ArrayList<JSONObject>();
							// Both arguments read the same "cs" array, so len is its length; for 3
							// cases the loop runs i = 0..2. An entry that is not a JSON object
							// makes getJSONObject throw, jumping to the catch below.
							int len = Math.max(
									response.optJSONArray("cs").length(),
									jsonArray_case.length());
							for (int i = 0; i < len; i++) {
								csList.add(jsonArray_case.getJSONObject(i));
							}
							// 按时间倒序排列
							Collections.sort(csList,
									new Comparator<JSONObject>() {

										@Override
										public int compare(JSONObject lhs,
												JSONObject rhs) {
											// Stays 0 if reading either timestamp throws, so that
											// pair is treated as equal.
											int result = 0;
											try {
												long tsLeft = lhs
														.optLong("t", Long.MIN_VALUE);
												long tsRight = rhs
														.optLong("t", Long.MIN_VALUE);
												// Larger "t" sorts first, so t=200 comes before
												// t=100. Equal values return 0, and a "t" that
												// cannot be read as a long sorts last.
												result = (tsLeft > tsRight ? -1
														: (tsLeft < tsRight ? 1 : 0));
											} catch (Exception e) {
												e.printStackTrace();
											}

											return result;
										}
									});

							// Clearing first keeps a repeated response from appending duplicates
							// to the earlier entries.
							caseList.clear();
							ctimeList.clear();
							cdescriptionList.clear();
							// Walks the sorted list, so caseList ends up in descending "t" order,
							// with time and description read from "t" and "cd".
							for (int i = 0; i < csList.size(); i++) {
								CaseData caseData = new CaseData();

								JSONObject obj = csList.get(i);
								// A case without "t" or "cd" throws here, which skips the
								// remaining cases; the catch below still notifies the adapter.
								ctimeList.add(obj
										.getString("t"));
								cdescriptionList
										.add(obj.getString("cd"));
								caseData.setTime(obj
										.getString("t"));
								caseData.setDescription(obj
										.getString("cd"));

								caseList.add(caseData);
							}

							adapter.notifyDataSetChanged();

						}

					} catch (JSONException e) {
						// Notifying here lets the list show whatever cases were added before the
						// parse error.
						adapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String errorMessage) {
					// The text comes from Utility.getErrorCodeDescription(statusCode); the
					// errorMessage argument is not shown.
					Toast.makeText(
							getApplicationContext(),
							Utility.getErrorCodeDescription(statusCode),
							Toast.LENGTH_LONG).show();

				}

			}, true);

		} catch (MalformedURLException e) {
			// A bad URL is only logged; the screen keeps its empty fields and shows no message.
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

}
