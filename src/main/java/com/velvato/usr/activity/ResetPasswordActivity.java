/*
 * Lets a signed-in user change the login password. The old, new and repeated-new fields are
 * checked locally, then both passwords are encrypted and posted with t = 1 on a client created
 * with authorization. The callbacks read the server code. A success code finishes the screen,
 * ORIGINAL_PWD_ERROR clears the old-password field, and any other code shows its description. The
 * custom action bar shows only a title and a back control that finishes the activity.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.usr.R;
import com.velvato.usr.utils.User;
import com.velvato.usr.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class ResetPasswordActivity extends Activity
{
	/**
	 * inputCheckIsOK and resetPassword each read and trim these fields, back to back on the same
	 * click, so the values sent are the ones just validated.
	 */
	private EditTextWithDelete etOriginalPwd, etNewPwd, etReNewPwd;
	private Button resetBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initActionBar();

		etOriginalPwd = (EditTextWithDelete) findViewById(R.id.resetPwd_original_pwd);
		etNewPwd = (EditTextWithDelete) findViewById(R.id.resetPwd_new_pwd);
		etReNewPwd = (EditTextWithDelete) findViewById(R.id.resetPwd_reInput_new_pwd);

		resetBtn = (Button) findViewById(R.id.resetPwd_okbtn);

		resetBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (inputCheckIsOK())
					resetPassword();
			}
		});
	}

	private void initActionBar()
	{
		ActionBar actionBar = getActionBar();
		// getActionBar returns null when the theme has no action bar; the screen then runs without
		// the custom bar.
		if (actionBar != null)
		{
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = mInflater.inflate(R.layout.actionbar_my_custom, null);
			// MATCH_PARENT in both directions lets the custom layout fill the bar instead of
			// wrapping its content.
			LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);

			actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ResetPasswordActivity.this.finish();
				}
			});

			((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv)).setText("修改登录密码");
		}
	}

	/**
	 * 检查输入是否合格，合格返回true 否则返回false
	 * 
	 * @return
	 */
	private boolean inputCheckIsOK()
	{
		// Because of trimming, input made only of spaces counts as empty, and outer spaces are
		// never part of a password.
		String originalPwd = etOriginalPwd.getText().toString().trim();
		String newPwd = etNewPwd.getText().toString().trim();
		String reNewPwd = etReNewPwd.getText().toString().trim();

		if (originalPwd.equals("") || newPwd.equals("") || reNewPwd.equals(""))
		{
			Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (!newPwd.equals(reNewPwd))
		{
			Toast.makeText(getApplicationContext(), "新密码不一致", Toast.LENGTH_SHORT).show();
			// On a mismatch both new-password fields are cleared so they are retyped together,
			// while the old password is kept.
			etReNewPwd.setText("");
			etNewPwd.setText("");
			return false;
		}
		else if (originalPwd.equals(newPwd))
		{
			// The comparison uses trimmed text, so passwords that differ only by outer spaces
			// count as the same.
			Toast.makeText(getApplicationContext(), "新密码与旧密码相同!", Toast.LENGTH_LONG).show();
			return false;
		}
		// No length or character rule is applied to the new password here, unlike the registration
		// and pay-password screens.
		return true;
	}

	private void resetPassword()
	{
		RequestParams params = new RequestParams();
		User.getPhoneNum(getApplicationContext());
		String originalPwd = etOriginalPwd.getText().toString().trim();
		String newPwd = etNewPwd.getText().toString().trim();

		// The same password endpoint gets t = 1 here and t = 2 from ResetPayPwdActivity, so this
		// value marks the login-password change.
		params.put("t", 1);
		params.put("op", Utility.encripher(originalPwd));
		params.put("pwd", Utility.encripher(newPwd));
		params.setUseJsonStreamer(true);

		try
		{
			// Created with true, unlike the registration client, and no phone number is put into
			// the parameters.
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.post(ResetPasswordActivity.this, "https://api.example/usr/Pwd.do?v=1.0.3", params, new IJSONCallback()
			{
				@Override
				public void onSuccess(JSONObject json)
				{
					Log.v("json", json.toString());
					// optInt returns 0 when "c" is missing, so such a response falls to the
					// generic branch unless ErrorCode.SUCCESS equals 0.
					int code = json.optInt("c");
					if (code == ErrorCode.SUCCESS)
					{
						Toast.makeText(getApplicationContext(), "密码修改成功！", Toast.LENGTH_SHORT).show();
						ResetPasswordActivity.this.finish();
					}
					else if (code == ErrorCode.ORIGINAL_PWD_ERROR)
					{
						Toast.makeText(getApplicationContext(), Util.getErrorCodeDescription(code), Toast.LENGTH_SHORT).show();
						// Only the old-password field is cleared, so the new passwords stay in
						// place for the retry.
						etOriginalPwd.setText("");
					}
					else
					{
						Toast.makeText(getApplicationContext(), Util.getErrorCodeDescription(code), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int code, String description)
				{
					Log.v("err", code + ":" + description);
					// This repeats the ORIGINAL_PWD_ERROR handling, so the old password is cleared
					// whether the code arrives as a response or as a failure.
					if (code == ErrorCode.ORIGINAL_PWD_ERROR)
					{
						Toast.makeText(getApplicationContext(), Util.getErrorCodeDescription(code), Toast.LENGTH_SHORT).show();
						etOriginalPwd.setText("");
					}
					else
					{
						Toast.makeText(getApplicationContext(), Util.getErrorCodeDescription(code), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
}
