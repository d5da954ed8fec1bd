/*
 * Carries a dialog's or fragment's result back to the hosting activity.
 */
package com.velvato.common;

import android.content.Intent;

/**
 * 对话框或Fragment把结果交回宿主Activity
 */
public interface FragmentCallback {

	public void onFragmentResult(int requestCode, int resultCode, Intent data);
}
