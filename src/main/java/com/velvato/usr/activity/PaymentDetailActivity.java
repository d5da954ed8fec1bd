/*
 * Shows the details of one payment record. onCreate reads the trade number from the launching
 * intent and sets up a custom action bar with a back button and a title. It then starts an
 * authorized GET request for that trade and binds the text views. The response callback fills the
 * views, so the view fields that initView assigns must be set before onSuccess runs.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetailActivity extends Activity {
	private TextView tv_trade_no;// 交易号
	private TextView tv_trade_style;//支出类型
	private TextView tv_trade_money;//交易金额
	private TextView tv_ramain;//余额
	private TextView tv_pay_style;//支付方式
	private TextView tv_trade_time;//交易时间
	private TextView tv_description;//描述
	private TextView tv_status;//交易状态
	private String trade_no;//交易号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_detail);
		initActionBar();
		// A missing "trade_no" extra gives null, which reaches both the request URL and the trade
		// number field.
		trade_no = getIntent().getStringExtra("trade_no");
		initData(trade_no);
		initView();

	}
	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflator.inflate(R.layout.actionbar_my_custom, null);
			
			// The custom view fills the whole action bar area, in place of the hidden home icon
			// and title.
			LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			actionBar.setCustomView(customView, layout);
			//add listener
			customView.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The back button only finishes this activity, which returns to the previous
					// screen.
					PaymentDetailActivity.this.finish();
				}
			});
			
			TextView centerTV = ((TextView)customView.findViewById(R.id.actionbar_custom_tv));
			centerTV.setText("收支详情");
		}
		
	}
	private void initView() {
		tv_trade_no = (TextView) findViewById(R.id.tv_trade_no);
		tv_trade_style = (TextView) findViewById(R.id.tv_trade_style);
		tv_trade_money = (TextView) findViewById(R.id.tv_trade_money);
		tv_ramain = (TextView) findViewById(R.id.tv_ramain);
		tv_pay_style = (TextView) findViewById(R.id.tv_pay_style);
		tv_trade_time = (TextView) findViewById(R.id.tv_trade_time);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_status = (TextView) findViewById(R.id.tv_trade_sta);
		
		// The trade number is the only field known before the response arrives, so it is shown at
		// once.
		tv_trade_no.setText(trade_no);
	}
	/**
	 * 联网请求  传入交易号trade_no
	 * @param string 交易号
	 */
	private void initData(String string) {
		// The trade number is appended as the tn query parameter.
		String url = "https://api.sample.example/usr/TradeDetail.do?v=1.0.3&tn=" + string;
		
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		
		try {
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject response) {
					// Every key except the optional "td" is required. A missing key throws at that
					// line, so the fields after it stay unset. For example, without "f" only the
					// trade type is filled.
					try {
						tv_trade_style.setText(Util.getTradeStyle(response.getInt("t")));
						// The amount uses Java's double-to-text conversion plus 元, so 10 shows as
						// "10.0元" and 12.5 as "12.5元".
						tv_trade_money.setText(response.getDouble("f") + "元");
						tv_ramain.setText(response.getDouble("r") + "元");
						tv_pay_style.setText(Util.getPayStyle(response.getInt("p")));
						tv_trade_time.setText(Util.ts2Date1(response.getLong("ts")+""));
						tv_description.setText(response.optString("td"));
						tv_status.setText(Util.getTradeCodeDescription(response.getInt("s")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					// The server's failure description is shown as a long toast, and the detail
					// fields stay as laid out.
					Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
				}
			}, true); 
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

}
