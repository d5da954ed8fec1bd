/*
 * Builds an upgrade prompt from arguments holding a version, a force flag and a download URL. If
 * the version equals a fixed string, only an "already latest" notice is shown. Otherwise
 * confirming starts UpdateService with an app name and the URL, and declining just closes the
 * dialog.
 */
package com.velvato.usr.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velvato.usr.service.UpdateService;

public class AppUpdateFragment extends DialogFragment{
	
	public AppUpdateFragment() {
	}
	
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction, tag);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		//获取后台传递的升级消息
		final Bundle bundle = getArguments();
		String version = bundle.getString("version");
		int is_force = bundle.getInt("is_force");
		final String url = bundle.getString("url");
		builder.setTitle("升级提示");
		//已经是最新版本
		if(version.equals("1.0.3")){
			builder.setMessage("已经是最新版本");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		//新版本升级
		}else{
			builder.setMessage("我们推出了新版本，进行了多处更新优化，快升级体验吧！");
			builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String appName="绿石";
					//更新版本
					Intent mIntent=new Intent(getActivity(),UpdateService.class);
					mIntent.putExtra("Key_App_Name", appName);
					mIntent.putExtra("Key_Down_Url", url);
					getActivity().startService(mIntent);
					Log.v("updateApp", "here");
				}
			}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
		}
		return builder.create();
	}
}
