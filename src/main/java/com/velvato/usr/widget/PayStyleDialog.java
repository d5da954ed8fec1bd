/*
 * A message dialog with caller-supplied text and one button that dismisses it; onCreate inflates
 * the layout and initview fills it.
 */
package com.velvato.usr.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvato.usr.R;

public class PayStyleDialog extends Dialog implements View.OnClickListener {
	
	String text;
	boolean canSubmit;
 
	public PayStyleDialog(Context context, int theme,String text, boolean canSubmit) {
		super(context, theme);
		this.text=text;
		this.canSubmit=canSubmit;
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_style_dialog);
		
		initview();
		  
	}
 
	private void initview() {
		TextView tv=(TextView) findViewById(R.id.tv_psd);
		Button btn=(Button)findViewById(R.id.btn_psd_ok);
		tv.setText(text);
		// When canSubmit is true the button keeps the label defined in the layout.
		if(canSubmit==false){
			btn.setText("我知道了");
		}
		btn.setOnClickListener(this);
	}
 
	@Override
	public void onClick(View v) {
		// Only the OK button is registered with this listener, so only its id leads to dismissal.
		switch (v.getId()) {
		case R.id.btn_psd_ok:
			dismiss();
			break;
 
		default:
			break;
		}
	}
 
}
