/*
 * Account screen that shows the user's balance and links to trade history, recharge and password
 * management. onCreate builds a custom action bar with a back button and title, then wires the row
 * click handlers. onResume fetches the balance every time the screen comes to the front, so the
 * figure refreshes after returning from recharge or other screens. The balance comes from an
 * authorized GET. Its "b" field is shown with a 元 suffix, and a failure shows a toast describing
 * the error code.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.utils.Utility;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AcountManagerActivity extends Activity{

	/**
	 * Filled asynchronously by initData on each resume; it keeps the last value until a request
	 * succeeds.
	 */
	private TextView tv_balance_money;
	private RelativeLayout rl_balance;
	private RelativeLayout rl_recharge;
	private RelativeLayout rl_transfer_accounts;
	private RelativeLayout rl_pwd_account;
	private ImageView back_accountmanager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manger);
		initActionBar();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate re-queries the balance whenever the user comes
		// back from a child screen.
		initData();
	}
	private void initActionBar() {
	    android.app.ActionBar actionBar = getActionBar();
	    // getActionBar returns null when the theme has no action bar; the custom title and back
	    // button are then skipped.
	    if (actionBar != null) {
	        actionBar.setDisplayShowHomeEnabled(false);
	        actionBar.setDisplayShowTitleEnabled(false);
	        actionBar.setDisplayShowCustomEnabled(true);
	        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	        // Inflated without a parent; setCustomView below supplies the layout params.
	        View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
	        // FILL_PARENT in both directions makes the custom view span the whole bar.
	        ActionBar.LayoutParams layout=new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
	                ActionBar.LayoutParams.FILL_PARENT);
	        actionBar.setCustomView(actionBarLayout, layout);

	        View back = actionBarLayout.findViewById(R.id.actionbar_custom_back);
	        back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AcountManagerActivity.this.finish();
				}
			});
	        TextView tvtitle = (TextView)actionBarLayout.findViewById(R.id.actionbar_custom_tv);
	        tvtitle.setText("我的账户");
	    }
	  }
	private void initView() {
		rl_balance=(RelativeLayout)findViewById(R.id.rl_balance);
		rl_recharge=(RelativeLayout)findViewById(R.id.rl_my_recharge);
		rl_transfer_accounts=(RelativeLayout)findViewById(R.id.rl_transfer_accounts);
		rl_pwd_account=(RelativeLayout)findViewById(R.id.rl_pwd_account);
		tv_balance_money=(TextView)findViewById(R.id.tv_balance_money);
		rl_balance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The balance row opens the trade history screen.
				Intent it=new Intent(getApplicationContext(), TradeHistoryActivity.class);
				AcountManagerActivity.this.startActivity(it);
			}
		});
		rl_recharge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent it=new Intent(getApplicationContext(), ReChargeActivity.class);
				AcountManagerActivity.this.startActivity(it);
			}
		});
		rl_transfer_accounts.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		rl_pwd_account.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),PwdManagerActivity.class);
				AcountManagerActivity.this.startActivity(intent);
			}
		});
	}
	
	private void initData() {
		try{
			String url = "https://api.example/usr/Balance.do?v=1.0.3";
			GStoneHttpClient httpClient = new GStoneHttpClient();
		    // Authorization is switched on before the request is issued, so the balance call is
		    // made as an authorized request.
		    httpClient.setEnableAuthorization(true);
		    httpClient.get(this, url,new IJSONCallback() {
		            @Override
		            public void onSuccess(JSONObject json) {
		            	//b--Double 用户余额
		                Double balance=json.optDouble("b", 0.0);
		                tv_balance_money.setText(balance+"元");
		            }

		            @Override
		            public void onFailure(int errorCode, String errorDescription) {
		            	// Utility maps the numeric error code to readable text, and a long toast
		            	// shows it.
		            	android.widget.Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(errorCode), Toast.LENGTH_LONG).show();
		            }
		        }, false);
		}catch (Exception e) {
			// Exceptions thrown while setting up the request are printed, and the balance text is
			// left unchanged.
			e.printStackTrace();
		}
	}
}
