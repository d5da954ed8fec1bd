/*
 * Lets a user reset their password with a phone number, an SMS verification code and a new
 * password entered twice. onCreate wires the views, creates the 60-second countdown and registers
 * an SMS content observer, which onDestroy unregisters. The code button checks the number, starts
 * the countdown and asks HttpUtility to send a code. The submit button copies the four inputs into
 * static fields through getInputData, validates them in checkInput and, if valid, posts them in
 * sendData. The response code decides whether the screen closes or an error toast is shown.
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

import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.SmsContentObserver;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.usr.R;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class RetrievePasswordActivity extends Activity implements View.OnClickListener {

	private EditTextWithDelete editTextPhoneNum;
	private EditTextWithDelete editTextNewPwd;
	private EditTextWithDelete reEditTextNewPwd;
	private EditText editTextVerifyCode;
	private Button verfycodeBtn;
	/**
	 * Created in onCreate before any click can arrive; started only when the phone number passes
	 * both checks in onClick.
	 */
	private static TimeCount count;
	/**
	 * These static fields hold a snapshot of the form; getInputData writes them and checkInput and
	 * sendData read them, so a submit must refresh them first.
	 */
	private static String newPwd = null;
	private static String reNewPwd = null;
	private static String verifyCode = null;
	private static String phoneNum;

	private SmsContentObserver smsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		initActionBar();
		editTextPhoneNum = (EditTextWithDelete) findViewById(R.id.retrievePwd_phoneNum);
		editTextPhoneNum.setText(AppContext.getRecentAccount(this));
		// The null check guards the length call; with a saved account the cursor lands after its
		// last character.
		if(AppContext.getRecentAccount(this)!=null) {
			editTextPhoneNum.setSelection(AppContext.getRecentAccount(this).length());
		}
		editTextNewPwd = (EditTextWithDelete) findViewById(R.id.retrievePwd_newPwd);
		reEditTextNewPwd = (EditTextWithDelete) findViewById(R.id.retrievePwd_newPwd_rePutIn);
		editTextVerifyCode = (EditText) findViewById(R.id.retrievePwd_verifyCode_editText);
		verfycodeBtn = (Button) findViewById(R.id.retrievePwd_getVerfycode_btn);
		Button retBtn = (Button) findViewById(R.id.retrievePwd_button);
		verfycodeBtn.setOnClickListener(this);
		retBtn.setOnClickListener(this);
		// 60000 ms in 1000 ms steps gives about sixty per-second label updates on the code button
		// before onFinish restores it.
		count = new TimeCount(60000, 1000);
		
		smsContent = new SmsContentObserver(this, new Handler(), editTextVerifyCode);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);

	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		ActionBar actionBar = this.getActionBar();
		// getActionBar returns null when the window has no action bar, and then no custom header
		// or back button is set up.
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			final LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root, so the ActionBar.LayoutParams passed to setCustomView
			// decide its size.
			View actionBarLayout = inflater.inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			TextView tv = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_tv);
			tv.setText("忘记密码");
		}

	}

	private void getInputData() {
		// The phone number is kept as typed, while the other three inputs are trimmed.
		phoneNum=editTextPhoneNum.getText().toString();
		newPwd = editTextNewPwd.getText().toString().trim();
		reNewPwd = reEditTextNewPwd.getText().toString().trim();
		verifyCode = editTextVerifyCode.getText().toString().trim();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrievePwd_getVerfycode_btn:
			String phoneNumber=editTextPhoneNum.getText().toString();
			// A blank number is rejected first, then a badly formed one; in both cases no
			// countdown starts and no request is sent.
			if(!Utility.isNotBlank(phoneNumber)) {
				Toast.makeText(getApplicationContext(), "手机号码不能为空！",
						Toast.LENGTH_SHORT).show();
				
			}else if(!Utility.checkCellphone(phoneNumber)){
				Toast.makeText(getApplicationContext(), "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			}else {
				// The countdown starts before the request is made, so the button is locked even if
				// the request fails.
				count.start();
				HttpUtility.getSMVerifyCode(phoneNumber,getApplicationContext());
			}
			break;
		case R.id.retrievePwd_button:
			// Must run before checkInput, which reads only the static snapshot.
			getInputData();
			if (checkInput())
				sendData();
			break;
		default:
			break;
		}

	}

	/**
	 * Returns true only when no field is empty, the number is a valid cellphone and both passwords
	 * match; any failure shows a toast and clears one or both password fields.
	 */
	private boolean checkInput() {
		if (phoneNum.equals("")||newPwd.equals("") || reNewPwd.equals("") || reNewPwd.equals("")
				|| verifyCode.equals("")) {
			Toast.makeText(getApplicationContext(), "输入不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if (!Utility.checkCellphone(phoneNum)) {
			Toast.makeText(getApplicationContext(), "请输入合法的手机号码",
					Toast.LENGTH_SHORT).show();
			editTextNewPwd.setText(null);
		} else if (!newPwd.equals(reNewPwd)) {
			Toast.makeText(getApplicationContext(), "密码不一致！",
					Toast.LENGTH_SHORT).show();
			editTextNewPwd.setText(null);
			reEditTextNewPwd.setText(null);
		} else {
			return true;
		}

		return false;
	}

	private void sendData() {

		RequestParams params = new RequestParams();

		// The new password is passed through Utility.encripher before it is sent, and
		// setUseJsonStreamer makes the parameters go out as a JSON body.
		params.put("t", 1);
		params.put("pn", phoneNum);
		params.put("vc", verifyCode);
		params.put("pwd", Utility.encripher(newPwd));
		params.setUseJsonStreamer(true);
		String url = "https://api.example/usr/Pwd.do?v=1.0.3";

		try {
			GStoneHttpClient.create(false).post(this, url, params,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							// optInt gives 0 when "c" is missing or not a number, and that 0 is
							// then compared with the ErrorCode values.
							int code = json.optInt("c");
							System.out.println("code=" + code);
							if (code == ErrorCode.SUCCESS) {
								Toast.makeText(getApplicationContext(),
										"重置密码成功", Toast.LENGTH_SHORT).show();
								finish();
							} else if(code==ErrorCode.VERIFY_CODE_ERROR){
							    // A wrong verification code shows an image toast and keeps the
							    // screen open so the user can retry.
							    Utility.showToast(getApplicationContext(), R.drawable.pop_wrong);
							}else {
								Toast.makeText(getApplicationContext(),
										Util.getErrorCodeDescription(code),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, String errInfo) {
							// The status code from the transport failure goes through the same
							// description lookup as server codes.
							Toast.makeText(getApplicationContext(),
									Util.getErrorCodeDescription(statusCode), Toast.LENGTH_SHORT).show();
						}
					});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the observer stops receiving SMS changes
		// once the activity is gone.
		getContentResolver().unregisterContentObserver(smsContent);
	}
	

	/**
	 * Inner class, so ticks and the finish update the verfycodeBtn of the activity that created
	 * it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the original label and lets the user request another code.
			verfycodeBtn.setText("获取验证码");
			verfycodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division shows whole seconds, e.g. 59400 ms left gives "59s", and each tick
			// keeps the button unclickable.
			verfycodeBtn.setClickable(false);
			verfycodeBtn.setText("重新获取 " + millisUntilFinished / 1000 + "s");
		}
	}

}
