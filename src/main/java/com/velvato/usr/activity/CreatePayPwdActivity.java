/*
 * Lets the current user create a payment password confirmed by an SMS code. The code button starts
 * a 60-second countdown that disables it and asks HttpUtility to send a code to the logged-in
 * user's phone. A content observer on the SMS provider, registered in onCreate and unregistered in
 * onDestroy, is given the code field to fill. The confirm button runs inputIsOK and, only if that
 * passes, create posts type 2, the user's phone, the code and the enciphered password. Success
 * marks the user as having a pay password and closes the screen; failure shows the server's
 * message in a toast.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

public class CreatePayPwdActivity extends Activity {
	private Button btn_getSMCodeBtn_pay, btn_create_paypwd_ok;
	private EditText inputSMCodeEdt_pay;
	private TimeCount timeCount;
	private SmsContentObserver smsContent;// 对短信内容的监听
	private EditTextWithDelete createPayPwd_phoneNum, pay_pwd, pay_repwd;

	private String str_createPayPwd_phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_pay_pwd);
		initActionBar();
		createPayPwd_phoneNum = (EditTextWithDelete) this
				.findViewById(R.id.createPayPwd_phoneNum);
		pay_pwd = (EditTextWithDelete) this.findViewById(R.id.pay_pwd);
		pay_repwd = (EditTextWithDelete) this.findViewById(R.id.pay_repwd);
		inputSMCodeEdt_pay = (EditText) this
				.findViewById(R.id.inputSMCodeEdt_pay);
		btn_create_paypwd_ok = (Button) this
				.findViewById(R.id.btn_create_paypwd_ok);

		btn_getSMCodeBtn_pay = (Button) this.findViewById(R.id.getSMCodeBtn_pay);
		// 60000 ms in total with 1000 ms ticks, so the label updates about once a second for a
		// minute.
		timeCount = new TimeCount(60000,1000);
		btn_getSMCodeBtn_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				str_createPayPwd_phoneNum=createPayPwd_phoneNum.getText().toString().trim();
				// The timer starts before the request is sent, so the button locks even if the
				// request fails.
				timeCount.start();
				HttpUtility.getSMVerifyCode(AppContext.getCurrentUser().getPn(),CreatePayPwdActivity.this.getApplicationContext());
				
			}
		});

		btn_create_paypwd_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(inputIsOK()){
					create();
				}

			}
		});

		// The observer receives the code field so an arriving SMS can fill it; passing true also
		// watches every URI below the SMS root.
		smsContent = new SmsContentObserver(CreatePayPwdActivity.this,
				new Handler(), inputSMCodeEdt_pay);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsContent);

	}

	private void initActionBar() {

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {

			actionBar.setDisplayShowHomeEnabled(false);

			actionBar.setDisplayShowTitleEnabled(false);

			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.actionbar_my_custom,
					null);
			android.app.ActionBar.LayoutParams layout = new android.app.ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(customView, layout);

			customView.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			TextView tvTitle = (TextView) customView
					.findViewById(R.id.actionbar_custom_tv);
			tvTitle.setText("创建支付密码");

		}

	}

	/**
	 * Drives the code button: each tick disables it and shows the remaining whole seconds, so
	 * 42500 ms left shows "42s"; onFinish restores the label and re-enables the button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_getSMCodeBtn_pay.setText("获取验证码");
			btn_getSMCodeBtn_pay.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_getSMCodeBtn_pay.setClickable(false);

			btn_getSMCodeBtn_pay.setText(millisUntilFinished / 1000
					+ "s" + "后重新获取 ");
		}
	}

	/**
	 * 客户端按格式要求检查输入数据
	 * @return
	 */
	private boolean inputIsOK(){	
		// Checks run in order and stop at the first failure, each with its own toast: empty
		// password fields, then Utility.checkPwd on the password, then an empty code, then a
		// mismatch. A mismatch also clears both password fields.
		boolean result=false;
		String str_createPayPwd_phoneNum=createPayPwd_phoneNum.getText().toString().trim();
		String str_pay_pwd=pay_pwd.getText().toString().trim();
		String str_pay_repwd=pay_repwd.getText().toString().trim();
		String str_verify_code=inputSMCodeEdt_pay.getText().toString().trim();
		if(str_pay_pwd.equals("")||str_pay_repwd.equals("")){
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(CreatePayPwdActivity.this.getApplicationContext(), "输入不能为空！", 0).show();
		}else{		
			if(!Utility.checkPwd(str_pay_pwd)){
				Toast.makeText(CreatePayPwdActivity.this.getApplicationContext(), "密码太短，请重新输入6-16位", 0).show();
			}else if(str_verify_code.equals("")){
				Toast.makeText(CreatePayPwdActivity.this.getApplicationContext(), "验证码不能为空!", 0).show();
				
			}else if(!str_pay_pwd.equals(str_pay_repwd)){
				Toast.makeText(CreatePayPwdActivity.this.getApplicationContext(), "密码不一致!", 0).show();
				pay_pwd.setText("");
				pay_repwd.setText("");
			}else{			
				result=true;
			}
		}	
		return result;
	}
	
	/**
	 * 发起服务器端创建密码的请求
	 */
	private void create(){
		String str_createPayPwd_phoneNum=createPayPwd_phoneNum.getText().toString().trim();
		String str_pay_pwd=pay_pwd.getText().toString().trim();
		String str_verify_code=inputSMCodeEdt_pay.getText().toString().trim();
		
		RequestParams params=new RequestParams();
		params.put("t", 2);
		// The phone number comes from the logged-in user, matching the number the code was
		// requested for.
		params.put("pn", AppContext.getCurrentUser().getPn());
		params.put("vc", str_verify_code);
		//加密密码
		params.put("pwd", Utility.encripher(str_pay_pwd));
		String setUrl = "https://app.example/usr/Pwd.do?v=1.0.3";
		GStoneHttpClient client=new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.post(this, setUrl, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					// setPayPwd(1) records on the in-memory current user that a pay password now
					// exists, before the screen closes.
					AppContext.getCurrentUser().setPayPwd(1);
					Toast.makeText(
							CreatePayPwdActivity.this.getApplicationContext(),
							"创建支付密码成功！", Toast.LENGTH_SHORT).show();
					CreatePayPwdActivity.this.finish();
				}

				@Override
				public void onFailure(int statusCode, String error_msg) {
					// The screen stays open on failure, so the user can correct the input and
					// confirm again.
					Toast.makeText(
							CreatePayPwdActivity.this.getApplicationContext(),
							error_msg, Toast.LENGTH_LONG).show();
					
				}
			},true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate; otherwise the observer would keep
		// referencing the finished activity and its field.
		this.getContentResolver().unregisterContentObserver(smsContent);
	}

}
