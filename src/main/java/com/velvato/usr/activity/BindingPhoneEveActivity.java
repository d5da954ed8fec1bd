/*
 * Check screen shown before changing the bound phone number. It displays the current number masked
 * through Util.getProtectedMobile and opens BindingPhoneActivity only when the typed number equals
 * the number cached on the current user. Empty input is rejected before the comparison.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;

public class BindingPhoneEveActivity extends GStoneBaseActivity {
	private TextView btn;
	private TextView tvPhone;
	private EditText etPhoneInput;
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		
		return LayoutInflater.from(this).inflate(R.layout.activity_binding_phone_eve, null);
	}

	@Override
	protected void initView() {
		setTitle("更换绑定手机");
		setLeftDrawable(R.drawable.back);
		tvPhone = (TextView) findViewById(R.id.binding_phone_tv);
		tvPhone.setText("绑定手机号：" + Util.getProtectedMobile(AppContext.getCurrentUser().getPn()));
		btn = (TextView) findViewById(R.id.binding_phone_input_btn);
		btn.setOnClickListener(this);
		etPhoneInput = (EditText) findViewById(R.id.binding_phone_input_et);
	}

	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		finish();
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.binding_phone_input_btn:
			
			// 只有输入已绑定的手机号才能进入绑定新手机号界面
			String phone = etPhoneInput.getText().toString().trim();
			if ( TextUtils.isEmpty(phone) ) {
				Toast.makeText(getApplicationContext(), "请输入已绑定的手机号", Toast.LENGTH_SHORT).show();
				return;
			} 
			if(verifyPhoneOK(phone)) {
				// No extras are added, so BindingPhoneActivity treats this as a change of binding.
				Intent intent = new Intent(BindingPhoneEveActivity.this,BindingPhoneActivity.class);
				startActivity(intent);				
			} else {
				Toast.makeText(this, "请正确输入已绑定的手机号", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Exact string match after an outer trim only: inner spaces or a calling-code prefix make it
	 * fail. TextUtils.equals handles null, so a null saved number never equals the non-empty
	 * input.
	 */
	private boolean verifyPhoneOK(String phone) {
		String savedPhone = AppContext.getCurrentUser().getPn();
		return TextUtils.equals(savedPhone, phone);
	}
}
