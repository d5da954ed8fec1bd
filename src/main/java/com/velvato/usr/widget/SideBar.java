/*
 * Draws 27 labels stacked evenly in the padded height and turns touches into the label under the
 * finger. onTouchEvent maps the touch Y to an index, stores it in choose, calls the listener and
 * updates the optional dialog TextView, then invalidates so that onDraw highlights that label.
 * Lifting or cancelling clears choose and hides the dialog. Both methods divide the same padded
 * height into LETTERS.length rows, so drawing and hit-testing stay aligned.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：竖排 A-Z 和 #，手指按下或滑过某个字母时回调该字母，
 * 并在 setTextView 传入的 TextView 中放大显示。
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };

	/** 字母变化的回调 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前选中的字母下标，-1 表示没有 */
	private int choose = -1;
	private Paint paint;
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		// Converting 12sp with the display metrics makes the labels follow the screen density and
		// the user's font scale.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, getResources().getDisplayMetrics()));
	}

	/** 触摸时用来放大显示字母的 TextView，平时隐藏 */
	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		// Before layout gives the view any room nothing is drawn, which also avoids a row height
		// of 0.
		if (height <= 0) {
			return;
		}
		float singleHeight = (float) height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == choose) {
				paint.setColor(Color.parseColor("#2A7BD3"));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.parseColor("#666666"));
				paint.setTypeface(Typeface.DEFAULT);
			}
			// 文字基线放在每格的竖直中间
			float y = getPaddingTop() + singleHeight * i + singleHeight / 2
					- (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: a padded height of 540 and a touch 100 px below the top padding give 100 / 540
		// * 27 = 5, the letter F. The cast truncates toward zero, so a touch up to one row above
		// the top still maps to A; a touch farther above gives a negative index, which the default
		// branch ignores.
		int index = height <= 0 ? -1
				: (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		// Touches on or below the bottom padding are clamped to the last label.
		if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// MOVE events inside the same row change nothing, so the listener fires once per
			// change of letter.
			if (index >= 0 && index != choose) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}
}
