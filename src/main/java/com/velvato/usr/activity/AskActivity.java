/*
 * Lets the user type a question and send it from a custom action-bar button. A tap hides the
 * keyboard, then SubmitProblem ignores blank text, shows a login prompt when no user is logged in,
 * or posts the text with the user's id and token. Success shows a toast pointing to the
 * consultations list; failure is only logged.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.common.GActivity;
import com.velvato.common.http.HttpClient;
import com.velvato.common.http.JsonRequestParams;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.utils.User;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class AskActivity extends GActivity implements View.OnClickListener {

	private EditText editAsk;
	private Button btnSend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		ActionBar ab = getActionBar();
		// This title is hidden once initView disables the standard title in favour of the custom
		// view.
		ab.setTitle("我要提问");
		initView(ab);
	}
	
	private void initView(ActionBar ab){
		editAsk = (EditText)findViewById(R.id.edit_ask);
		// The action bar's custom view supplies both the title text and the send button.
		ViewGroup actionbarView = (ViewGroup)getLayoutInflater().inflate(R.layout.actionbar_one_button, null);
		btnSend = (Button)actionbarView.findViewById(R.id.btn_add_line);
		((TextView)actionbarView.findViewById(R.id.text_title)).setText("我要提问");
		btnSend.setText("提问");
		ab.setCustomView(actionbarView);
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_add_line:
			hideSoftKeyboard(this);
			SubmitProblem();
			break;
		}
	}
	
	private void SubmitProblem(){
		String content = editAsk.getText().toString();
		// Blank input is dropped silently, with no message to the user.
		if (!Util.isBlank(content)){
			if (User.isLogin(getApplicationContext())) {
				User user = new User(this);
				// The stored user id is parsed with Integer.valueOf, so a non-numeric id throws
				// NumberFormatException here.
				HttpClient client = new HttpClient("usr", "1.0.3",
						Integer.valueOf(user.getUserId()), user.getToken());
				
				JsonRequestParams params = new JsonRequestParams();
				// The question text goes under key "c".
				params.put("c", content);
				client.postWithAuth("https://api.service.example/usr/Commit.do?v=1.0.3", params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						toastShort("问题发送成功，请到我的咨询查看");
						Log.v(String.valueOf(statusCode), response.toString());
					}
					
					@Override
					public void onFailure(int statusCode,Header[] headers, String responseString, Throwable throwable) {
						Log.v(String.valueOf(statusCode), String.valueOf(responseString));
					}
				});
			} else {
				RequireLoginDialogFragment dialog = new RequireLoginDialogFragment();
				dialog.show(getFragmentManager(), "tag");
			}
		}
	}
	
	/**
	 * With no focused view there is no window token to pass, so nothing is hidden.
	 */
	public static void hideSoftKeyboard(Activity act) {
        View v = act.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = ( InputMethodManager ) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

}
