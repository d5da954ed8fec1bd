/*
 * Runs a two-pass confirmation over GestureContentView: every finished drawing reaches onInput.
 * What onInput does depends on whether mFirstCode already holds a first pattern. A short pattern
 * is refused in either pass, the first valid one is stored, and the second is compared with it. A
 * match is saved through GesturePassword; on a mismatch the first pattern is kept. The reset link
 * clears mFirstCode, so the flow starts again from the first pass.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.utils.GestureContentView;
import com.velvato.usr.utils.GestureDrawline;
import com.velvato.usr.utils.GesturePassword;
import com.velvato.usr.utils.ActionBarUtil;

/**
 * 创建手势密码（本地密码）
 * 
 * 设置页（未设置时）和忘记手势密码页（核对登录密码之后）打开本页。画两次相同的图案（至少连接MIN_POINTS个点）后，
 * 用GesturePassword保存，返回RESULT_OK并关闭；已有的手势密码被新的替换。
 */
public class GestureEditActivity extends Activity implements View.OnClickListener {

	/** 最少连接的点数 */
	public static final int MIN_POINTS = 4;

	private FrameLayout mGestureContainer;
	private GestureContentView mGestureContentView;
	private TextView mTextTitle;
	private TextView mTextTip;
	private TextView mTextReset;
	/** 第一次画的图案，null表示还没画 */
	private String mFirstCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		ActionBarUtil.setCustomBar(this, getText(R.string.acct_gesture_edit_title), null);
		setUpViews();
	}

	private void setUpViews() {
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mTextReset = (TextView) findViewById(R.id.text_reset);
		mTextReset.setOnClickListener(this);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

		// 输入模式：每画完一次回调onGestureCodeInput
		mGestureContentView = new GestureContentView(this, false, "",
				new GestureDrawline.GestureCallBack() {

					// checkedSuccess and checkedFail stay empty; only onGestureCodeInput drives
					// this screen.
					@Override
					public void onGestureCodeInput(String inputCode) {
						onInput(inputCode);
					}

					@Override
					public void checkedSuccess() {
					}

					@Override
					public void checkedFail() {
					}
				});
		mGestureContentView.setParentView(mGestureContainer);
	}

	/**
	 * 处理画完的一次图案
	 * 
	 * @param inputCode
	 *            经过的点的序号串
	 */
	void onInput(String inputCode) {
		// Length is counted in characters of the point-index string, so with MIN_POINTS 4 a
		// three-character code is refused. This runs before the pass branch, so a short drawing
		// never becomes mFirstCode.
		if (inputCode == null || inputCode.length() < MIN_POINTS) {
			showError(getString(R.string.acct_gesture_too_short, MIN_POINTS));
			mGestureContentView.clearDrawlineState(1000L);
			return;
		}
		if (mFirstCode == null) {
			// 第一次：记下来，请用户再画一次
			mFirstCode = inputCode;
			mTextTitle.setText(R.string.acct_gesture_draw_again);
			mTextTip.setVisibility(View.INVISIBLE);
			// The reset link appears only once a first pattern exists, since before that there is
			// nothing to discard.
			mTextReset.setVisibility(View.VISIBLE);
			mGestureContentView.clearDrawlineState(0L);
			return;
		}
		// On a mismatch mFirstCode is kept, so the user repeats only the second drawing unless
		// they press reset.
		if (mFirstCode.equals(inputCode)) {
			// 两次一致：保存
			GesturePassword.setGesturePassword(getApplicationContext(), inputCode);
			mGestureContentView.clearDrawlineState(0L);
			ToastUtils.makeText(getApplicationContext(),
					getString(R.string.acct_gesture_saved));
			// RESULT_OK is set only here; leaving the screen any other way gives the opener no OK
			// result.
			setResult(RESULT_OK);
			finish();
		} else {
			showError(getString(R.string.acct_gesture_not_match));
			mGestureContentView.clearDrawlineState(1300L);
		}
	}

	private void showError(String text) {
		mTextTip.setText(text);
		mTextTip.setVisibility(View.VISIBLE);
		// 左右晃动
		Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		mTextTip.startAnimation(shakeAnimation);
	}

	/**
	 * 重新设置：丢弃第一次画的图案
	 */
	private void resetInput() {
		mFirstCode = null;
		mTextTitle.setText(R.string.acct_gesture_draw_first);
		mTextTip.setVisibility(View.INVISIBLE);
		mTextReset.setVisibility(View.INVISIBLE);
		mGestureContentView.clearDrawlineState(0L);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_reset:
			resetInput();
			break;
		default:
			break;
		}
	}
}
