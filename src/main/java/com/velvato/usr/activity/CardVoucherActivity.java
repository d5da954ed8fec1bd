/*
 * Lists the current user's coupons (timed discount cards and cash vouchers) for a target and
 * returns the chosen one to the caller as an activity result. onCreate reads the type and uri
 * extras and requests the list for them together with the user's uri. analysisData turns the
 * unexpired entries into CashCoupon objects and binds them to the grid. An item click checks
 * expiry (and activation for cards) before calling setResult and finish. The action-bar title
 * comes from the title extra.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.adapter.CardVoucherGridViewAdapter;
import com.velvato.usr.config.Config;
import com.velvato.usr.data.CashCoupon;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardVoucherActivity extends Activity implements View.OnClickListener {

	private GridView gv;
	private CardVoucherGridViewAdapter adapter;
	/**
	 * Stays null until the request succeeds and analysisData runs; the item listener indexes it by
	 * position, matching the adapter built from the same list.
	 */
	private ArrayList<CashCoupon> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_voucher);
		// -1 when the extra is absent; it goes into the request URL unchanged.
		int type = getIntent().getIntExtra("type", -1);
		String uri = getIntent().getStringExtra("uri");
		initView();
		getCouponList(type, uri, AppContext.getCurrentUser().getUri());
		initActionBar();
	}

	private void initView() {
		gv = (GridView)findViewById(R.id.gv_card_voucher);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				CashCoupon coupon = list.get(position);
				int cost = coupon.getCost();
				int type = coupon.getType();
				String ci = coupon.getCoupon_id();
				int oneTime = coupon.getOne_time();
				int isActive = coupon.getIs_active();
				long endTime = coupon.getEndTime();
				long currentTime = System.currentTimeMillis();
				Intent it = new Intent();
				// Only types 1 and 2 are handled; a click on any other type does nothing.
				if(type == 1) {
					// Expiry is checked again because the list is filtered only at load time, and
					// an entry can expire while the screen stays open.
					if(currentTime > endTime) {
						ToastUtils.makeText(getApplicationContext(), "该优惠卡已过期", Toast.LENGTH_SHORT);
					} else {
						it.putExtra("cost",cost); //优惠卡/代金券的总金额
						it.putExtra("type", type);  //代金券：2、计时优惠卡：1
						it.putExtra("ci", ci); //优惠券id
						// ca is the smaller of cost and oneTime: cost 50 with oneTime 20 gives 20,
						// and cost 10 with oneTime 20 gives 10.
						if(cost - oneTime >= 0) {
							it.putExtra("ca", oneTime); //优惠卡/代金券可使用的额度
						} else {
							it.putExtra("ca", cost);
						}
						// An inactive card only shows a toast; the extras already put on the
						// intent go unused and the screen stays open.
						if(isActive == 1) {
							// -1 is the value of RESULT_OK.
							CardVoucherActivity.this.setResult(-1, it);
							CardVoucherActivity.this.finish();
						} else {
							ToastUtils.makeText(getApplicationContext(), "该优惠卡未激活，暂不能使用", Toast.LENGTH_SHORT);
						}
					}
				}else if(type == 2) {
					// Vouchers need no activation check and carry no ca extra, unlike cards.
					if(currentTime > endTime) {
						ToastUtils.makeText(getApplicationContext(), "该代金券已过期", Toast.LENGTH_SHORT);
					} else {
						it.putExtra("cost",coupon.getCost()); //优惠卡/代金券的总金额
						it.putExtra("type", type);  
						it.putExtra("ci", ci); //优惠券id
						CardVoucherActivity.this.setResult(-1, it);
						CardVoucherActivity.this.finish();
					}
				}
					
			}
			
		});
	}
	
	/*
	 * 初始化actionbar
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		String title = getIntent().getStringExtra("title");
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View inflate = mInflater.inflate(R.layout.actionbar_my_custom,
					null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(inflate, layout);

			inflate.findViewById(R.id.actionbar_custom_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});

			TextView textView = (TextView) inflate
					.findViewById(R.id.actionbar_custom_tv);
			textView.setText(title);
		}
	}
	
	/*
	 * 优惠种类  1：计时优惠卡 2：代金券
	 * 目标消费uri
	 * 目标用户uri 
	 */
	private void getCouponList(int type,String source_uri,String destination_uri) {
		// Uses the usr-module Config, not the common one used by the binding screens.
		String url = Config.getCouponList(type,source_uri,destination_uri);
		try {
			GStoneHttpClient.create(true).get(CardVoucherActivity.this, url, 
					new IJSONCallback() {
						
						@Override
						public void onSuccess(JSONObject json) {
							Log.v("cashCoupon",json.toString());
							analysisData(json);
						}
						
						@Override
						public void onFailure(int code, String description) { }
					}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 数据解析
	 */
	private void analysisData(JSONObject json) {
		list = new ArrayList<CashCoupon>();
		
		try {
			// Without an "s" key no adapter is set, and list stays an empty list.
			if(json.has("s")) {
				JSONArray jsonArray = json.getJSONArray("s");
				for(int i = 0;i < jsonArray.length();i++) {
					JSONObject jo = jsonArray.getJSONObject(i);// t:1:计时卡,2:代金券
					// optLong yields 0 for a missing or unparsable et, so such entries are
					// dropped. A JSONException from any entry aborts the whole loop before the
					// adapter is set.
					if(jo.optLong("et") >= System.currentTimeMillis()) {

					int type = jo.optInt("t");
					CashCoupon cashCoupon = new CashCoupon();
					cashCoupon.setCoupon_id(jo.optString("ci"));
					cashCoupon.setType(type);
					cashCoupon.setCost(jo.optInt("ct"));
					cashCoupon.setIs_active(jo.optInt("ia"));
					cashCoupon.setOne_time(jo.optInt("ot"));
					cashCoupon.setEndTime(jo.getLong("et"));
					list.add(cashCoupon);
					}
				}
				// A new adapter is built on each load, replacing any earlier one.
				adapter = new CardVoucherGridViewAdapter(CardVoucherActivity.this, list);
				gv.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
}
