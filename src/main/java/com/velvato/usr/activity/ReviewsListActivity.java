/*
 * Shows the reviews left for one user, identified by the "uri" extra, and lets other users open
 * ReviewsPageActivity to write one. The list is fetched in onResume rather than onCreate, so it
 * reloads each time the page returns to the front, including after a review is submitted. The
 * request uses authorization. Each success either builds a fresh list and adapter from the "rl"
 * array under "r", or shows the empty-state text when that array is empty.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.adapter.ReviewsListAdapter;
import com.velvato.usr.data.ReviewsData;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsListActivity extends Activity {

	private ListView reviewsListView;
	private List<ReviewsData> reviewsList;
	private ReviewsListAdapter adapter;
	private Button btn_comment;
	private String uri, name;
	private TextView noReviews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviews_list);
		uri = getIntent().getStringExtra("uri");
		name = getIntent().getStringExtra("name");
		initView();
		initActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCommentList();
	}

	private void initView() {
		noReviews = (TextView) findViewById(R.id.no_reviews);
		reviewsListView = (ListView) findViewById(R.id.reviewsListView);
		reviewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
		btn_comment = (Button) findViewById(R.id.btn_comment);
		// The comment button is hidden when the listed user is the signed-in one, so a user is not
		// offered a review of themselves; the uri extra is read in onCreate before initView runs.
		if (AppContext.getCurrentUser().getUri().equals(uri)) {
			btn_comment.setVisibility(View.GONE);
		} else {
			btn_comment.setVisibility(View.VISIBLE);
		}

		btn_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReviewsListActivity.this,
						ReviewsPageActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("uri", uri);
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// The default home icon and title are turned off so the custom layout below fills the
			// whole bar, with its own back button and title.
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			View actionBarLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.actionbar_my_custom, null);

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							finish();
						}
					});
			((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv))
					.setText("点评列表");
		}
	}

	private void getCommentList() {
		// The target user's uri is appended as a query parameter to the reviews URL from Config.
		String url = Config.getEachotherReviewsUrl() + "&uri=" + uri;
		GStoneHttpClient clent = new GStoneHttpClient();
		clent.setEnableAuthorization(true);
		try {
			clent.get(this, url, new IJSONCallback() {

				@Override
				public void onFailure(int code, String description) {
					// Failures show the description that ErrorCode maps to the returned code.
					ToastUtils.makeText(getApplicationContext(),
							ErrorCode.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT);
				}

				@Override
				public void onSuccess(JSONObject json) {
					Log.v("LXC", json.toString());
					try {
						JSONObject obj = json.getJSONObject("r");
						// Both "r" and its "rl" array are required; if either is missing, the
						// JSONException is caught below and the screen is left as it was.
						int count = obj.getJSONArray("rl").length();
						if (count > 0) {
							noReviews.setVisibility(View.GONE);
							// A new list is built on each load, so a reload from onResume replaces
							// the shown reviews instead of appending to them.
							reviewsList = new ArrayList<ReviewsData>();
							JSONArray arr = obj.getJSONArray("rl");
							for (int i = 0; i < count; i++) {
								JSONObject jsonObj = (JSONObject) arr.get(i);
								ReviewsData data = new ReviewsData();

								// "ts", "uri", "rid" and "c" are required, so a review missing any
								// of them throws; since the adapter is set only after the loop,
								// none of the reviews are shown in that case. "nm", "p" and "sts"
								// are optional and default to empty or 0.
								long timestep = jsonObj.getLong("ts");
								String Useruri = jsonObj.getString("uri");
								int rid = jsonObj.getInt("rid");
								String nickname = jsonObj.optString("nm");
								String comment_content = jsonObj.getString("c");

								data.setHeadPath(jsonObj.optString("p"));
								data.setCertifiStatus(jsonObj.optInt("sts"));
								data.setUri(Useruri);
								data.setContent(comment_content);
								data.setRid(rid);
								data.setTimestep(timestep);
								data.setNickname(nickname);
								reviewsList.add(data);
							}
							// Along with the reviews, the adapter receives the owner uri and the
							// empty-state view.
							adapter = new ReviewsListAdapter(
									ReviewsListActivity.this, uri, noReviews,
									reviewsList);
							reviewsListView.setAdapter(adapter);
						} else {
							noReviews.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

}
