/*
 * Edits one text field of a profile card and returns the new value. The "flag" extra picks the
 * field and sets the title, input type, length filter and an optional hint line. The "contant"
 * extra gives the starting text. initActionBar must run before initView, because getData writes
 * the title view that the action bar setup finds. Save runs inputCheck with rules for the chosen
 * field; if they pass, the trimmed text goes back as the "info" extra with RESULT_OK.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;

public class EditInfoActivity extends Activity {
	
	private TextView actionBarTitle;
	private String contant;
	private EditText etContant;
	/**
	 * Handled values are 4 and 6 to 12; 5 and any other value leave the title, input type and
	 * filters unset.
	 */
	private int flag;
	private TextView tvRender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		initActionBar();
		initView();
	
	}

	private void getData() {
		contant = getIntent().getStringExtra("contant");
		flag = getIntent().getIntExtra("flag", 0);
		switch (flag) {
		case 4:
			// 姓名
			actionBarTitle.setText("姓名");
			etContant.setFilters(new InputFilter[] { new MyInputFilter(30,
					EditInfoActivity.this) });
			break;
		case 6:
			// 邮箱
			actionBarTitle.setText("邮箱");
			etContant.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			etContant.setFilters(new InputFilter[] { new MyInputFilter(50,
					EditInfoActivity.this) });
			break;
		case 7:
			// 职务
			actionBarTitle.setText("职务");
			etContant.setFilters(new InputFilter[] { new MyInputFilter(30,
					EditInfoActivity.this) });
			break;
		case 8:
			// 工作电话
			actionBarTitle.setText("工作电话");
			etContant.setInputType(InputType.TYPE_CLASS_PHONE);
			// The only filter built with the extra false argument, and only for the phone field.
			etContant.setFilters(new InputFilter[] { new MyInputFilter(30,
					EditInfoActivity.this ,false) });
			break;
		case 9:
			// 公司
			actionBarTitle.setText("公司");
			etContant.setFilters(new InputFilter[] { new MyInputFilter(60,
					EditInfoActivity.this) });
			break;
		case 10:
			// 地区
			actionBarTitle.setText("地区");
			// The hint line below the input is set only for region (10) and signature (12).
			tvRender.setText("如：北京 朝阳");
			etContant.setFilters(new InputFilter[] { new MyInputFilter(60,
					EditInfoActivity.this) });
			break;
		case 11:
			// 公司网址
			actionBarTitle.setText("公司网址");
			etContant.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			etContant.setFilters(new InputFilter[] { new MyInputFilter(60,
					EditInfoActivity.this) });
			break;
		case 12:
			// 个性签名
			actionBarTitle.setText("个性签名");
			tvRender.setText("最多15个中文字符30个英文字符");
			etContant.setFilters(new InputFilter[] { new MyInputFilter(30,
					EditInfoActivity.this) });
			break;
		}
	}

	private void initView() {
		etContant = (EditText) findViewById(R.id.edit_info_contatn_et);
		tvRender = (TextView) findViewById(R.id.edit_info_tv);
		getData();
		etContant.setText(contant);
		// Places the cursor at the end of the preset text; a missing "contant" extra leaves it
		// null, and length() throws.
		etContant.setSelection(contant.length());
	}

	// actionbar按钮
	private void initActionBar() {
		ViewGroup v = (ViewGroup) getLayoutInflater().inflate(
				R.layout.actionbar_my_custom, null);
		final ActionBar actionBar = getActionBar();
		// actionBarTitle is assigned only inside this branch, and getData writes to it.
		if (null != actionBar) {
			// 消除原有样式
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(v);

			// 返回按钮及监听器
			v.findViewById(R.id.actionbar_custom_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EditInfoActivity.this.finish();
						}
					});

			// topbar标题
			actionBarTitle = (TextView) v.findViewById(R.id.actionbar_custom_tv);

			TextView tv_right = (TextView) v
					.findViewById(R.id.actionbar_custom_right_tv);
			tv_right.setText("保存");
			tv_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 检查
					if(inputCheck()){
						feedbackInfo();
					}
					
				}
			});
		}
	}

	private void feedbackInfo() {
		// The result Intent carries only the "info" extra; its target class plays no part in
		// delivering the result.
		Intent intent = new Intent(this, EditMyCardActivity.class);
		String contant = etContant.getText().toString().trim();
		intent.putExtra("info", contant);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void checkToast(String err) {
		ToastUtils.makeText(getApplicationContext(), err + "中只能包含数字、字母、汉字、英文符号(.,&)和空格,并且只能以数字、字母或汉字开头",0);
	}

	/**
	 * Name (4) must be non-empty and pass Util.checkRegisterInput. Email (6), phone (8) and
	 * website (11) may be left empty, but otherwise must pass their own check. Every other flag
	 * always passes. The text is trimmed before checking, the same as what feedbackInfo returns.
	 */
	private boolean inputCheck() {
		boolean result = false;
		String contant = etContant.getText().toString().trim();
		switch (flag) {
		case 4:
				// 姓名
				if (contant.equals("")) {
					ToastUtils.makeText(getApplicationContext(), "姓名不能为空",0);
					return result;
				}
				if (!Util.checkRegisterInput(contant)) {
					checkToast("姓名");
					return result;
				}
			break;
		case 6:
			// 邮箱
			if (contant.equals("")) {
				// Empty input is accepted for these optional fields, so the user can clear the
				// value.
				return true;
			}
			if(!checkEmail(contant)) {
				ToastUtils.makeText(getApplicationContext(), "邮箱地址不合法！",0);
				return result;
			}
			break;
		case 8:
			// 工作电话
			if (contant.equals("")) {
				return true;
			}

			if (!Util.checkPhoTel(contant)) {
				ToastUtils.makeText(getApplicationContext(), "联系方式不合法！",0);
				return result;
			}
			break;
		case 11:
			// 公司网址
			if (contant.equals("")) {
				return true;
			}

			if (!Util.isNetAddress(contant)) {
				ToastUtils.makeText(getApplicationContext(), "网址不合法！",0);
				return result;
			}
			break;
		}
		return true;
	}
	
	/**
	 * 邮箱验证
	 */
	public static boolean checkEmail(String email) {
		String reg = "[a-zA-Z0-9]+([-._+][a-zA-Z0-9]+)*[@][a-zA-Z0-9]+([-.][a-zA-Z0-9]+)*\\.[a-zA-Z0-9]+([-.][a-zA-Z0-9]+)*";
		return email.matches(reg);
	}

}
