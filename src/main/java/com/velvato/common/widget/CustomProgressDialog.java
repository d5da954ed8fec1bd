/*
 * Shows a centered, untitled dialog with a message line, hides that line when the message is
 * empty, and dismisses itself as soon as its window loses focus.
 */
package com.velvato.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvato.common.R;

public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(Context context, String strMessage) {
        this(context, R.style.Translucent_NoTitle, strMessage);
    }

    public CustomProgressDialog(Context context, int theme, String strMessage) {
        super(context, theme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.customprogressdialog);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        TextView tvMsg = (TextView) this.findViewById(R.id.tv_customProgress_dialogmsg);
        // strMessage must be non-null; an empty string sets the text view to GONE, so it takes no
        // space in the layout.
        if (!strMessage.isEmpty())
            tvMsg.setText(strMessage);
        else
            tvMsg.setVisibility(View.GONE);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of window focus closes the dialog, so it does not linger behind whatever took
        // focus.
        if (!hasFocus)
            this.dismiss();
    }
}
