/*
 * Shows a list of cash coupons, passed in the intent, in a grid. Tapping a coupon opens
 * CashCouponDetailsActivity with that coupon's fields and its grid position. When that screen
 * returns RESULT_OK with the same position, the matching coupon is marked active in place and the
 * grid is redrawn. The custom action-bar title depends on the "whichKind" extra.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.adapter.CashCouponGridViewAdapter;
import com.velvato.usr.data.CashCoupon;

import java.util.ArrayList;

/**
 * 优惠券列表界面
 */
public class ShowCashCouponActivity extends Activity {
	private GridView gv;
	private ArrayList<CashCoupon> arrayList = new ArrayList<>();
	private CashCouponGridViewAdapter adapter;
	private int whichKind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_cash_coupon_list);
		initView();
		initActionBar();
	}
	
	private void initView(){
		gv = (GridView) findViewById(R.id.show_cash_coupon_gv);
		whichKind = getIntent().getIntExtra("whichKind", 0);
		// Replaces the empty list from the field initializer with the "cashCouponList" extra,
		// which the adapter then shares.
		arrayList = (ArrayList<CashCoupon>) getIntent().getSerializableExtra("cashCouponList");
		adapter = new CashCouponGridViewAdapter(this, arrayList);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CashCoupon cashCoupon = adapter.getItem(position);
				Intent i = new Intent(ShowCashCouponActivity.this,CashCouponDetailsActivity.class);
				i.putExtra("isActive", cashCoupon.getIs_active());
				i.putExtra("couponId", cashCoupon.getCoupon_id());
				i.putExtra("type", cashCoupon.getType());
				i.putExtra("uri", cashCoupon.getSource_uri());
				// The position comes back as "index" in the result so onActivityResult can find
				// the same adapter item; requestCode 0 is not checked on return.
				i.putExtra("index", position);
				startActivityForResult(i, 0);
			}
		});
	}
	
	//初始化ActionBar
	private void initActionBar(){
		final ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			actionBar.setCustomView(R.layout.actionbar_gstone);
			View view = actionBar.getCustomView();
			view.findViewById(R.id.action_left).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
			TextView textView = (TextView) view.findViewById(R.id.action_title);
			// whichKind 2 titles the screen as vouchers and 1 as discount cards; any other value,
			// including the default 0 when the extra is missing, uses the combined title.
			if(whichKind == 2){
				textView.setText("代金券");
			}else if (whichKind == 1) {
				textView.setText("优惠卡");
			}else {
				textView.setText("优惠卡券");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data changes only when the result is RESULT_OK and carries an "index" other than -1;
		// setIs_active(1) mutates the shared item before notifyDataSetChanged redraws the grid.
		if(resultCode == Activity.RESULT_OK){
			int index = data.getIntExtra("index", -1);
			if(index != -1){
				adapter.getItem(index).setIs_active(1);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
