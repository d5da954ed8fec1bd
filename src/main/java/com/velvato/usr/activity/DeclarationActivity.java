/*
 * Shows the service agreement HTML from a string resource in a WebView, under a custom action bar.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.velvato.usr.R;
import com.velvato.usr.utils.ActionBarUtil;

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
		ActionBarUtil.setCustomBar(this, getText(R.string.acct_declaration_title), null);
		wb = (WebView) findViewById(R.id.declarationTxt);
		// With a null base URL, relative links inside the HTML have nothing to resolve against.
		wb.loadDataWithBaseURL(null, getString(R.string.acct_declaration_html),
				"text/html", "utf-8", null);
	}

}
