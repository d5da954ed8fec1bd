/*
 * Shows one of eight year-card explanation screens picked by the integer "flag" intent extra, and
 * lets the user submit to create a chat group. onCreate reads flag before the action bar and text
 * views are filled, since both switch on it; values outside 0 to 7 leave the title and texts as
 * laid out. Submitting posts a JSON body holding the current user's URI and type 4 to the
 * group-creation service and, on success, opens ChatActivity on the returned group id.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.usr.R;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelecYearCardQuesActivity extends Activity {

	private static final String TAG = "SelecYearCardQuesActivity";
	private TextView tvSelecItem;
	private TextView tvSelecItem2;
	private TextView tvSubmit;
	/**
	 * Screen selector from the intent; defaults to 0 when the extra is absent.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecyearcard_ques);
		// Must be read before initializeActionBar and initData, which both choose their text from
		// it.
		flag = getIntent().getIntExtra("flag", 0);
		initializeActionBar();
		initialize();
		initData();
	}

	/**
	 * Cases 0 to 5 pair a screen-specific tip with the same first note; case 6 uses the second
	 * note left-aligned, and case 7 hides the note view.
	 */
	private void initData() {
		switch (flag) {
		case 0:
			tvSelecItem.setText(getString(R.string.year_card_tips1));
			tvSelecItem2.setText(getString(R.string.year_card_note1));
			break;
		case 1:
			tvSelecItem.setText(getString(R.string.year_card_tips));
			tvSelecItem2.setText(getString(R.string.year_card_note1));
			break;
		case 2:
			tvSelecItem.setText(getString(R.string.year_card_tips2));
			tvSelecItem2.setText(getString(R.string.year_card_note1));
			break;
		case 3:
			tvSelecItem.setText(getString(R.string.year_card_tips3));
			tvSelecItem2.setText(getString(R.string.year_card_note1));
			break;
		case 4:
			tvSelecItem.setText(getString(R.string.year_card_tips4));
			tvSelecItem2.setText(getString(R.string.year_card_note1));
			break;
		case 5:
			tvSelecItem.setText(getString(R.string.year_card_tips5));
			tvSelecItem2.setText(getString(R.string.year_card_note1));
			break;
		case 6:
			tvSelecItem.setText(getString(R.string.year_card_tips6));
			tvSelecItem2.setText(getString(R.string.year_card_note2));
			tvSelecItem2.setGravity(Gravity.LEFT);
			break;
		case 7:
			tvSelecItem.setText(getString(R.string.year_card_tips7));
			tvSelecItem2.setVisibility(View.GONE);
			break;
		}
	}

	private void initialize() {
		tvSelecItem = (TextView) findViewById(R.id.tv_select_item);
		tvSelecItem2 = (TextView) findViewById(R.id.tv_select_item2);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Creates a group of just the current user, since no second URI is passed.
				createChatGroup(AppContext.getCurrentUser().getUri(), null, 4);
			}
		});
	}

	private void initializeActionBar() {
		ActionBar actionBar = getActionBar();
		// Replaces the standard action bar content with a custom layout whose left view closes the
		// screen and whose right view is hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_gstone_rtext);
		View mCustomView = actionBar.getCustomView();
		View mAction_Left = mCustomView.findViewById(R.id.action_left);
		TextView mTextView = (TextView) mCustomView
				.findViewById(R.id.action_title);
		switch (flag) {
		case 0:
			mTextView.setText(R.string.year_card_item1);
			break;
		case 1:
			mTextView.setText(R.string.year_card_item);
			break;
		case 2:
			mTextView.setText(R.string.year_card_item2);
			break;
		case 3:
			mTextView.setText(R.string.year_card_item3);
			break;
		case 4:
			mTextView.setText(R.string.year_card_item4);
			break;
		case 5:
			mTextView.setText(R.string.year_card_item5);
			break;
		case 6:
			mTextView.setText(R.string.year_card_item6);
			break;
		case 7:
			mTextView.setText(R.string.year_card_item7);
			break;
		}
		View action_title_right = mCustomView
				.findViewById(R.id.action_right);
		action_title_right.setVisibility(View.GONE);
		mAction_Left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds the member list from currentUri plus specificUri when it is non-empty, e.g. a null
	 * specificUri gives a one-element array.
	 */
	public void createChatGroup(String currentUri, String specificUri, int type) {
		String createGroupUrl = "https://service.example/usr/CreateGroup.do?v=2.2.2";

		final RequestParams params = new RequestParams();
		ArrayList<String> uriList = new ArrayList<String>();
		uriList.add(currentUri);
		if (!TextUtils.isEmpty(specificUri))
			uriList.add(specificUri);
		JSONArray array = new JSONArray(uriList);
		params.put("ml", array);
		params.put("t", Integer.valueOf(type));
		// Sends the params as a JSON stream body rather than form fields, so ml goes out as a JSON
		// array and t as a number.
		params.setUseJsonStreamer(true);
		Log.v("url", createGroupUrl);
		Log.v("params", params.toString());
		GStoneHttpClient loader;
		try {
			loader = GStoneHttpClient.create(true);
			loader.post(this, createGroupUrl, params,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							LogUtil.i(TAG, json.toString());
							// optLong yields 0 when gi is missing, so the chat would then open
							// with group id "0".
							Long groupId = json.optLong("gi");
							Log.v("groupId", String.valueOf(groupId));
							Intent intent = new Intent(
									SelecYearCardQuesActivity.this,
									ChatActivity.class);
							// If a ChatActivity is already running in this task, CLEAR_TOP closes
							// the activities above it instead of stacking a new one.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", String.valueOf(groupId));
							intent.putExtra("title", "小绿");
							startActivity(intent);
						}

						@Override
						public void onFailure(int stateCode, String description) {
							// Failures are only logged; the user gets no message and stays on this
							// screen.
							LogUtil.i(TAG, description + stateCode);
						}

					});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
