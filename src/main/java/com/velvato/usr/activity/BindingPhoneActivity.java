/*
 * Screen that binds a new phone number to the current user, using an SMS or voice verification
 * code. initData shows the step labels unless the intent carries the first-binding flag, and it
 * registers an SMS content observer that is handed the code field; onDestroy unregisters it.
 * onClick dispatches by view id: the two code buttons check the network and the number, start a
 * 61-second countdown, then request a code; the bind button validates the inputs and posts them;
 * the calling-code view opens a picker whose reply arrives in onActivityResult. The two inner
 * CountDownTimer classes lock the code buttons while a countdown runs.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.SmsContentObserver;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class BindingPhoneActivity extends GStoneBaseActivity {
	private TextView tvStep1, tvStep2;
	private TextView tvCallingCode;
	private TextView tvRender;
	private TextView tvPhone;
	private EditText tvVerifyCode;
	private Button btnBinding;
	private Button btnSMCode;
	private Button btnVoice;
	/**
	 * Observer on the SMS content URI, created in initData and unregistered in onDestroy; nulling
	 * it there makes the null check skip a second unregister.
	 */
	private SmsContentObserver smsContent;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return LayoutInflater.from(this).inflate(
				R.layout.activity_binding_phone, null);
	}

	@Override
	protected void initView() {
		setLeftDrawable(R.drawable.back);
		tvStep1 = (TextView) findViewById(R.id.binding_phone_step_1_tv);
		tvStep2 = (TextView) findViewById(R.id.binding_phone_step_2_tv);
		tvCallingCode = (TextView) findViewById(R.id.binding_phone_region_code);
		tvPhone = (TextView) findViewById(R.id.binding_phone_intput_etd);
		tvVerifyCode = (EditText) findViewById(R.id.binding_phone_input_SMCode_et);
		tvRender = (TextView) findViewById(R.id.binding_phone_render_tv);
		btnBinding = (Button) findViewById(R.id.binding_phone_btn);
		btnSMCode = (Button) findViewById(R.id.binding_phone_getSMCode_Btn);
		btnVoice = (Button) findViewById(R.id.binding_phone_get_voice_verifycode_btn);
		btnBinding.setOnClickListener(this);
		btnSMCode.setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		tvCallingCode.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		super.initData();
		// A missing extra defaults to false, so a plain start takes the change-binding branch and
		// shows the step labels; BindingPhoneEveActivity starts this screen with no extras.
		Boolean isFirstBinding = getIntent().getBooleanExtra("isFirstBinding", false);
		if (!isFirstBinding) {
			tvStep1.setVisibility(View.VISIBLE);
			tvStep2.setVisibility(View.VISIBLE);
			tvRender.setVisibility(View.VISIBLE);
			setTitle("更换绑定手机");			
		} else {
			setTitle("绑定手机");
		}
		
		smsContent = new SmsContentObserver(this, new Handler(), tvVerifyCode);
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
	}

	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		finish();
	}

	@Override
	protected void onDestroy() {
		if (smsContent != null) {
			getContentResolver().unregisterContentObserver(smsContent);
			smsContent = null;
		}
		super.onDestroy();
	}
	
	private boolean checkNetWorkIsOk(){
		if (SysUtils.isAirplaneMode(BindingPhoneActivity.this)) {
			Toast.makeText(BindingPhoneActivity.this, "请关闭飞行模式，连接网络", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!SysUtils.isNetworkConnected(BindingPhoneActivity.this)) {
			ToastUtils.makeText(BindingPhoneActivity.this, "网络故障，请检查您的网络");
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		
		// All three inputs are read once before the switch, so every case sees the same trimmed
		// values; the calling code is whatever the picker last put into its view.
		final String phoneNumber = tvPhone.getText().toString().trim();
		final String callingCode = tvCallingCode.getText().toString().trim();
		String verifyCode = tvVerifyCode.getText().toString().trim();
		super.onClick(v);
		switch (v.getId()) {
		case R.id.binding_phone_btn:

			if (TextUtils.isEmpty(phoneNumber)) {
					Toast.makeText(BindingPhoneActivity.this, "请输入新手机号码", Toast.LENGTH_SHORT).show();
					return;
			} else if(!Utility.checkCellphone(phoneNumber)){
				ToastUtils.makeText(BindingPhoneActivity.this, "请输入合法的手机号码", 0);
				return;
			}
			
			if ( TextUtils.isEmpty(verifyCode) ) {
				Toast.makeText(BindingPhoneActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			bindingPhone(callingCode, phoneNumber, verifyCode);
			
			break;
			
		case R.id.binding_phone_getSMCode_Btn:
				if(checkNetWorkIsOk()){
					if(TextUtils.isEmpty(phoneNumber)){
						ToastUtils.makeText(BindingPhoneActivity.this, "请输入新手机号码", 0);
						return;
					} else {
						if(!Utility.checkCellphone(phoneNumber)){
							ToastUtils.makeText(BindingPhoneActivity.this, "请输入合法的手机号码", 0);
							return ;
						}
					}
					// The countdown starts before the request is sent and runs regardless of its
					// outcome; millisUntilFinished/1000 truncates, so the label starts near 60 s
					// rather than 61.
					new TimeCount(61 * 1000, 1000).start();
					HttpUtility.getSMVerifyCode(null, 
							callingCode, 
							phoneNumber,
							BindingPhoneActivity.this, false);
				}
			break;
		case R.id.binding_phone_get_voice_verifycode_btn:
			if(checkNetWorkIsOk()){
				// The number is already trimmed and non-null, so this check behaves the same as
				// the TextUtils.isEmpty check in the SMS case.
				if (phoneNumber.equals("")) {
					ToastUtils.makeText(BindingPhoneActivity.this, "请输入新手机号码", 0);
					return;
				} else {
					if (!Utility.checkCellphone(phoneNumber)) {
						ToastUtils.makeText(BindingPhoneActivity.this, "请输入合法的手机号码", 0);
						return;
					}
				}
				new VoiceVerifyCodeTimer(61 * 1000, 1000).start();
				// Same request as the SMS case, except that 1 is passed as the first argument
				// instead of null.
				HttpUtility.getSMVerifyCode(1,
						callingCode, 
						phoneNumber,
						BindingPhoneActivity.this, false);
			}
			break;
		case R.id.binding_phone_region_code:
			Intent intent = new Intent(this, CountryCallingCodeActivity.class);
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends pn, ac and vc as a JSON body. On success the cached current user gets the new number
	 * before navigation, so screens reading AppContext, such as BindingPhoneEveActivity, show it.
	 * On failure a toast shows the ErrorCode text for the returned code. Exceptions raised while
	 * building the request are only printed, and the user gets no message.
	 */
	private void bindingPhone(String callingCode, final String phone, String verifyCode) {
		String url = Config.getBindMobileNoUrl();
		RequestParams params = new RequestParams();
		params.put("pn", phone);
		params.put("ac", callingCode);
		params.put("vc", verifyCode);
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient.create(true).post(this, url, params,
					new IJSONCallback() {
						
						@Override
						public void onSuccess(JSONObject json) {
							Toast.makeText(BindingPhoneActivity.this.getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
							AppContext.getCurrentUser().setPn(phone);
							gotoSettingActivity();
						}
						
						@Override
						public void onFailure(int code, String description) {
							Toast.makeText(BindingPhoneActivity.this.getApplicationContext(), ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT).show();
						}
					});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void gotoSettingActivity() {
		Intent intent = new Intent(this, SettingActivity.class);
		// CLEAR_TOP removes every activity above an existing SettingActivity in the task,
		// including this screen and the verification screen before it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the picker started from onClick; data is read without a null
		// check on RESULT_OK.
		if ( 0 == requestCode && RESULT_OK == resultCode) {
			String code = data.getStringExtra("code");
			tvCallingCode.setText(code);
			// Any code other than +86 makes the voice button unclickable and shows it as selected;
			// +86 restores it.
			if (!"+86".equals(code)) {
				btnVoice.setClickable(false);
				btnVoice.setSelected(true);
			}else {
				btnVoice.setClickable(true);
				btnVoice.setSelected(false);
			}
		}
	}
	/**
	 * Cooldown for the SMS button. Each tick re-locks the SMS button and disables the voice one,
	 * and onFinish restores both. Unlike VoiceVerifyCodeTimer, it uses setEnabled on the other
	 * button rather than setClickable.
	 */
	class TimeCount extends CountDownTimer	
	{
		public TimeCount(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() 
		{//计时完毕时触发
			btnSMCode.setText("短信验证码");
			btnSMCode.setClickable(true);
			btnVoice.setEnabled(true);
			btnVoice.setSelected(false);
		}
		@Override
		public void onTick(long millisUntilFinished)
		{//计时过程显示
			btnSMCode.setClickable(false);
			btnVoice.setEnabled(false);
			btnVoice.setSelected(true);
			btnSMCode.setText("重新获取 " +millisUntilFinished /1000 +"s");
		}
	}

	/**
	 * Cooldown for the voice button, mirroring TimeCount. The countdown text goes on the voice
	 * button, and the SMS button is made unclickable and shown as selected until onFinish.
	 */
	class VoiceVerifyCodeTimer extends CountDownTimer{

		public VoiceVerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnVoice.setClickable(true);
			btnSMCode.setClickable(true);
			btnSMCode.setSelected(false);
			btnVoice.setText("语音验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnVoice.setClickable(false);
			btnSMCode.setClickable(false);
			btnSMCode.setSelected(true);
			btnVoice.setText("重新获取 " +millisUntilFinished /1000 +"s");
		}
	}

}
