/*
 * A TextView that, when it has a left compound drawable, shifts its drawing so the icon, the
 * drawable padding and the text sit centred as one block across the view's width.
 */
package com.velvato.usr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ITextView extends TextView {

	public ITextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ITextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ITextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		// 左侧图标与文字整体水平居中
		if (drawables != null && drawables[0] != null) {
			 
			
			float textWidth = getPaint().measureText(getText().toString(), 0,
					getText().length()); 
			int drawablePadding = getCompoundDrawablePadding();
			int drawableWidth = 0;  
			drawableWidth = drawables[0].getIntrinsicWidth(); 
			float bodyWidth = textWidth + drawablePadding + drawableWidth;
			// Example: view width 300, text 100, padding 10 and icon 40 give a body of 150 and a
			// shift of 75, leaving 75 on each side. The text is measured as a single line over its
			// full length.
			canvas.translate((getWidth() - bodyWidth) / 2, 0); 
		}
		super.onDraw(canvas);
	}

}
