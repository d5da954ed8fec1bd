/*
 * Resets the payment password of the signed-in user with an SMS verification code sent to that
 * user's phone number. The code button starts a 60-second countdown that disables it and requests
 * the code; an SMS content observer, registered in onCreate and removed in onDestroy, is given the
 * code field. The confirm button runs inputIsOK, and only if it passes does RetrievePassword post
 * the encoded new password together with the code. A successful post closes the screen.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.SmsContentObserver;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.usr.R;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONObject;

public class ForgetPayPwdActivity extends Activity implements View.OnClickListener{
	
	/**
	 * 60000 ms with a 1000 ms interval gives a 60-second cooldown that ticks once per second.
	 */
	private final int MILLISINFUTURE = 60000;
	private final int COUNT_DOWN_INTERVAL = 1000;
	
	private EditTextWithDelete new_pay_pwd;
	private EditTextWithDelete new_pay_repwd;
	private EditText et_SMCode;
	private Button commit;
	private String str_phoneNum;
	private Button btn_getSMCode;
	private TimeCount timeCount;
	
	/**
	 * Must stay paired with unregisterContentObserver in onDestroy so the observer does not
	 * outlive the activity.
	 */
	private SmsContentObserver smsContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pay_pwd);
		initView();
        initActionBar();
        smsContent = new SmsContentObserver(this, new Handler(), et_SMCode);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
	}
	private void initActionBar(){
		ActionBar actionBar=getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflator.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
			
			actionBar.setCustomView(actionBarLayout, layout);
			
			View back = actionBarLayout.findViewById(R.id.actionbar_custom_back);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView title = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			title.setText("找回支付密码");
		}
	}
	
	private void initView(){
		new_pay_pwd = (EditTextWithDelete) findViewById(R.id.forget_new_pay_pwd);
        new_pay_repwd = (EditTextWithDelete) findViewById(R.id.forget_new_pay_repwd);
        et_SMCode=(EditText) findViewById(R.id.forget_inputSMCodeEdt_pay);
        btn_getSMCode=(Button) findViewById(R.id.btn_forget_getSMCodeBtn_pay);
        commit=(Button) findViewById(R.id.btn_forget_paypwd_ok);
        btn_getSMCode.setOnClickListener(this);
        commit.setOnClickListener(this);
	}
	/**
	 * Takes the phone number from the current user rather than from the screen. The password is
	 * sent through Utility.encripher and never in the plain text typed.
	 */
	private void RetrievePassword() {
		String phoneNum = AppContext.getCurrentUser().getPn();
		String new_Pwd = new_pay_pwd.getText().toString().trim();
		String str_SMCode=et_SMCode.getText().toString().trim();	
        String url = "https://api.legal.example/usr/Pwd.do?v=1.0.3";
        RequestParams params = new RequestParams();
        params.put("t", 2);
        params.put("pn", phoneNum);
        params.put("vc", str_SMCode);
        params.put("pwd", Utility.encripher(new_Pwd));
        // Authorization is enabled on this client instance before the post is made.
        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        try {
			client.post(this, url, params, new IJSONCallback(){

				@Override
				public void onSuccess(JSONObject json) {
					Toast.makeText(getApplicationContext(), "找回密码成功！", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code), Toast.LENGTH_SHORT).show();
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * The checks run in order and only the first failure shows a toast: password rule, then empty
	 * code, then mismatch. A mismatch clears both password fields, but the code is kept.
	 */
	private boolean inputIsOK() {
		boolean isOk = false;
		String new_Pwd = new_pay_pwd.getText().toString().trim();
		String surePwd = new_pay_repwd.getText().toString().trim();
		String smCode = et_SMCode.getText().toString().trim();		
		if (!Utility.checkPwd(new_Pwd)) {
			Toast.makeText(getApplicationContext(), "请重新输入6-16位",
					Toast.LENGTH_SHORT)
					.show();
		} else if (smCode.equals("")) {
			Toast.makeText(getApplicationContext(), "验证码不能为空!", Toast.LENGTH_SHORT).show();
		} else if (!new_Pwd.equals(surePwd)) {
			Toast.makeText(getApplicationContext(), "密码不一致!",
					Toast.LENGTH_SHORT).show();
			new_pay_pwd.setText("");
			new_pay_repwd.setText("");
		} else {
			isOk = true;
		}
		return isOk;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_forget_getSMCodeBtn_pay:
			// A new timer is created per click; the button stays disabled until it finishes, so
			// only one countdown is normally running.
			timeCount=new TimeCount(MILLISINFUTURE, COUNT_DOWN_INTERVAL);
			str_phoneNum = AppContext.getCurrentUser().getPn();
			timeCount.start();
			// The countdown starts whether or not the code request succeeds.
			HttpUtility.getSMVerifyCode(str_phoneNum, getApplicationContext());
			break;
		case R.id.btn_forget_paypwd_ok:
			if (inputIsOK()) {
				RetrievePassword();
			}
			break;
		}
	}
	
	/**
	 * Drives the code button: each tick disables it and shows the remaining seconds, and onFinish
	 * restores the label and enables it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_getSMCode.setEnabled(false);
			// Integer division truncates, so 59400 ms remaining shows as 59.
			btn_getSMCode.setText(millisUntilFinished / 1000 + "s后重新获取 ");
		}

		@Override
		public void onFinish() {
			btn_getSMCode.setText("获取验证码");
			btn_getSMCode.setEnabled(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(smsContent);
	}
}
