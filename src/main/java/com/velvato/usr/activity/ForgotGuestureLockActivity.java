/*
 * Lets a user who forgot the gesture lock prove their identity by typing the account password. The
 * input is encoded with Utility.encripher and compared with the stored value from
 * User.getPassword. A match opens GestureEditActivity to set a new gesture and closes this screen;
 * a mismatch shows an error toast image.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.GActivity;
import com.velvato.usr.R;
import com.velvato.usr.utils.User;
import com.velvato.usr.utils.Utility;

public class ForgotGuestureLockActivity extends GActivity {
	
	private EditText etPassword;
	private Button btnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_guesture_lock);
		initActionBar();
		etPassword=(EditText) findViewById(R.id.forgot_guestue_input_password_et);
		btnOK = (Button) findViewById(R.id.forgot_guestue_ok_button);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pwd = etPassword.getText().toString().trim();
				String savedPwd = User.getPassword(getApplicationContext());
				// The stored password is compared in its encoded form, so the input has to be
				// encoded the same way before equals.
				if(savedPwd.equals(Utility.encripher(pwd))){
					Toast.makeText(getApplicationContext(), "请重新设置手势密码", Toast.LENGTH_SHORT).show();
					// finish follows the navigation so back from the gesture editor does not
					// return here.
					gotoActivity(GestureEditActivity.class);
					finish();
				}else{
					Utility.showToast(ForgotGuestureLockActivity.this, R.drawable.pop_wrong2);
				}
			}
		});
	}
	
	private void initActionBar(){
		ActionBar actionBar=getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflator.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
			
			actionBar.setCustomView(actionBarLayout, layout);
			
			View back = actionBarLayout.findViewById(R.id.actionbar_custom_back);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView title = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			title.setText("忘记密码");
		}
	}

}
