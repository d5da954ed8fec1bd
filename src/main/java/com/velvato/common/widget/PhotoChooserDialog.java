/*
 * Shows a bottom sheet style dialog that lists the strings of the photo_pick array resource above
 * a separate cancel item. Choosing a row forwards the click to the listener set through
 * setOnDialogItemClickListener and then dismisses the dialog; cancel only dismisses. Both
 * constructors apply the window style, set the content view and then bind the list, in that order.
 */
package com.velvato.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velvato.common.R;

import java.util.Arrays;
import java.util.List;

public class PhotoChooserDialog extends Dialog {
    private ListView lv;
    private AdapterView.OnItemClickListener onDialogItemClick;
    public PhotoChooserDialog(Context context) {
        super(context);
        // The window style comes before setContentView because a title feature can only be
        // requested before content is added.
        setWindowStyle();
        setContentView(R.layout.dialog_photo_chooser);
        initialize();
    }
    public PhotoChooserDialog(Context context,int theme) {
        super(context, theme);
        setWindowStyle();
        setContentView(R.layout.dialog_photo_chooser);
        initialize();
    }
    private void setWindowStyle() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window wnd = this.getWindow();
        wnd.setGravity(Gravity.BOTTOM);
        wnd.setBackgroundDrawableResource(R.color.transparent);
        wnd.setWindowAnimations(R.style.menu_sheet_style);
    }

    private void initialize() {
        lv = (ListView)findViewById(R.id.lvItems);
        // onItemClick is a field initializer, which Java runs before the constructor body, so the
        // listener already exists here.
        lv.setOnItemClickListener(onItemClick);

        View vCancel = findViewById(R.id.item_cancel);
        vCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhotoChooserDialog.this.dismiss();
            }
        });

        bindSheetItems();
    }

    public void show() {
        super.show();
    }

    public void hide() {
        super.hide();
    }

    public void dismiss() {
        super.dismiss();
    }

    private void bindSheetItems() {
        List<String> items = Arrays.asList(getContext().getResources().getStringArray(R.array.photo_pick));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getContext(), R.layout.row_sheet_item, items);

        lv.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
            // The position is the index into the photo_pick array, since the adapter is built from
            // that array in order.
            if (onDialogItemClick != null) {
                onDialogItemClick.onItemClick(parent, view, position, id);
            }
            // The dialog closes after every selection, whether or not a listener was set.
            dismiss();
        }
    };

    public void setOnDialogItemClickListener(AdapterView.OnItemClickListener onItemClick) {
        onDialogItemClick = onItemClick;
    }
}
