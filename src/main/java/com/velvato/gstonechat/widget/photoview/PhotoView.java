/*
 * ImageView in matrix mode whose image matrix is set entirely by a PhotoViewAttacher. The view
 * gives the attacher two rectangles. The image bounds come from the drawable's intrinsic size and
 * are refreshed by every image setter. The view bounds come from the content size and are
 * refreshed on every size change. Each refresh makes the attacher reset its zoom. Touch events are
 * moved into content coordinates before they are passed on.
 */
package com.velvato.gstonechat.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import uk.co.senab.photoview.ZoomableController;

/**
 * 可双指缩放、拖动和双击放大的 ImageView，用于看大图。手势由 PhotoViewAttacher 处理，
 * 它给出的变换直接作为图片矩阵。单击用 setOnViewTapListener，长按用 setOnLongClickListener。
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		super(context);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Matrix mode is what makes setImageMatrix take effect. It calls super because of the
		// class's own setters, which are not overridden here.
		super.setScaleType(ScaleType.MATRIX);
		attacher = new PhotoViewAttacher(this);
		attacher.setListener(new ZoomableController.Listener() {
			@Override
			public void onTransformChanged(Matrix transform) {
				// The attacher hands over its reused matrix, and setImageMatrix is given it on
				// every change.
				setImageMatrix(transform);
			}
		});
		// Width and height are usually 0 during construction, so the view bounds stay empty until
		// onSizeChanged supplies real ones.
		updateImageBounds();
		updateViewBounds(getWidth(), getHeight());
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateImageBounds();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateImageBounds();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		updateImageBounds();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateViewBounds(w, h);
	}

	/** 父类构造时 attacher 还没有创建，这时不做处理 */
	private void updateImageBounds() {
		if (attacher == null) {
			return;
		}
		Drawable d = getDrawable();
		// A drawable with no positive intrinsic size gets empty bounds, and the attacher then
		// leaves its base matrix as the identity.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			attacher.setImageBounds(new RectF());
		} else {
			attacher.setImageBounds(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
		}
	}

	private void updateViewBounds(int w, int h) {
		if (attacher == null) {
			return;
		}
		// 图片矩阵作用在内容区（内边距以内）
		int cw = Math.max(0, w - getPaddingLeft() - getPaddingRight());
		int ch = Math.max(0, h - getPaddingTop() - getPaddingBottom());
		attacher.setViewBounds(new RectF(0, 0, cw, ch));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!attacher.isEnabled()) {
			// When the attacher is disabled, normal ImageView touch handling, such as clicks,
			// applies instead.
			return super.onTouchEvent(event);
		}
		// 手势坐标换到内容区
		float ox = getPaddingLeft();
		float oy = getPaddingTop();
		event.offsetLocation(-ox, -oy);
		boolean handled = attacher.onTouchEvent(event);
		// The event is shifted back so the caller and any parent see the original coordinates.
		event.offsetLocation(ox, oy);
		return handled;
	}
}
