/*
 * Sets out a touch-driven zoom controller: callers supply image and view bounds, pass in motion
 * events, and read back a transform matrix and scale factor, while a registered listener receives
 * transform changes.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public interface ZoomableController {
  public static interface Listener {
    public void onTransformChanged(Matrix transform);
  }

  public boolean isEnabled();

  public void setEnabled(boolean enabled);

  public void setImageBounds(RectF imageBounds);

  public void setViewBounds(RectF viewBounds);

  public void setListener(Listener listener);

  public Matrix getTransform();

  public float getScaleFactor();

  /**
   * The boolean result follows the Android touch convention of reporting whether the event was
   * handled.
   */
  public boolean onTouchEvent(MotionEvent event);

}
