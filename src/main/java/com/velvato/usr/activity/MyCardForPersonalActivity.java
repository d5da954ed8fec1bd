/*
 * Shows a read-only personal card screen built from a JSON string and a uri passed as Intent
 * extras. onCreate binds the views and loads the region names first, then parses the extras. The
 * first character of the uri picks one of two JSON key layouts, and both feed fillData, which
 * shows "---" for any empty field. Tapping the avatar opens a photo viewer for the same uri, and
 * the back icon closes the screen.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.common.utils.TextUtil;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看个人名片
 */
public class MyCardForPersonalActivity extends Activity implements
		View.OnClickListener {
	private CircleImageView mAvator;
	private TextView mName;
	private ImageView mBack;
	private TextView mPhone;
	private TextView mMailBox;
	private TextView mUnit;
	private TextView mDuty;
	private TextView mTelephone;
	private TextView mWebAddress;
	private Context context;
	/**
	 * Kept as a field so onClick can later pass the same uri to the avatar viewer.
	 */
	private String uri;
	private String[] regions;
	/**
	 * Set in getIntentData just before fillData reads it, instead of being passed as a parameter.
	 */
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_homepage);
		context = this;
		initView();
		// Must run after initView, because fillData writes into the bound views and indexes the
		// regions array.
		getIntentData();
	}

	/**
	 * The avatar is loaded from the uri with ".png" appended. duty must be non-null; both callers
	 * pass optString or String.valueOf results, which are never null.
	 */
	private void fillData(String uri, String name, String mailBox, String unit,
			String duty, String telephone, JSONArray regionJson, String webAddress) {
		Utility.setAvatar((Activity)context,
				new StringBuilder(String.valueOf(uri)).append(".png").toString()
				,mAvator);
		if (!TextUtils.isEmpty(phoneNum)) {
			String phone_num = TextUtil.maskPhoneNumber(phoneNum);
			mPhone.setText(phone_num);
		} else {
			mPhone.setText("---");
		}
		setTextToView(mName, name);
		setTextToView(mUnit, unit);
		setTextToView(mMailBox, mailBox);
		if (duty.equals("1")) {
			mDuty.setText("律师");
		} else if (duty.equals("2")) {
			mDuty.setText("会计师");
		} else {
			setTextToView(mDuty, duty);
		}
		// With no telephone, the region code in the first element of regionJson is shown instead:
		// 0 (also what optInt returns for a missing element) shows "中国", and for example [3] shows
		// regions[3]. The "u" branch passes a null array, so it shows "---".
		if(TextUtils.isEmpty(telephone)){
			if(regionJson != null){
				if(Integer.valueOf(regionJson.optInt(0)) == 0){
					mTelephone.setText("中国");
				} else {
					mTelephone.setText(regions[Integer.valueOf(regionJson.optInt(0))]);
				}
			} else {
				mTelephone.setText("---");
			}
		} else {
			mTelephone.setText(telephone);
		}
		
		setTextToView(mWebAddress, webAddress);
	}

	/**
	 * 如果字符串为空，则显示短横线来填充，否则就直接显示字符串
	 */
	private void setTextToView(TextView textView, String text_info) {
		if(TextUtils.isEmpty(text_info)) {
			textView.setText("---");
		} else {
			textView.setText(text_info);
		}
	}

	private void getIntentData() {
		String jsonString = getIntent().getStringExtra("jsonString");
		// If either extra is missing, nothing is filled and the views keep their layout defaults.
		if (jsonString != null) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				uri = getIntent().getStringExtra("uri");
				if (uri != null) {
					// A "u" or "U" prefix selects keys n, t, e, co, dt, h and a; any other prefix
					// selects n, m, e, cn, t, ch and pl.
					String uriType = uri.substring(0, 1);
					if (uriType.equalsIgnoreCase("u")) {
						String name = obj.optString("n");// 姓名
						phoneNum = obj.optString("t");
						String email = obj.optString("e");// 邮箱
						String company = obj.optString("co");// 公司
						String duty = obj.optString("dt");// 职务
						String webAddress = obj.optString("h");// 主页
						String telephone = obj.optString("a");
						fillData(uri, name, email, company, duty, telephone,
								null, webAddress);
					} else {
						String name = obj.optString("n");// 姓名
						phoneNum = obj.optString("m");// 手机号码
						String email = obj.optString("e");// 邮箱
						String company = obj.optString("cn");// 公司
						// optInt returns 0 for a missing or non-numeric "t", so duty becomes "0",
						// which is not mapped to a label and is shown as is.
						String duty = String.valueOf(obj.optInt("t"));// 职务
						String webAddress = obj.optString("ch");// 主页
						JSONArray regionJson = obj.optJSONArray("pl");// 地区
						fillData(uri, name, email, company, duty, null,
								regionJson, webAddress);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void initView() {
		regions = getResources().getStringArray(R.array.region);
		mBack = (ImageView) findViewById(R.id.iv_my_card_back);
		mBack.setOnClickListener(this);
		mAvator = (CircleImageView) findViewById(R.id.cir_my_card_avator);
		mAvator.setOnClickListener(this);
		mName = (TextView) findViewById(R.id.tv_my_card_name);
		mPhone = (TextView) findViewById(R.id.et_my_card_phone);
		mMailBox = (TextView) findViewById(R.id.et_card_mailbox);
		mUnit = (TextView) findViewById(R.id.et_card_unit);
		mDuty = (TextView) findViewById(R.id.et_card_duty);
		mTelephone = (TextView) findViewById(R.id.et_card_telephone);
		mWebAddress = (TextView) findViewById(R.id.et_card_web_address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_my_card_back:
			finish();
			break;
		case R.id.cir_my_card_avator:
			// 点击头像显示大图
			IntentUtils.goAvatarPhotoViewerActivity(this, 0, uri);
			break;
		}
	}
}
