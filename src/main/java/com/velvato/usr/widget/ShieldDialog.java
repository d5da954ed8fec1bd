/*
 * A DialogFragment whose onCreateDialog builds an AlertDialog with a fixed title, an explanatory
 * message and one positive button; the show override only delegates to the superclass.
 */
package com.velvato.usr.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

public class ShieldDialog extends DialogFragment {

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction, tag);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("功能说明");
		builder.setMessage("选择屏蔽发送，您的招标人身份信息将不会在招标区公示，只有您限定的目标人群可以查看");
		// With a null listener the button just closes the dialog.
		builder.setPositiveButton("确定", null);
		return builder.create();
	}


}
