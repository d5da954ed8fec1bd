/*
 * Draws the nine-point grid and tracks a touch gesture across it. onTouchEvent adds the point
 * under the finger on each down or move through addPointAt, and onDraw renders the path and point
 * states. On release, finishInput builds the code and reports it through GestureCallBack. The view
 * then stays locked and ignores touches until clearTask runs, either through clearDrawlineState or
 * after a cancelled gesture.
 */
package com.velvato.usr.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.velvato.common.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格与连线
 * 
 * 3x3个点按行从0到8编号。手指按下后经过的点依次连起来（跨过中间点时中间点也算经过），抬起时得到
 * 序号串：校验模式下与密码比较，回调checkedSuccess或checkedFail；输入模式下回调onGestureCodeInput。
 * 抬起后保持显示结果，直到调用clearDrawlineState才能重新画。
 */
public class GestureDrawline extends View {

	/**
	 * 手势结果回调
	 */
	public interface GestureCallBack {
		/**
		 * 输入模式下画完一次
		 * 
		 * @param inputCode
		 *            经过的点的序号串
		 */
		void onGestureCodeInput(String inputCode);

		/** 校验模式下与密码一致 */
		void checkedSuccess();

		/** 校验模式下与密码不一致 */
		void checkedFail();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_SELECTED = 1;
	private static final int STATE_ERROR = 2;

	private static final int COLOR_NORMAL = 0xFFB4B4B4;
	private static final int COLOR_SELECTED = 0xFF2DB77A;
	private static final int COLOR_ERROR = 0xFFFF3A3A;

	private final boolean isVerify;
	private final String passWord;
	private final GestureCallBack callBack;

	private final float[] centerX = new float[9];
	private final float[] centerY = new float[9];
	private float radius;

	private final List<Integer> selected = new ArrayList<Integer>();
	/**
	 * STATE_ERROR is set only after a failed verification, and it draws the path and selected
	 * points in COLOR_ERROR.
	 */
	private int state = STATE_NORMAL;
	/** 画完后锁定，clearDrawlineState之后才能再画 */
	private boolean locked = false;
	private float touchX;
	private float touchY;
	private boolean touching = false;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Delayed and immediate clears share this one Runnable, so both reset the selection, state,
	 * lock and touch flag the same way. removeCallbacks needs this exact instance to cancel a
	 * pending clear.
	 */
	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			selected.clear();
			state = STATE_NORMAL;
			locked = false;
			touching = false;
			invalidate();
		}
	};

	/**
	 * @param context
	 *            上下文
	 * @param isVerify
	 *            true校验模式，false输入模式
	 * @param passWord
	 *            校验模式下的密码：序号串，或序号串的MD5（GesturePassword保存的值）
	 * @param callBack
	 *            结果回调
	 */
	public GestureDrawline(Context context, boolean isVerify, String passWord,
			GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.passWord = passWord == null ? "" : passWord;
		this.callBack = callBack;
		float density = context.getResources().getDisplayMetrics().density;
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(2 * density);
		dotPaint.setStyle(Paint.Style.FILL);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3 * density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float cellW = w / 3f;
		float cellH = h / 3f;
		// Example: a 900 by 900 view gives 300-pixel cells, radius 90 and point 4 at (450, 450).
		// Point i sits in column i % 3 and row i / 3.
		radius = Math.min(cellW, cellH) * 0.3f;
		for (int i = 0; i < 9; i++) {
			centerX[i] = cellW * (i % 3) + cellW / 2;
			centerY[i] = cellH * (i / 3) + cellH / 2;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int activeColor = state == STATE_ERROR ? COLOR_ERROR : COLOR_SELECTED;
		if (!selected.isEmpty()) {
			linePaint.setColor(activeColor);
			Path path = new Path();
			int first = selected.get(0);
			path.moveTo(centerX[first], centerY[first]);
			for (int i = 1; i < selected.size(); i++) {
				int index = selected.get(i);
				path.lineTo(centerX[index], centerY[index]);
			}
			// The trailing line to the finger is drawn only while dragging; after release, the
			// path ends at the last point.
			if (touching && !locked) {
				path.lineTo(touchX, touchY);
			}
			canvas.drawPath(path, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			circlePaint.setColor(on ? activeColor : COLOR_NORMAL);
			canvas.drawCircle(centerX[i], centerY[i], radius, circlePaint);
			if (on) {
				dotPaint.setColor(activeColor);
				canvas.drawCircle(centerX[i], centerY[i], radius / 3, dotPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (locked) {
			return true;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture cancels any pending delayed clear, so that clear cannot wipe the fresh
			// path midway.
			removeCallbacks(clearTask);
			selected.clear();
			state = STATE_SELECTED;
			touching = true;
			addPointAt(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			addPointAt(touchX, touchY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// A touch that never hit a point returns to normal without a callback or a lock.
			if (selected.isEmpty()) {
				state = STATE_NORMAL;
				break;
			}
			locked = true;
			// ACTION_CANCEL passes false, so finishInput clears at once and unlocks without
			// reporting a code.
			finishInput(event.getAction() == MotionEvent.ACTION_UP);
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void addPointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX[i];
			float dy = y - centerY[i];
			// A hit needs the touch to be within radius of a centre. Points already chosen are
			// ignored, and at most one new point is added per event.
			if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
				if (!selected.isEmpty()) {
					// 跨过中间的点（如0到2经过1）时把中间点也连上
					int last = selected.get(selected.size() - 1);
					// Only an even sum can have a whole-number midpoint. isBetween then rejects
					// pairs like 0 and 4, whose average 2 is not on their line.
					if ((last + i) % 2 == 0) {
						int middle = (last + i) / 2;
						if (isBetween(last, middle, i) && !selected.contains(middle)) {
							selected.add(middle);
						}
					}
				}
				selected.add(i);
				return;
			}
		}
	}

	/**
	 * middle是否在a、b两点连线的正中
	 */
	private static boolean isBetween(int a, int middle, int b) {
		// Compares columns and rows. Example: 0 and 8 with middle 4 give columns 0+2 = 2*1 and
		// rows 0+2 = 2*1, so 4 is added. 1 and 5 with middle 3 fail on columns, 1+2 versus 0.
		return (a % 3 + b % 3) == 2 * (middle % 3)
				&& (a / 3 + b / 3) == 2 * (middle / 3);
	}

	private void finishInput(boolean completed) {
		StringBuilder sb = new StringBuilder();
		for (Integer index : selected) {
			sb.append(index.intValue());
		}
		String code = sb.toString();
		if (!completed) {
			clearTask.run();
			return;
		}
		// With no callback the result is dropped, but the view stays locked until
		// clearDrawlineState is called.
		if (callBack == null) {
			return;
		}
		if (isVerify) {
			// An empty password never matches. The code matches either as plain digits or as its
			// MD5 compared case-insensitively, which covers the hashed value GesturePassword
			// stores.
			if (passWord.length() > 0
					&& (passWord.equals(code) || passWord.equalsIgnoreCase(Util
							.getMD5(code)))) {
				callBack.checkedSuccess();
			} else {
				state = STATE_ERROR;
				callBack.checkedFail();
			}
		} else {
			callBack.onGestureCodeInput(code);
		}
	}

	/**
	 * 延时清除连线，清除后可以重新画
	 * 
	 * @param delayTime
	 *            延时（毫秒），0表示立即清除
	 */
	public void clearDrawlineState(long delayTime) {
		// Any earlier scheduled clear is dropped, so only the latest delay takes effect.
		removeCallbacks(clearTask);
		if (delayTime > 0) {
			postDelayed(clearTask, delayTime);
		} else {
			clearTask.run();
		}
	}
}
