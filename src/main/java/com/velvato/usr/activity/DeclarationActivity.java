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
 * 服务协议
 * 
 * 注册页"服务协议"链接打开本页。协议正文是字符串资源acct_declaration_html（HTML），放进布局中的WebView显示，
 * 不需要网络。
 */
public class DeclarationActivity extends Activity {

	private WebView wb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_declaration);
		initActionBar();
		wb = (WebView) findViewById(R.id.declarationTxt);
		wb.loadDataWithBaseURL(null, getString(R.string.acct_declaration_html),
				"text/html", "utf-8", null);
	}

	/**
	 * 自定义标题栏：返回按钮和标题。主题没有标题栏时不设置。
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);

			// 返回
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DeclarationActivity.this.finish();
						}
					});
			// 标题
			((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv))
					.setText(R.string.acct_declaration_title);
		}
	}

}
