/*
 * Runs cellphone sign-up. The user enters a phone number, requests an SMS code, types a password
 * and the code, and accepts the terms; then a register request is posted. An SMS content observer
 * registered in onCreate writes incoming codes into the code field, and onDestroy unregisters it.
 * On a success code, the same phone number and encrypted password are used to log in at once. The
 * returned user is stored through AppContext, the chat account is logged in, and MainActivity is
 * opened. A one-minute TimeCount keeps the code button disabled between requests.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneAuthProvider;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.SmsContentObserver;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.usr.R;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.NetUtil;
import com.velvato.usr.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnClickListener
{

	private Button btnVerifyCode, regbtn;
	/**
	 * Created once in init as a 60,000 ms countdown with 1,000 ms ticks; it is started only after
	 * a phone number passes Utility.checkCellphone.
	 */
	private TimeCount timeCount;
	private EditTextWithDelete phoneNum, psw;
	private EditText edtVerifyCode;
	private CheckBox checkBox;
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	/**
	 * Kept so that onDestroy unregisters the same instance that onCreate registered.
	 */
	private SmsContentObserver smsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_by_cellphone_num);
		// init must run first because it assigns edtVerifyCode, which the observer below receives
		// as the field to fill.
		init();
		// 注册短信内容观察者
		smsContent = new SmsContentObserver(this, new Handler(), edtVerifyCode);
		// Passing true also delivers changes to URIs below the SMS root, so changes to individual
		// messages reach the observer.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
	}

	private void init()
	{
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_my_custom, null);

		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv)).setText("注册");

		phoneNum = (EditTextWithDelete) findViewById(R.id.phoneNum);

		// The field is prefilled from Util.getLocalTelNum, and the user can still edit it before
		// requesting a code.
		phoneNum.setText(Util.getLocalTelNum(this));

		btnVerifyCode = (Button) findViewById(R.id.getSMCodeBtn);

		btnVerifyCode.setOnClickListener(this);

		edtVerifyCode = (EditText) findViewById(R.id.inputSMCodeEdt);

		psw = (EditTextWithDelete) findViewById(R.id.psw);

		checkBox = (CheckBox) findViewById(R.id.checkboxReg);

		TextView tvTermsOfService = (TextView) findViewById(R.id.termsOfService);

		regbtn = (Button) findViewById(R.id.registerByCellphoneNumBtn);

		regbtn.setOnClickListener(this);

		findViewById(R.id.register_had_count_login_btn).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Going to login finishes this screen, so pressing back in LoginActivity does not
				// return here.
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		String str = tvTermsOfService.getText().toString();

		// The span added by getSpannableString needs the text to be at least seven characters
		// long.
		tvTermsOfService.setText(getSpannableString(str));

		// Without LinkMovementMethod the TextView would draw the span but ignore taps on it.
		tvTermsOfService.setMovementMethod(LinkMovementMethod.getInstance());// 开始响应点击事件

		timeCount = new TimeCount(60000, 1000);

		ImageButton btnLoginBySinaBlog = (ImageButton) findViewById(R.id.login_sinaBlog_in_regiter);
		btnLoginBySinaBlog.setOnClickListener(this);

		ImageButton btnLoginByQQ = (ImageButton) findViewById(R.id.login_qq_in_register);
		btnLoginByQQ.setOnClickListener(this);

		ImageButton btnLoginByWeiXin = (ImageButton) findViewById(R.id.login_wechat_in_register);
		btnLoginByWeiXin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.getSMCodeBtn:
				String phoneNumber = phoneNum.getText().toString();
				if (phoneNumber.equals(""))
				{
					Toast.makeText(this, "请您先输入手机号", Toast.LENGTH_SHORT).show();
				}
				else
				{
					boolean ischeck_phoneNum = Utility.checkCellphone(phoneNumber);
					if (ischeck_phoneNum)
					{
						// Starting the timer before sending the request disables the button at the
						// first tick, whatever the request later returns.
						timeCount.start();
						HttpUtility.getSMVerifyCode(phoneNumber, getApplicationContext());
					}
					else
					{
						Toast.makeText(this, "请输入11位手机号码！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.registerByCellphoneNumBtn:
				// The network check runs first, so no field validation toasts appear while
				// offline.
				if (!NetUtil.chickNet(this))
					Toast.makeText(this, "无法连接到服务器，请检查网络！", Toast.LENGTH_SHORT).show();
				else
				{
					boolean inputcheck = inputCheck();
					if (inputcheck)
						registerNew();
					break;
				}
		}

	}

	private SpannableStringBuilder getSpannableString(String str)
	{
		SpannableStringBuilder style = new SpannableStringBuilder(str);

		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				Intent intent = new Intent(RegisterActivity.this, DeclarationActivity.class);
				startActivity(intent);
			}
		};
		// The clickable range is fixed at characters 3 to 7: the start is 3 and the end is 3 plus
		// the four characters of 服务协议. The terms text must therefore hold that phrase at that
		// position, and setSpan throws IndexOutOfBoundsException if the text is shorter than seven
		// characters.
		style.setSpan(clickableSpan, 3, "服务协议".length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return style;
	}

	/**
	 * Drives the code button's label and clickability through the enclosing activity's
	 * btnVerifyCode, so it must not tick before init assigns that field.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			btnVerifyCode.setClickable(false);
			// Adding 1000 before dividing rounds the shown seconds up: 59,400 ms left gives 60400
			// / 1000 = 60s, and 400 ms left gives 1s.
			btnVerifyCode.setText("重新获取 " + (millisUntilFinished + 1000) / 1000 + "s");
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			btnVerifyCode.setText("获取验证码");
			// Clickability comes back only here, after the full 60 seconds have passed.
			btnVerifyCode.setClickable(true);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregistering stops the content resolver from keeping the observer, and through it this
		// activity, after destruction.
		getContentResolver().unregisterContentObserver(smsContent);
	}

	private void goMainActivity()
	{
		Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity instance in
		// the task, instead of stacking a new copy on top of them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 输入检查，通过返回true 否则返回false
	 * 
	 * @return
	 */
	private boolean inputCheck()
	{
		// The checks run in a fixed order and stop at the first failure, so only one toast
		// appears. The order is: blank account or password, phone format, terms checkbox, password
		// format, then an empty verification code.
		String strUserName = phoneNum.getText().toString();
		String strPwd = psw.getText().toString();
		String verifyCode = edtVerifyCode.getText().toString();
		boolean checkbox_ischecked = checkBox.isChecked();
		if (Utility.isNotBlank(strUserName) == false || Utility.isNotBlank(strPwd) == false)
		{
			Toast.makeText(this, "账号或密码不能为空！", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (!Utility.checkCellphone(strUserName))
		{
			Toast.makeText(this, "请输入11位手机号码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (checkbox_ischecked == false)
		{
			Toast.makeText(this, "您还未同意用户协议！", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (!Utility.checkPwd(strPwd))
		{
			Toast.makeText(this, "请输入6至16位英文或数字密码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (verifyCode.equals(""))
		{
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 发起注册请示
	 */
	private void registerNew()
	{
		String pn = phoneNum.getText().toString();

		String pwdRaw = psw.getText().toString();

		// This encrypted value is both the registration password and, later, the credential for
		// the automatic login.
		String pwd = Utility.encripher(pwdRaw);

		String verifyCode = edtVerifyCode.getText().toString();
		String EQUIPMENT_ID = Utility.getDeviceId(this);

		RequestParams params = new RequestParams();
		params.put("pn", pn);
		params.put("epid", EQUIPMENT_ID);
		params.put("pwd", pwd);
		params.put("vc", verifyCode);
		// With the JSON streamer on, the parameters go out as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);
		try
		{
			// Unlike the login client below, this client is created with false and without a
			// GStoneAuthProvider.
			GStoneHttpClient client = GStoneHttpClient.create(false);
			client.post(this, "https://api.example/usr/Reg.do?v=1.0.3", params, new IJSONCallback()
			{
				@Override
				public void onSuccess(JSONObject json)
				{

					try
					{
						// getInt throws JSONException when "c" is absent, which skips both the
						// toast and the login. The toast itself is shown for every code, success
						// included.
						int returnCode = json.getInt("c");
						Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(returnCode), Toast.LENGTH_SHORT).show();
						if (returnCode == ErrorCode.SUCCESS)
						{
							try
							{
								// A success code triggers an immediate login, with the phone
								// number as user name and the encrypted password as credential.
								GStoneHttpClient client = GStoneHttpClient.create(true, new GStoneAuthProvider(pn, pwd));// 手机号作为验证用户名，密码传递加密密码
								client.get(RegisterActivity.this, "https://api.example/usr/Login.do?v=1.0.3", new IJSONCallback()
								{
									@Override
									public void onSuccess(JSONObject json)
									{
										try
										{
											// A missing "u" object, or a non-integer "uid" or "p",
											// throws JSONException and leaves the user signed out
											// on this screen. The optString fields fall back to a
											// default instead of throwing.
											JSONObject js = json.getJSONObject("u");

											AppUser user = new AppUser();
											user.setPn(pn);
											user.setUid(js.getInt("uid"));
											user.setPayPwd(js.getInt("p"));
											user.setToken(js.optString("k"));
											user.setMid(js.optString("ja"));
											user.setName(js.optString("n"));
											// The user is signed in to AppContext before the chat
											// login and the navigation. The same "ja" and "k"
											// values stored on the user are then passed to
											// LoginEM.
											AppContext.signin(RegisterActivity.this, user);
											// 登录聊天账号
											HttpUtility.LoginEM(js.optString("ja"), js.optString("k"));
											goMainActivity();
										}
										catch (JSONException e)
										{
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int code, String description)
									{
										Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code), Toast.LENGTH_LONG).show();
									}
								});
							}
							catch (MalformedURLException e)
							{
								e.printStackTrace();
							}

						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description)
				{
					// Failures are described through Utility.getErrorCodeDescription, the same
					// mapping used for the success-path toast.
					Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code), Toast.LENGTH_SHORT).show();
				}
			}, true);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
	}
}
