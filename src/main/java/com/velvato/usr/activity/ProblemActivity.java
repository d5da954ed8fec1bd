/*
 * Lets the user type a legal question of up to MAX_LENGTH characters, with a live counter, and
 * posts it as "c" to the question endpoint. The request is sent only for non-blank text and a
 * logged-in user. On success the page clears the text, may open the returned discussion group, and
 * closes.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.config.Config;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.utils.ActionBarUtil;

import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * 问律师：填写法律问题并提交
 * 
 * 首页"问律师"入口打开本页。问题以参数c提交到提问接口（Config.URL_COMMIT_QUESTION，即/usr/Commit.do），
 * 与我要提问（AskActivity）是同一个业务；成功后提示到"我的咨询"查看。接口返回讨论组id（gi）时直接打开该群聊，
 * 用户可以在群里继续和律师交流。
 */
public class ProblemActivity extends Activity implements View.OnClickListener {

	/** 问题最多字数，与布局中的maxLength一致 */
	public static final int MAX_LENGTH = 500;

	private EditText etContent;
	private TextView tvCount;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		ActionBarUtil.setCustomBar(this, getText(R.string.acct_problem_title), null);
		initView();
	}

	private void initView() {
		etContent = (EditText) findViewById(R.id.problem_content_et);
		tvCount = (TextView) findViewById(R.id.problem_count_tv);
		btnSubmit = (Button) findViewById(R.id.problem_submit_btn);
		btnSubmit.setOnClickListener(this);
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts characters after every edit, including pasted text.
				updateCount(s.length());
			}
		});
		// Shows 0 of MAX_LENGTH before any input.
		updateCount(0);
	}

	private void updateCount(int length) {
		// The format string takes the current length first and the maximum second.
		tvCount.setText(getString(R.string.acct_problem_count, length, MAX_LENGTH));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.problem_submit_btn:
			hideSoftKeyboard();
			submitProblem();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交问题：空白内容不提交；未登录时提示登录。提交时显示加载框，加载框挡住重复点击。
	 */
	private void submitProblem() {
		// Trimmed, so whitespace-only input is refused, and the text sent carries no leading or
		// trailing spaces.
		String content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.makeText(this, getString(R.string.acct_problem_empty));
			etContent.requestFocus();
			return;
		}
		if (!AppContext.isLogined()) {
			// The text is kept, so after logging in the user can submit again.
			Utility.showRequireLoginDialog(this);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("c", content);
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.post(this, Config.URL_COMMIT_QUESTION, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// Cleared before finish, so the question isn't still shown while the page
					// closes.
					etContent.setText("");
					// The application context is used because the activity finishes right after.
					ToastUtils.makeText(getApplicationContext(),
							getString(R.string.acct_problem_sent));
					// 返回了讨论组时进入群聊继续交流
					String groupId = json.optString("gi", "");
					if (!TextUtils.isEmpty(groupId)) {
						// The chat opens first, then this page finishes, so Back from the chat
						// doesn't return here.
						IntentUtils.goGroupChatActivity(ProblemActivity.this, groupId);
					}
					finish();
				}

				@Override
				public void onFailure(int code, String desc) {
					// The server's description is preferred; an empty one falls back to the text
					// for the error code. The typed question is kept for a retry.
					String text = TextUtils.isEmpty(desc) ? Utility
							.getErrorCodeDescription(code) : desc;
					ToastUtils.makeText(getApplicationContext(), text);
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void hideSoftKeyboard() {
		// Nothing is hidden when no view has focus.
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
