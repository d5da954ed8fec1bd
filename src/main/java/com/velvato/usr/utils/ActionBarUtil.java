/*
 * Replaces an activity's action bar content with the actionbar_my_custom layout and wires up its
 * back view and title text.
 */
package com.velvato.usr.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velvato.usr.R;

/**
 * 标题栏：在界面的操作栏上放 actionbar_my_custom（返回 + 标题）
 */
public class ActionBarUtil {

	/**
	 * @param back 点返回时执行；为 null 时关闭界面
	 */
	public static void setCustomBar(final Activity activity, CharSequence title, View.OnClickListener back) {
		ActionBar actionBar = activity.getActionBar();
		// Activities without an action bar are left unchanged.
		if (actionBar == null) {
			return;
		}
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// The layout is inflated with no parent; the MATCH_PARENT params given to setCustomView
		// make it fill the bar.
		View actionBarLayout = activity.getLayoutInflater().inflate(R.layout.actionbar_my_custom, null);
		actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		if (back == null) {
			// The default listener captures the activity, which is why the parameter is declared
			// final.
			back = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			};
		}
		actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(back);
		((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv)).setText(title);
	}
}
