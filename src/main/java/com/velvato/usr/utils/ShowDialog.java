/*
 * Shows a custom dialog built from the lawyer_homepage_dialog layout with a given image resource
 * and text; its button closes it.
 */
package com.velvato.usr.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.usr.R;

/**
 * 
 *
 *显示dialog
 */
public class ShowDialog {

	/**
	 * 显示dialog
	 *
	 */
	public static void showDialog(Context mContext,int id,String content){
			
			//创建对话框构建器
		    AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext,3);
		    
		    //得到自定义的dialog
			View dialogview = LayoutInflater.from(mContext).inflate(R.layout.lawyer_homepage_dialog, null);
			
			//将自定义的布局文件设置给dialog
			builder1.setView(dialogview);
			
			//显示出该对话框
			final AlertDialog dialog = builder1.create();
			// The views are filled after show(), but they belong to the dialog's view, so the
			// changes still appear.
			dialog.show();
			
			// The listener captures the final dialog, so the button dismisses this dialog
			// instance.
			Button btn = (Button) dialogview.findViewById(R.id.lawyer_homepage_dialog_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			ImageView iv = (ImageView) dialogview.findViewById(R.id.lawyer_homepage_dialog_imageview);
			// id is applied as the image's background resource, not as its image source.
			iv.setBackgroundResource(id);
			
			TextView tv = (TextView) dialogview.findViewById(R.id.lawyer_homepage_dialog_tv);
			tv.setText(content);
	}

}
