/*
 * Routes once on AppContext.isLogined() to MainActivity or WelcomeGSAct, then finishes at once so
 * this screen never stays in the back stack.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvato.common.context.AppContext;

/**
 * 入口：启动页播放完或点击消息通知后到这里；已登录进入主页，未登录进入引导页
 */
public class EntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> next = AppContext.isLogined() ? MainActivity.class : WelcomeGSAct.class;
		startActivity(new Intent(this, next));
		finish();
	}
}
