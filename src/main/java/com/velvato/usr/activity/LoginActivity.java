/*
 * Signs in with phone and password through AccountController. It copies the returned account into
 * both AppContext and the older User store, then logs into chat and opens MainActivity. The check
 * in onCreate keeps User in line with AppContext whenever this screen opens while signed out.
 * Register, forgotten password and WeChat sign-in go to other screens or to LoginByWX. Register
 * also closes this screen; forgotten password does not.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.usr.R;
import com.velvato.usr.controller.AccountController;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.LoginByWX;
import com.velvato.usr.utils.User;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.utils.ActionBarUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 手机号密码登录（或微信登录、找回密码）；登录成功后登录聊天账号，关闭引导页并进入主页
 */
public class LoginActivity extends Activity implements OnClickListener
{
	private EditText edtPhone, edtPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		ActionBarUtil.setCustomBar(this, "登录", this);

		// Every sign-out ends on this screen: the older account store (User), which settings and
		// the gesture lock read, follows AppContext
		if (!AppContext.isLogined())
		{
			User.logout(this);
		}
		edtPhone = (EditText) findViewById(R.id.login_phone_et);
		edtPwd = (EditText) findViewById(R.id.login_pwd_et);
		// The most recent account pre-fills the phone field; null leaves it empty.
		String recent = AppContext.getRecentAccount(this);
		if (recent != null)
		{
			edtPhone.setText(recent);
		}
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_register_tv).setOnClickListener(this);
		findViewById(R.id.login_forget_pwd_tv).setOnClickListener(this);
		findViewById(R.id.login_wechat_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The custom action bar was given this activity as its listener, so its back control
			// arrives here too.
			case R.id.actionbar_custom_back:
				finish();
				break;
			case R.id.login_register_tv:
				startActivity(new Intent(this, RegisterActivity.class));
				finish();
				break;
			case R.id.login_btn:
				login();
				break;
			case R.id.login_forget_pwd_tv:
				startActivity(new Intent(this, RetrievePasswordActivity.class));
				break;
			case R.id.login_wechat_btn:
				new LoginByWX(this).weixinLogin();
				break;
		}
	}

	private void login()
	{
		// The phone number is trimmed. The password is only tested for blankness and is used
		// untrimmed, both in the request and in the User store.
		final String pn = edtPhone.getText().toString().trim();
		String pwd = edtPwd.getText().toString();
		if (!Utility.isNotBlank(pn) || !Utility.isNotBlank(pwd))
		{
			Toast.makeText(this, "账号或密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		new AccountController().login(this, pn, pwd, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json)
			{
				int code = json.optInt("c");
				// Both ErrorCode.SUCCESS and 0 count as success. Any other code shows its
				// description and returns before any account state is written.
				if (code != ErrorCode.SUCCESS && code != 0)
				{
					Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code), Toast.LENGTH_SHORT).show();
					return;
				}
				// From the "u" object, uid, p, k and n fill the AppUser. ja is stored as mid and,
				// together with k, is also passed to HttpUtility.LoginEM.
				JSONObject js = json.optJSONObject("u");
				AppUser user = new AppUser();
				user.setPn(pn);
				user.setUid(js.optInt("uid"));
				user.setPayPwd(js.optInt("p"));
				user.setToken(js.optString("k"));
				user.setMid(js.optString("ja"));
				user.setName(js.optString("n"));
				AppContext.signin(LoginActivity.this, user);
				// the older account store: settings show the password and gesture rows while it
				// holds a token, and the forgotten-gesture screen checks the password kept here
				User.saveAccoutnData(LoginActivity.this, pn, pwd);
				// User.save receives the same token, uid and mid that AppContext now holds, with 0
				// as the fourth argument.
				User.save(LoginActivity.this, user.getToken(), user.getUid(), 0, user.getMid());
				// 登录聊天账号
				HttpUtility.LoginEM(js.optString("ja"), js.optString("k"));
				sendBroadcast(new Intent("colse_WelcomeGSAact"));
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing MainActivity in
				// the task. Because this screen also finishes, back does not return to login.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				// Only transport-level failures land here; server rejections arrive through
				// onSuccess with a non-success code.
				Toast.makeText(getApplicationContext(), "无法连接到服务器，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
