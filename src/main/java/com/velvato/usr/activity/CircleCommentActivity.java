/*
 * Lets the user write a comment on a feed and post it to the server. initData reads the target
 * comment id, feed id and other extras from the launching intent. The right action-bar button runs
 * onRightClick, which calls sendCommnet only when the text is non-empty, no request is in flight
 * and more than two seconds have passed since the last accepted click. On success, a locally built
 * comment is put at the top of the cached feed's comment list and the activity finishes with
 * RESULT_OK. On failure, a toast is shown and the user may try again.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.data.VelvaToCircleCommentBean;
import com.velvato.usr.utils.Tools;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 评论界面
 */
public class CircleCommentActivity extends GStoneBaseActivity {
	private CircleCommentActivity mActivity = this;
	private EditText et;
	private String TAG = "CircleCommentActivity";
	/**
	 * Sent as the "d" parameter only when nonzero, so the default of 0 from a missing extra leaves
	 * "d" out of the request.
	 */
	private long mCommentId = 0;
	/**
	 * Set before the request and cleared in both callbacks, so onRightClick ignores taps while a
	 * post is pending.
	 */
	private boolean mIsSending = false;//网络请求是否发送中
	private int mWhichPage = -1 ;
	private String mCommentNickName;
	private long feedId;

	@Override
	protected View onCreateView(Bundle arg0) {
		View view = View.inflate(CircleCommentActivity.this,
				R.layout.activity_circle_comment, null);
		return view;
	}

	@Override
	protected void initView() {
		et = (EditText) findViewById(R.id.circle_comment_et);

		setTitle("写评论");
		setLeftDrawable(R.drawable.back);
		setRightDrawable(R.drawable.icon_send_news);

	}

	@Override
	protected void initData() {
		mWhichPage = getIntent().getIntExtra("which_page", -1);
		mCommentId = getIntent().getLongExtra("comment_id", 0);
		mCommentNickName = getIntent().getStringExtra("comment_nickname");
		feedId = getIntent().getLongExtra("feed_id", 0);
	}

	private boolean inputCheck() {
		boolean result = false;
		// Text is trimmed first, so input made only of spaces counts as empty.
		String content = et.getText().toString().trim();
		if (content == null || "".equals(content)) {
			ToastUtils.makeText(CircleCommentActivity.this, "您还未输入内容", 0);
		} else {
			result = true;
		}
		return result;
	}

	private void sendCommnet(final Long destination,final String content,final long feedId,int type){
		mIsSending = true;
		String url = Config.getPublishCommentFeedUrl();
		RequestParams params = new RequestParams();
		LogUtil.i(TAG, "cid:" + destination);
		// The boxed Long is unboxed for this comparison.
		if(destination != 0){
			params.put("d", destination);
		}
		params.put("fid", feedId);
		params.put("c", content);
		params.put("t", type);
		LogUtil.i(TAG, params.toString());
		// With the loopj client, this makes the parameters go out as a JSON body instead of form
		// fields.
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient.create(true).post(mActivity, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					mIsSending = false;
					try {
						Log.v("gstoneCircleCommnet: ", json.toString());
						
						// The comment shown locally is built from the sent text, the current
						// user's name and the device clock, not from the server reply.
						VelvaToCircleCommentBean comment = new VelvaToCircleCommentBean();
						comment.setTime(System.currentTimeMillis());
						comment.setNickName(AppContext.getCurrentUser().getName());
						comment.setContent(content);
						comment.setDestination(0L);

						// Looks up the cached feed by id; if the map has no entry, the resulting
						// exception is caught below and the activity still finishes with
						// RESULT_OK.
						VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP.get(feedId)
								.getCommentList().add(0, comment);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setResult(Activity.RESULT_OK);
					finish();
				}

				@Override
				public void onFailure(int code, String description) {
					mIsSending = false;
					// 1031: 被评论的内容已删除
					if (code == ErrorCode.CONTENT_DELETED) {
						ToastUtils.makeText(mActivity, "抱歉，该内容已删除");
					} else {
						ToastUtils.makeText(mActivity, ErrorCode.getErrorCodeDescription(code));
					}
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onLeftCLick() {
		Tools.closeSoftKeyboard(null, this);
		CircleCommentActivity.this.finish();
	}

	private long clickTime;
	@Override
	protected void onRightClick() {
		// clickTime starts at 0, so the first click passes the time test. Example: accepted click
		// at t=1000 ms, next tap at t=2500 ms gives 1500, not over 2000, so it is ignored.
		if(inputCheck() && !mIsSending && (System.currentTimeMillis() - clickTime > 2000)) {
			clickTime = System.currentTimeMillis();
			sendCommnet(mCommentId,et.getText().toString().trim(),feedId,0);
		}
	}

}
