/*
 * Shows a centered, untitled dialog fragment. Its title is the upgrade string followed by "v" and
 * the "ver" argument, and it lists the "text" argument with one row per line. OK and Cancel each
 * dismiss the dialog and then run the listener set for them, if any. Without arguments the dialog
 * dismisses itself while its view is being created.
 */
package com.velvato.common.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.R;

public class UpgradeDialog extends DialogFragment {
    private ListView lv;
    private TextView tvTitle;
    private View vOK;
    private View vCancel;
    private View thisView;
    private View.OnClickListener onOKClick;
    private View.OnClickListener onCancelClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.dialog_upgrade, container, false);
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
        tvTitle = (TextView)thisView.findViewById(R.id.tvTitle);
        lv = (ListView)thisView.findViewById(R.id.lvItems);

        vOK = thisView.findViewById(R.id.tvOK);
        vOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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

        bindListView();
    }

    /**
     * Rows live in this adapter's own array, not in the ArrayAdapter's list, so getCount and
     * getView both read arr and the resource passed to super is never used for rows.
     */
    private class DialogItemAdapter extends ArrayAdapter<String> {
        private String[] arr;
        public DialogItemAdapter(Context context, int resource, String text) {
            super(context, resource);
            // Splits on LF or CRLF, so "a\r\nb\nc" gives three rows. text must be non-null, and a
            // missing "text" argument arrives here as null.
            arr = text.split("\\r?\\n");
        }
        @Override
        public int getCount() {
            return arr.length;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tvText;

            try
            {
                if (convertView == null) {
                    // A recycled row is reused; a new one is inflated only when the list offers
                    // none.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_upgrade, parent,false);
                }

                tvText = (TextView)convertView.findViewById(R.id.item_text);
                tvText.setText(arr[position]);
            }
            catch(Exception e)
            {
                // A failure while binding is printed, and the row view is still returned as it
                // stands.
                e.printStackTrace();
            }
            return convertView;
        }
    }
    private void bindListView() {
        Bundle args = getArguments();

        if (args == null) {
            dismiss();
        } else {
            String version = args.getString("ver");
            // With ver "2.1" the title is the upgrade string followed by " v2.1"; a missing ver
            // formats as "vnull".
            tvTitle.setText(String.format("%1$s v%2$s", getString(R.string.upgrade), version));

            String text = args.getString("text", null);
            DialogItemAdapter adapter = new DialogItemAdapter (getDialog().getContext(),0,text);
            lv.setAdapter(adapter);
        }
    }

    public void setOnOKClickListener(View.OnClickListener onclick) {
        onOKClick = onclick;
    }

    public void setOnCancelClickListener(View.OnClickListener onclick) {
        onCancelClick = onclick;
    }
}
