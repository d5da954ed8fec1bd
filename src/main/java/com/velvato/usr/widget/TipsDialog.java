/*
 * A tips dialog showing caller text with OK and cancel buttons, both given the same
 * caller-supplied click listener. With showTitle set, the text goes to the title view and the body
 * view is hidden. The text view, buttons and divider are public fields assigned only in onCreate,
 * so they stay null until the dialog has been created.
 */
package com.velvato.usr.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvato.usr.R;

public class TipsDialog extends Dialog {

	public TextView tv;
	public Button btn_ok, btn_cancle;
	/** 两个按钮之间的分隔线 */
	public View line;
	/**
	 * Shared by both buttons; the constructors that don't take it leave it null, and the buttons
	 * then have no click action.
	 */
	View.OnClickListener itemsOnClick;
	String text,msg;
	boolean showTitle;
	public TipsDialog(Context context) {
		super(context);
	}
	
	public TipsDialog(Context context, int theme,String text) {
		super(context, theme);
		this.text=text;
	}

	public TipsDialog(Context context, int theme,String text, View.OnClickListener itemsOnClick) {
		super(context, theme);
		this.text=text;
		this.itemsOnClick = itemsOnClick;
	}

	public TipsDialog(Context context, int theme,String text, boolean isShowTitle,
		View.OnClickListener itemsOnClick) {
			super(context, theme);
			this.text=text;
			showTitle = isShowTitle;
			this.itemsOnClick = itemsOnClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips_dialog);
		
		initview();
		
	}

	private void initview() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_tip_title);
		tv=(TextView) findViewById(R.id.tv_tip);
		btn_ok = (Button) findViewById(R.id.btn_tip_ok);
		btn_cancle = (Button) findViewById(R.id.btn_tip_cancle);
		line = findViewById(R.id.tip_line);

		if(showTitle){
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(text);
			tv.setVisibility(View.GONE);
		}
		// The body text is set in both cases, but when showTitle is true the body is hidden, so
		// the text appears once, in the title.
		tv.setText(text);


		btn_ok.setOnClickListener(itemsOnClick);
		btn_cancle.setOnClickListener(itemsOnClick);
	}
	

}
