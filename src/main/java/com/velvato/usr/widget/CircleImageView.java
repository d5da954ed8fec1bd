/*
 * Draws the image through ImageView's normal drawing but masks it to the circle inscribed in the
 * content area. onDraw stacks two layers: a circle is drawn in the outer layer and the image in
 * the inner one. The inner layer's paint then blends the image onto the circle.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按 ImageView 自身的 scaleType 画出图片，再只保留内容区内切圆以内的部分。
 * 任何 Drawable（位图、颜色、形状）都可以使用。
 */
public class CircleImageView extends ImageView {

	private Paint circlePaint;
	private Paint imagePaint;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Anti-aliasing smooths the circle edge, and so the image edge. The paint's default opaque
		// color never shows, because SRC_IN keeps only the destination's alpha.
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		imagePaint = new Paint();
		// 图片图层合成时只保留落在圆内的像素
		imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w == 0 || h == 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = w - getPaddingRight();
		float bottom = h - getPaddingBottom();
		// The circle uses the shorter content side and the content center. For example, 100x80
		// with no padding gives radius 40 at (50, 40).
		float radius = Math.min(right - left, bottom - top) / 2f;
		if (radius <= 0) {
			return;
		}

		// 外层图层先画一个实心圆，再把图片画在内层图层里，内层以 SRC_IN 合成到圆上
		int saved = canvas.saveLayer(0, 0, w, h, null);
		canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, radius, circlePaint);
		// This layer is composited with imagePaint when restored, so only pixels inside the circle
		// survive.
		canvas.saveLayer(0, 0, w, h, imagePaint);
		super.onDraw(canvas);
		// Restoring to the first save pops both layers at once: the SRC_IN blend is applied, then
		// the result is drawn onto the view.
		canvas.restoreToCount(saved);
	}
}
