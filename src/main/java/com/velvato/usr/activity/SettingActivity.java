/*
 * Shows the settings screen and sends each row's tap through one onClick switch to the
 * reset-password, feedback, update-check or gesture-lock screens. onResume checks whether a
 * gesture password is stored, sets that row's label and icon to match, and saves the result in a
 * static flag. onClick reads that flag to choose between creating and deleting the lock. onCreate
 * runs initView before onResume, which is needed because onResume writes to views that initView
 * looks up.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvato.common.GActivity;
import com.velvato.common.utils.SysUtils;
import com.velvato.usr.R;
import com.velvato.usr.utils.GesturePassword;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.User;

@SuppressLint("NewApi")
public class SettingActivity extends GActivity implements OnClickListener {

	private RelativeLayout resetPassword;
	private RelativeLayout feedback;
	private RelativeLayout update;
	private RelativeLayout setGestureLock;
	/**
	 * Static, so it is shared by all instances and outlives a recreated activity; it is only
	 * refreshed in onResume, so a tap acts on the state seen at the last resume.
	 */
	private static boolean isSettedGestureLock = false;
	private TextView tvGestureLock;
	private ImageView ivGestureLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initActionBar();
		initView();
	}

	private void initView() {
		resetPassword = (RelativeLayout) findViewById(R.id.setting_reset_password);
		resetPassword.setOnClickListener(this);
		feedback = (RelativeLayout) findViewById(R.id.setting_feedback);
		feedback.setOnClickListener(this);
		update = (RelativeLayout) findViewById(R.id.setting_check_update);
		update.setOnClickListener(this);
		setGestureLock = (RelativeLayout) findViewById(R.id.setting_set_gesture_lock);
		setGestureLock.setOnClickListener(this);
		// Logged-out users never see the reset-password or gesture-lock rows; their listeners stay
		// attached but hidden rows cannot be tapped.
		if (!com.velvato.common.context.AppContext.isLogined()) {
			resetPassword.setVisibility(View.GONE);
			setGestureLock.setVisibility(View.GONE);
		}
		tvGestureLock = (TextView) findViewById(R.id.setting_gesture_lock_tv);
		ivGestureLock = (ImageView) findViewById(R.id.setting_imageView4);
		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		String verName = SysUtils.getAppVersionName(this);
		// For example, a version name of "2.1" is shown as "V 2.1".
		tvVersion.setText("V " + verName);

	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			actionBar.setCustomView(R.layout.actionbar_gstone);
			View view = actionBar.getCustomView();
			// The custom action bar's left button closes this screen.
			view.findViewById(R.id.action_left).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							SettingActivity.this.finish();
						}
					});

			((TextView) view.findViewById(R.id.action_title))
					.setText(R.string.settings);

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_reset_password:
			gotoActivity(ResetPasswordActivity.class);
			break;
		case R.id.setting_feedback:
			gotoActivity(FeedbackActivity.class);
			break;
		case R.id.setting_check_update:
			HttpUtility.checkUpdate(1, this, getFragmentManager());
			break;
		case R.id.setting_set_gesture_lock:
			if (!isSettedGestureLock) {
				gotoActivity(GestureEditActivity.class);
			} else {
				Intent intent = new Intent(this, GestureDeleteActivity.class);
				intent.putExtra("checkOrDelete", 1);
				startActivity(intent);
			}
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including after the gesture edit or delete screens
		// finish, so the row shows any change made there.
		if (GesturePassword.checkIsSet(getApplicationContext())) {
			tvGestureLock.setText("删除本地密码");
			ivGestureLock
					.setBackgroundResource(R.drawable.setting_deletelocal_pwd);
			isSettedGestureLock = true;
		} else {
			tvGestureLock.setText("创建本地密码");
			ivGestureLock
					.setBackgroundResource(R.drawable.setting_creatlocal_pwd);
			isSettedGestureLock = false;
		}
	}
}
