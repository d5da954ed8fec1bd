/*
 * Keeps three matrices. baseMatrix fits the image into the view, suppMatrix holds the user's zoom
 * and pan, and drawMatrix is base followed by supp, which is what getTransform returns. Both
 * detectors change only suppMatrix. After each change, checkBounds clamps it and the listener
 * receives the combined matrix. Changing the image bounds or view bounds, or disabling, resets
 * both matrices and throws away any zoom. A double-tap zoom runs frame by frame as a ZoomRunnable,
 * and a new touch-down or a new zoom cancels it.
 */
package com.velvato.gstonechat.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import uk.co.senab.photoview.ZoomableController;

/**
 * PhotoView 的手势缩放控制：图片先按 fit-center 放进视图，再叠加用户的缩放和平移。
 * 双指缩放（1 到 3 倍）、单指拖动（不超出图片边缘）、双击在 1 倍和 2 倍之间切换、
 * 单击回调 OnViewTapListener、长按触发视图的长按监听。
 * 图片未放大或已拖到边缘时把左右滑动让给父视图（例如 ViewPager 翻页）。
 * 坐标都以视图内容区（去掉内边距）为准。
 */
public class PhotoViewAttacher implements ZoomableController {

	/** 单击图片的回调，x、y 为点击位置 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * The scale limits apply to suppMatrix alone, so 1 means exactly the fitted size.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;
	/**
	 * Length of the double-tap zoom animation in milliseconds.
	 */
	private static final long ZOOM_DURATION = 200;

	private final View view;
	private boolean enabled = true;
	private final RectF imageBounds = new RectF();
	private final RectF viewBounds = new RectF();
	private Listener listener;
	private OnViewTapListener onViewTapListener;

	/** 图片放进视图的基础变换 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户的缩放和平移 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Reused by getTransform, so every caller gets the same object, and it is overwritten on the
	 * next call.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch space for reading suppMatrix values without allocating.
	 */
	private final float[] values = new float[9];

	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	/**
	 * The double-tap animation in progress, or null when none is running.
	 */
	private ZoomRunnable zoomRunnable;

	public PhotoViewAttacher(View view) {
		this.view = view;
		gestureDetector = new GestureDetector(view.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// GestureDetector confirms a single tap only after the double-tap timeout,
						// so a double tap does not also fire onViewTap.
						if (onViewTapListener != null) {
							onViewTapListener.onViewTap(PhotoViewAttacher.this.view, e.getX(),
									e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Double tap toggles the zoom. At 1.5 it goes to 2, and at 1.995, which is
						// above 1.99, it goes back to 1. The 0.01 margin absorbs float rounding
						// after an animation.
						float target = getScaleFactor() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
						zoomTo(target, e.getX(), e.getY());
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						PhotoViewAttacher.this.view.performLongClick();
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						// While two fingers are scaling, scroll events are ignored, so panning
						// does not fight the scale focus point.
						if (scaleDetector.isInProgress()) {
							return true;
						}
						// distanceX is the previous position minus the current one, so the sign is
						// flipped to move the image with the finger.
						suppMatrix.postTranslate(-distanceX, -distanceY);
						checkAndNotify();
						allowParentSwipe(distanceX);
						return true;
					}
				});
		scaleDetector = new ScaleGestureDetector(view.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// suppMatrix only ever gets uniform scales and translations, so its X
						// scale is the user's zoom.
						float scale = getScaleFactor();
						float factor = detector.getScaleFactor();
						// 限制在最小和最大倍数之间
						if (scale * factor < MIN_SCALE) {
							factor = MIN_SCALE / scale;
						} else if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						}
						// Scaling around the focus keeps the point between the fingers fixed on
						// screen.
						suppMatrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						checkAndNotify();
						return true;
					}
				});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		this.onViewTapListener = listener;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling drops any zoom at once. Enabling again does not restore it.
		this.enabled = enabled;
		if (!enabled) {
			reset();
		}
	}

	@Override
	public void setImageBounds(RectF imageBounds) {
		// The rectangle is copied into our own field, so later changes to the caller's object have
		// no effect here.
		this.imageBounds.set(imageBounds);
		reset();
	}

	@Override
	public void setViewBounds(RectF viewBounds) {
		this.viewBounds.set(viewBounds);
		reset();
	}

	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public Matrix getTransform() {
		drawMatrix.set(baseMatrix);
		// postConcat applies the user's zoom and pan in view coordinates, after the image has been
		// fitted.
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	/** 用户缩放的倍数，1 为刚好放进视图 */
	@Override
	public float getScaleFactor() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled) {
			return false;
		}
		// A new touch-down stops a running double-tap animation, so the finger takes over at once.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (zoomRunnable != null) {
				zoomRunnable.cancelled = true;
				zoomRunnable = null;
			}
			// 先自己处理，拖到边缘时再让给父视图
			requestParentDisallowIntercept(true);
		}
		// The scale detector goes first, so isInProgress is already current when onScroll checks
		// it.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always claims the event, so this view keeps getting the rest of the gesture.
		return true;
	}

	/** 图片和视图尺寸变化时重新放置，并取消用户的缩放 */
	private void reset() {
		baseMatrix.reset();
		suppMatrix.reset();
		// setRectToRect needs both rectangles to be non-empty. Otherwise baseMatrix stays the
		// identity.
		if (imageBounds.width() > 0 && imageBounds.height() > 0 && viewBounds.width() > 0
				&& viewBounds.height() > 0) {
			baseMatrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.CENTER);
		}
		// The listener hears about every reset, so the view's image matrix returns to the fitted
		// state.
		notifyChanged();
	}

	/** 把平移限制在图片边缘内：图片比视图小的方向居中，比视图大的方向不露出空白 */
	private void checkBounds() {
		// The image is mapped through the current transform into view coordinates before it is
		// compared with the view.
		RectF rect = new RectF(imageBounds);
		getTransform().mapRect(rect);
		float dx = 0;
		float dy = 0;
		// For example, in a view 1000 wide, an image mapped to 0..800 is centred with dx = 500 −
		// 400 = 100. An image mapped to 50..1550 is pulled left with dx = −50 so that no gap
		// shows.
		if (rect.width() <= viewBounds.width()) {
			dx = viewBounds.centerX() - rect.centerX();
		} else if (rect.left > viewBounds.left) {
			dx = viewBounds.left - rect.left;
		} else if (rect.right < viewBounds.right) {
			dx = viewBounds.right - rect.right;
		}
		if (rect.height() <= viewBounds.height()) {
			dy = viewBounds.centerY() - rect.centerY();
		} else if (rect.top > viewBounds.top) {
			dy = viewBounds.top - rect.top;
		} else if (rect.bottom < viewBounds.bottom) {
			dy = viewBounds.bottom - rect.bottom;
		}
		// The correction is added after everything else, so it moves the image in view
		// coordinates.
		suppMatrix.postTranslate(dx, dy);
	}

	private void checkAndNotify() {
		checkBounds();
		notifyChanged();
	}

	private void notifyChanged() {
		if (listener != null) {
			listener.onTransformChanged(getTransform());
		}
	}

	/** distanceX 大于 0 为手指向左拖（看右边的内容） */
	private void allowParentSwipe(float distanceX) {
		RectF rect = new RectF(imageBounds);
		getTransform().mapRect(rect);
		// The one-pixel slack lets an edge reached with float rounding still count as reached.
		boolean atLeft = rect.left >= viewBounds.left - 1;
		boolean atRight = rect.right <= viewBounds.right + 1;
		// The parent is allowed to take over the swipe at the fitted size, or when the finger
		// drags right (distanceX < 0) with the left edge already showing, or drags left with the
		// right edge showing.
		if (getScaleFactor() <= MIN_SCALE + 0.01f || (distanceX < 0 && atLeft)
				|| (distanceX > 0 && atRight)) {
			requestParentDisallowIntercept(false);
		}
	}

	private void requestParentDisallowIntercept(boolean disallow) {
		ViewParent parent = view.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	/** 以 (focusX, focusY) 为中心平滑缩放到 target 倍 */
	private void zoomTo(float target, float focusX, float focusY) {
		if (zoomRunnable != null) {
			zoomRunnable.cancelled = true;
		}
		// The animation starts from the current scale, so a double tap during a running animation
		// carries on from where that one stopped.
		zoomRunnable = new ZoomRunnable(getScaleFactor(), target, focusX, focusY);
		postOnAnimation(zoomRunnable);
	}

	private void postOnAnimation(Runnable r) {
		// On older versions, a post with a 16 ms delay stands in for the next animation frame.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(view, r);
		} else {
			view.postDelayed(r, 16);
		}
	}

	private class ZoomRunnable implements Runnable {
		private final float startScale;
		private final float targetScale;
		private final float focusX;
		private final float focusY;
		private final long startTime;
		/**
		 * A runnable that has already been posted cannot be withdrawn here, so this flag is
		 * checked at the start of run instead.
		 */
		boolean cancelled = false;

		ZoomRunnable(float startScale, float targetScale, float focusX, float focusY) {
			this.startScale = startScale;
			this.targetScale = targetScale;
			this.focusX = focusX;
			this.focusY = focusY;
			this.startTime = SystemClock.uptimeMillis();
		}

		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			// t rises linearly from 0 to 1. For example, 100 ms into 200 ms with a start of 1 and
			// a target of 2 gives a scale of 1.5.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
			float scale = startScale + (targetScale - startScale) * t;
			// postScale multiplies the current scale, so the step is relative. At a current scale
			// of 1.2 with a target of 1.5, the factor is 1.25.
			float factor = scale / getScaleFactor();
			suppMatrix.postScale(factor, factor, focusX, focusY);
			checkAndNotify();
			// Frames keep being posted until t reaches 1, and that last frame lands exactly on the
			// target.
			if (t < 1f) {
				postOnAnimation(this);
			} else if (zoomRunnable == this) {
				zoomRunnable = null;
			}
		}
	}
}
