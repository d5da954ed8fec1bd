/*
 * Presents a centered, untitled text-entry dialog fragment whose title and starting text come from
 * the "title" and "text" arguments. On OK the typed text goes to the host activity through
 * FragmentCallback with request code 1 and RESULT_OK. The fragment is then dismissed and any
 * listener set through setOnOKClickListener runs. Cancel only dismisses and runs its own listener.
 * Both listeners are read when the click happens, so setting them any time before then is enough.
 */
package com.velvato.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.common.FragmentCallback;
import com.velvato.common.R;

public class InputDialog extends DialogFragment {
    private EditText txtText;
    private TextView tvTitle;
    private View vOK;
    private View vCancel;
    private View thisView;
    private View.OnClickListener onOKClick;
    private View.OnClickListener onCancelClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first because initialize looks up every child view inside
        // thisView.
        thisView = inflater.inflate(R.layout.dialog_input, container, false);
        initializeActionBar();
        initialize();
        return thisView;
    }

    private void initializeActionBar() {
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void initialize() {
        Bundle args = getArguments();

        tvTitle = (TextView)thisView.findViewById(R.id.tvTitle);
        txtText = (EditText)thisView.findViewById(R.id.txtText);

        vOK = thisView.findViewById(R.id.tvOK);
        vOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Activity activity = InputDialog.this.getActivity();
                // Only a host implementing FragmentCallback receives the text, under the extra key
                // "text"; any other host gets nothing, and only the listener runs.
                if (activity instanceof FragmentCallback) {
                    Intent data = new Intent();
                    data.putExtra("text",txtText.getText().toString());
                    ((FragmentCallback)activity).onFragmentResult(1, Activity.RESULT_OK, data);
                }

                // The fragment is dismissed before the custom listener runs, and that listener is
                // handed the OK view as its argument.
                dismiss();
                if (onOKClick != null) {
                    onOKClick.onClick(v);
                }
            }
        });

        vCancel = thisView.findViewById(R.id.tvCancel);
        vCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (onCancelClick != null) {
                    onCancelClick.onClick(v);
                }
            }
        });

        // Without arguments the title and field keep the layout's contents; a missing key falls
        // back to an empty string.
        if (args != null) {
            String title = args.getString("title", "");
            tvTitle.setText(title);

            String text = args.getString("text", "");
            txtText.setText(text);
        }
    }

    public void setOnOKClickListener(View.OnClickListener onclick) {
        onOKClick = onclick;
    }

    public void setOnCancelClickListener(View.OnClickListener onclick) {
        onCancelClick = onclick;
    }
}
