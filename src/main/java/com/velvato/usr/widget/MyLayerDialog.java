/*
 * A dialog that shows a logo and a status line chosen by the lean flag, with an OK view that
 * dismisses it. Only the four-argument constructor sets lean and num. With the one-argument
 * constructor lean stays false, so the negative drawable and text are shown. Checked-change events
 * that reach this dialog are forwarded to the public cbListener.
 */
package com.velvato.usr.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.usr.R;

import java.util.List;

public class MyLayerDialog extends Dialog implements View.OnClickListener ,
CompoundButton.OnCheckedChangeListener{
	private Context context;
	private ImageView iv_isLogo;
	private TextView tv_isCount,tv_gone;
	private EditText et_Language;
	private TextView tvOk;
	public MyCheckBoxListener cbListener;
	private String language;
	private int num;
	private String[] l;
	private List language_list;
	private boolean lean;

	public MyLayerDialog(Context context) {
		super(context);
		this.context = context;
		
	}

	public MyLayerDialog(Context context, int theme,int num,boolean lean) {
		super(context, theme);
		this.context = context;
		this.lean=lean;
		this.num=num;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);

		iv_isLogo = (ImageView) findViewById(R.id.iv_isLogo);
		tv_isCount = (TextView) findViewById(R.id.tv_isCount);
		tv_gone = (TextView) findViewById(R.id.tv_gone);
		et_Language = (EditText) findViewById(R.id.et_Language);
		tvOk = (TextView) findViewById(R.id.tvOK);
		tvOk.setOnClickListener(this);
		// true selects the istrue drawable and the offer text; false selects isfalse and the
		// matching not-offered text.
		if(lean){
			iv_isLogo.setBackgroundResource(R.drawable.istrue);
			tv_isCount.setText("提供20分钟免费电话咨询");
		}else{
			iv_isLogo.setBackgroundResource(R.drawable.isfalse);
			tv_isCount.setText("未开通20分钟免费电话咨询");
		}

	}




	public interface MyDialogListener {
		void onClick(View view);
	}

	public interface MyCheckBoxListener {
		void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
	}




	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// There is no null check, so cbListener must be assigned before any checked-change event
		// reaches this method.
		cbListener.onCheckedChanged(buttonView, isChecked);
	}
	 
	@Override
	public void onClick(View v) {
		dismiss();
	}
}
