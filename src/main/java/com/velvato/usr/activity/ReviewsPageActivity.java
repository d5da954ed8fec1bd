/*
 * Lets the user write a review of another user and post it to the server. The target's name and
 * uri arrive as intent extras: the name fills the header and the action bar title, and the uri
 * goes into the post. Submitting runs isCheck on the trimmed text; only if it passes is the text
 * stored in content and sent by PostReviewsPage, which finishes the page on success. A live
 * counter shows the typed length, and tapping the job row opens a popup where a job title can be
 * typed into tv_job_title.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.utils.Tools;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class ReviewsPageActivity extends Activity implements View.OnClickListener {

	private EditText et_reviews_content;
	private TextView tv_evaluation_name, tv_job_title;
	private Button bt_submit;
	private String name, uri, content;
	private RelativeLayout rl_job_layout;
	/**
	 * This value appears only as the denominator of the counter; isCheck applies its own length
	 * range.
	 */
	private static final int MAX_TEXT_LENGTH = 250;
	private TextView actionTitle;
	private TextView tvCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviews_page);

		name = getIntent().getStringExtra("name");
		// A missing name becomes an empty string, so the formatted titles don't read "null".
		if (Tools.isEmpty(name)) {
			name = "";
		}

		uri = getIntent().getStringExtra("uri");

		initialize();
		initializeActionBar();

	}

	private void initialize() {
		tv_job_title = (TextView) findViewById(R.id.tv_job_title);
		rl_job_layout = (RelativeLayout) findViewById(R.id.rl_job_layout);
		et_reviews_content = (EditText) findViewById(R.id.et_reviews_content);
		tv_evaluation_name = (TextView) findViewById(R.id.tv_evaluation_name);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		tvCounter = (TextView) findViewById(R.id.tvCounter);

		tv_evaluation_name.setText(String.format("对%1$s的评价", name));

		rl_job_layout.setOnClickListener(this);
		et_reviews_content.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		et_reviews_content.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// While the finger drags, the parent is told not to take over the gesture, so the
				// text box can scroll inside a scrolling parent; the lock is released on up or
				// cancel.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}

				// Returning false leaves the touch to the EditText, so cursor placement and
				// scrolling still work.
				return false;
			}

		});
		et_reviews_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,

			int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,

			int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshCounter();

			}
		});
	}

	private void refreshCounter() {

		// This counts the current length, not what remains: 12 typed characters show "12/250".
		int left = et_reviews_content.getText().toString().length();

		tvCounter.setText(String.format("%1$s/%2$s", left, MAX_TEXT_LENGTH));
	}

	@SuppressWarnings("deprecation")
	private void initializeActionBar() {

		ActionBar bar = getActionBar();
		// Only the custom view is shown; below, the right action is hidden and the left one
		// finishes the page.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone_rtext);

		View customView = bar.getCustomView();
		View actionLeft = customView.findViewById(R.id.action_left);
		View actionRight = customView.findViewById(R.id.action_right);
		actionTitle = (TextView) customView.findViewById(R.id.action_title);
		actionTitle.setText(String.format("给%1$s点评", name));
		actionRight.setVisibility(View.GONE);
		actionLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_job_layout:
			showpopWindows();
			break;
		case R.id.bt_submit:
			if (isCheck()) {
				// content is set only after validation passes, and this is the only place
				// PostReviewsPage is called, so it always sends checked, trimmed text.
				content = et_reviews_content.getText().toString().trim();
				PostReviewsPage();
			}
			break;
		}
	}

	private void PostReviewsPage() {
		String url = Config.getEachotherReviewUrl();
		GStoneHttpClient clent = new GStoneHttpClient();
		clent.setEnableAuthorization(true);
		RequestParams params = new RequestParams();
		// The post carries the reviewed user's uri and the review text as "c", with authorization
		// enabled on the client above.
		params.put("uri", uri);
		params.put("c", content);

		try {
			clent.post(this, url, params, new IJSONCallback() {

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(),
							ErrorCode.getErrorCodeDescription(code),
							Toast.LENGTH_LONG);
				}

				@Override
				public void onSuccess(JSONObject json) {
					ToastUtils.makeText(getApplicationContext(), "提交成功",
							Toast.LENGTH_LONG);
					// Finishing returns to the previous page; if that page is ReviewsListActivity,
					// its onResume reloads the list and the new review appears.
					finish();
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.dailog_reivewpage, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();
		TextView button1 = (TextView) view.findViewById(R.id.tv_Cancel);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		TextView view2 = (TextView) view.findViewById(R.id.tv_ok);
	}

	private void showpopWindows() {
		View popupView = LayoutInflater.from(ReviewsPageActivity.this).inflate(
				R.layout.dailog_reivewpage, null);
		final TextView button1 = (TextView) popupView
				.findViewById(R.id.tv_Cancel);
		TextView button2 = (TextView) popupView.findViewById(R.id.tv_ok);
		final EditText editpost = (EditText) popupView
				.findViewById(R.id.et_post);
		// The popup is created focusable (the last argument is true), so its EditText can take
		// keyboard input.
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupView.measure(0, 0);
		int i = popupView.getWidth() / 2;
		int J = popupView.getMeasuredHeight();
		// The popup is anchored directly below the job row, with no offset.
		popupWindow.showAsDropDown(rl_job_layout, 0, 0);

		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String job_title = editpost.getText().toString().trim();
				// A blank title keeps the popup open and shows a toast; a non-blank one replaces
				// the job title text and closes the popup.
				if (job_title.equals("")) {
					ToastUtils
							.makeText(ReviewsPageActivity.this, "职称不能为空", 0);
				} else {
					tv_job_title.setText(job_title);
					popupWindow.dismiss();
				}

			}
		});

	}

	private boolean isCheck() {

	String reviewsContent = et_reviews_content.getText().toString().trim();

	// An empty or whitespace-only review is rejected first, before any length check.
	if (Tools.isEmpty(reviewsContent)) {
		Toast.makeText(this, "评价内容不能为空", Toast.LENGTH_SHORT).show();
		return false;
	}
	// After trimming, 1 to 1500 characters are allowed; for example, 1501 characters fail.
	if (reviewsContent.length() < 1 || reviewsContent.length() > 1500) {
		ToastUtils.makeText(this, "点评字数限1~1500", Toast.LENGTH_SHORT);
		return false;
	}
	// Util.checkRegisterInput decides which characters pass; the toast text describes the rule to
	// the user.
	if (!Util.checkRegisterInput(reviewsContent)) {
		ToastUtils.makeText(this,
				"只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头", Toast.LENGTH_SHORT);
		return false;
	}
	return true;
}

}
