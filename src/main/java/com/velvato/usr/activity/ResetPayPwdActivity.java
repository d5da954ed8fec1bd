/*
 * Changes the payment password. inputCheckIsOK validates the old, new and repeated fields.
 * reset_pay_pwd then posts the stored phone number with both passwords encrypted and t = 2, on a
 * client with authorization switched on. The two methods share the str_ fields. Every onSuccess
 * call shows the success toast and leaves the screen open, and failures show the description
 * returned by the client.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.usr.R;
import com.velvato.usr.utils.User;
import com.velvato.usr.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;

import org.json.JSONObject;

public class ResetPayPwdActivity extends Activity
{

	private EditTextWithDelete old_pwd, new_pwd, new_repwd;
	private Button btn_reset_pay_pwd_ok;
	/**
	 * inputCheckIsOK writes these, and reset_pay_pwd overwrites them by reading the fields again,
	 * this time without trimming, before encrypting.
	 */
	private String str_phone_num, str_new_pwd, str_new_repwd, str_old_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pay_pwd);

		// initListener must follow initView because it attaches to btn_reset_pay_pwd_ok, which
		// initView assigns.
		initActionBar();
		initView();
		initListener();
	}

	private void initActionBar()
	{
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = mInflater.inflate(R.layout.actionbar_my_custom, null);
			LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);

			actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ResetPayPwdActivity.this.finish();
				}
			});

			((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv)).setText("修改支付密码");
		}
	}

	private void initView()
	{
		btn_reset_pay_pwd_ok = (Button) findViewById(R.id.btn_reset_pay_pwd_ok);
		old_pwd = (EditTextWithDelete) findViewById(R.id.old_pay_pwd);
		new_pwd = (EditTextWithDelete) findViewById(R.id.reset_pay_pwd);
		new_repwd = (EditTextWithDelete) findViewById(R.id.reset_pay_repwd);
	}

	private void initListener()
	{
		btn_reset_pay_pwd_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (inputCheckIsOK())
					reset_pay_pwd();
			}
		});
	}

	private boolean inputCheckIsOK()
	{
		// The checks use trimmed values, so input made only of spaces counts as empty.
		str_old_pwd = old_pwd.getText().toString().trim();
		str_new_pwd = new_pwd.getText().toString().trim();
		str_new_repwd = new_repwd.getText().toString().trim();

		if (str_old_pwd.equals("") || str_new_pwd.equals("") || str_new_repwd.equals(""))
		{
			Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (Utility.checkPwd(str_new_pwd) == false)
		{
			// Only the new password goes through Utility.checkPwd; the old one gets no format
			// rule.
			Toast.makeText(getApplicationContext(), "密码至少输入6位", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (str_old_pwd.equals(str_new_pwd))
		{
			Toast.makeText(getApplicationContext(), "新密码不能与旧密码一致！", Toast.LENGTH_SHORT).show();
			// Reusing the old password clears both new fields, the same as the mismatch case
			// below.
			new_pwd.setText("");
			new_repwd.setText("");
			return false;
		}
		else if (!str_new_pwd.equals(str_new_repwd))
		{
			Toast.makeText(getApplicationContext(), "新密码不一致", Toast.LENGTH_SHORT).show();
			new_pwd.setText("");
			new_repwd.setText("");
			return false;
		}
		return true;
	}

	private void reset_pay_pwd()
	{// 向服务器发送申请
		String url = "https://api.example/usr/Pwd.do?v=1.0.3";
		RequestParams params = new RequestParams();

		// The phone number comes from User.getPhoneNum rather than from this screen's fields, and
		// is sent as pn.
		str_phone_num = User.getPhoneNum(getApplicationContext());
		str_old_pwd = old_pwd.getText().toString();
		str_new_pwd = new_pwd.getText().toString();
		str_new_repwd = new_repwd.getText().toString();

		params.put("t", 2);
		params.put("pn", str_phone_num);
		params.put("op", Utility.encripher(str_old_pwd));
		params.put("pwd", Utility.encripher(str_new_pwd));
		// Built with the plain constructor, with authorization switched on afterwards. Unlike
		// ResetPasswordActivity, the parameters are not set to use the JSON streamer.
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try
		{
			client.post(ResetPayPwdActivity.this, url, params, new IJSONCallback()
			{
				@Override
				public void onSuccess(JSONObject response)
				{
					// The toast appears for every onSuccess call without reading a result code,
					// and the activity stays open afterwards.
					Toast.makeText(getApplicationContext(), "密码修改成功！", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int code, String description)
				{
					// The callback's description text is shown as is, not mapped through
					// getErrorCodeDescription as on the other screens.
					Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
				}
			}, true);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
	}
}
