/*
 * Draws the view's bitmap clipped to a rounded rectangle, optionally outlined with a colored
 * stroke. In circle mode the width is also used as the height. init reads the styled attributes
 * once. updateImageSource scales the bitmap to the view size, installs it as a shader and computes
 * the border and content rectangles. onDraw paints those two rectangles. The update flag is set by
 * each image setter, and onLayout also rechecks for a size change, to decide when that work runs
 * again.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velvato.common.R;

public class RoundImageView extends ImageView {

    private Paint paint;
    private RectF rect;
    private RectF borderRect;

    private int width;
    private int height;

    private int radiusX = 0;
    private int radiusY = 0;

    private Paint borderPaint;
    private int border = 0;
    private int borderWidth = 0;

    private boolean isCircle = false;

    private int update = 1;

    public RoundImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        paint = new Paint();
        paint.setAntiAlias(true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);

        // Indices follow R.styleable.RoundImageView: 2 is read as the corner radius, 1 as the
        // stroke width, 0 as the border color and 3 as the circle flag.
        if (ta.hasValue(2)) {
            radiusX = ta.getDimensionPixelSize(2, 0);
            radiusY = radiusX;
        }
        if (ta.hasValue(1)) {
            borderWidth = ta.getDimensionPixelSize(1, 1);
        }
        if (ta.hasValue(0)) {
            border = ta.getColor(0, 0);
            // The border paint is created only for a non-zero color, and onDraw strokes the border
            // only in that case. The stroke width comes from borderWidth, which is why the width
            // is read first.
            if (border != 0) {
                borderPaint = new Paint();
                borderPaint.setAntiAlias(true);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setColor(border);
            }
        }

        if (ta.hasValue(3)) {
            isCircle = ta.getBoolean(3, false);
        }
        ta.recycle();
    }

    private void updateImageSource() {

        if (getDrawable() == null) {
            return;
        }

        width = getWidth();

        if(isCircle)
            height = width;
        else
            height = getHeight();

        // Before layout the size is zero, so nothing is computed and update stays 1 for a later
        // retry.
        if (width == 0 || height == 0) {
            return;
        }

        Bitmap bitmap = ((BitmapDrawable)getDrawable()).getBitmap();

        if (bitmap != null)
        {
            // Scaling straight to width by height ignores the bitmap's aspect ratio; CLAMP repeats
            // edge pixels past the bitmap.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            final BitmapShader shader = new BitmapShader (bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }

        // An unset radius becomes the full side length. Radii larger than the rectangle are scaled
        // down to fit, so the ends come out fully round.
        if (radiusX == 0) {
            radiusX = width;
        }
        if (radiusY == 0) {
            radiusY = height;
        }

        // Example: borderWidth 4 gives 2. For a 100 px view with no padding, borderRect spans 2 to
        // 98, so the 4 px stroke centered on it covers 0 to 4 and 96 to 100. rect then spans 4 to
        // 96, just inside the stroke.
        int correctness = borderWidth / 2;

        borderRect = new RectF(
                getPaddingLeft() + correctness,
                getPaddingTop() + correctness,
                width - getPaddingRight() - correctness,
                height - getPaddingBottom() - correctness
        );

        rect = new RectF (
                borderRect.left + correctness,
                borderRect.top + correctness,
                borderRect.right - correctness,
                borderRect.bottom - correctness
        );

        update = 0;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update = 1;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update = 1;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        update = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // width and height are set only by updateImageSource, so nothing is drawn until a layout
        // has computed them.
        if (width == 0 || height == 0 || getDrawable() == null) {
            return;
        }

        if (1 == update) {
            updateImageSource();
        }

        if (border != 0) {
            canvas.drawRoundRect(borderRect, radiusX , radiusY, borderPaint);
        }

        canvas.drawRoundRect(rect, radiusX, radiusY, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = right - left;
        int h = bottom - top;

        if (1 == update || width != w || height != h) {
            updateImageSource();
        }
    }
}
