/*
 * Shows a bundled HTML page about the product in a WebView, under a custom action bar with a back
 * button and a fixed title.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvato.usr.R;

/**
 * 365+产品说明
 */
public class Description365Activity extends Activity {

	private WebView wb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_declaration);
		initActionBar();
		wb = (WebView) findViewById(R.id.declarationTxt);
		wb.loadUrl("file:///android_asset/description_365.html");
		
	}

	private void initActionBar() {
		final ActionBar actionBar = getActionBar();
		// When the theme has no action bar, the custom bar is skipped and the page still loads.
		if (null != actionBar) {

			// 消除原有样式
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);

			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(
					R.layout.actionbar_my_custom, null);
			// Both dimensions are MATCH_PARENT, so the view inflated without a parent fills the
			// whole bar.
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			

			// 返回按钮及监听器
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Description365Activity.this.finish();
						}
					});

			// 标题
			((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv))
					.setText("365+产品说明");
		}

	}
}
