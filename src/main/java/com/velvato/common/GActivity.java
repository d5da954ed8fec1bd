/*
 * Base activity with two shortcuts: starting another activity by class through an explicit intent,
 * and showing a short toast.
 */
package com.velvato.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/**
 * 页面基类：提供页面跳转
 */
public class GActivity extends Activity {

	/**
	 * 打开另一个页面
	 * @param cls 页面类
	 */
	protected void gotoActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * 短时间提示
	 * @param text 提示内容
	 */
	protected void toastShort(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
