/*
 * Shows one expert's coupons for the logged-in user, with the expert's name and uri taken from the
 * launching intent. Each resume sends a request. On success, analysisData sorts the reply into two
 * lists by the "t" field, and feedView puts at most four of each into its grid. Tapping a grid
 * cell opens CashCouponDetailsActivity. The "more" links open ShowCashCouponActivity with the
 * whole list. onCreate has to read the extras and find the views before onResume fires, because
 * the request and the rendering use both.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.adapter.CashCouponGridViewAdapter;
import com.velvato.usr.config.Config;
import com.velvato.usr.data.CashCoupon;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChcekPreferentialCardActivity extends Activity implements View.OnClickListener{
	/**
	 * exp_uri is used three times: as the request's source uri, as the base of the avatar path,
	 * and as the source uri copied into every parsed coupon.
	 */
	private String name,exp_uri;
	private CircleImageView circleImageView;
	private TextView tvName,tvGotoChitMore,tvGotoCouponMore;
	private GridView gvPerferentialCard,gvChit;
	private CashCouponGridViewAdapter cashCouponAdpter,chitdAdpter;
	/**
	 * Both lists start as null and are replaced by new lists on every successful response. Type 2
	 * items go to chitList and type 1 items go to perferentialCardList.
	 */
	private ArrayList<CashCoupon> chitList,
	perferentialCardList;
	private ImageView noneRender;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_perferential_card);
		getIntenData();
		initActionBar();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a detail screen fetches the lists again. It
		// dereferences the current user, so a user must be logged in.
		getCouponList(0, exp_uri, AppContext.getCurrentUser().getUri());
	}
	private void initActionBar(){
		ActionBar actionbar = getActionBar();
		if(actionbar != null) {
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setDisplayShowTitleEnabled(false);
			actionbar.setDisplayShowCustomEnabled(true);
			actionbar.setCustomView(R.layout.actionbar_gstone);
			View customView = actionbar.getCustomView();
			customView.findViewById(R.id.action_left)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			((TextView) customView.findViewById(R.id.action_title))
					.setText("查看优惠卡券");
		}
	}
	private void getIntenData() {
		name=getIntent().getStringExtra("name");
		exp_uri = getIntent().getStringExtra("uri");
	}
	private void initView() {
		circleImageView = (CircleImageView) findViewById(R.id.preferential_card_civ);
		tvName=(TextView) findViewById(R.id.preferential_card_name_tv);
		tvGotoChitMore=(TextView) findViewById(R.id.preferential_card_chit_tv);
		tvGotoChitMore.setOnClickListener(this);
		tvGotoCouponMore=(TextView) findViewById(R.id.preferential_card_tv);
		tvGotoCouponMore.setOnClickListener(this);
		gvChit=(GridView) findViewById(R.id.preferential_card_chit_gv);
		gvPerferentialCard=(GridView) findViewById(R.id.preferential_card_gv);
		noneRender=(ImageView) findViewById(R.id.preferential_card_iv);
		tvName.setText(name);
		// The avatar path is the expert uri with ".png" appended.
		Utility.setAvatar(this, exp_uri + ".png", circleImageView);	
		gvChit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds at most the first four items, so position maps straight to the
				// tapped cell.
				CashCoupon cashCoupon = chitdAdpter.getItem(position);
				Intent intent = new Intent(ChcekPreferentialCardActivity.this,CashCouponDetailsActivity.class);
				intent.putExtra("isActive", cashCoupon.getIs_active());
				intent.putExtra("couponId", cashCoupon.getCoupon_id());
				intent.putExtra("type", cashCoupon.getType());
				intent.putExtra("uri", exp_uri);
				startActivity(intent);
				
			}
		});
		gvPerferentialCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CashCoupon cashCoupon = cashCouponAdpter.getItem(position);
				Intent intent = new Intent(ChcekPreferentialCardActivity.this,CashCouponDetailsActivity.class);
				intent.putExtra("isActive", cashCoupon.getIs_active());
				intent.putExtra("couponId", cashCoupon.getCoupon_id());
				intent.putExtra("type", cashCoupon.getType());
				intent.putExtra("uri", exp_uri);
				startActivity(intent);
				
			}
		});
	}
	/**
	 * The "more" links depend only on whether a list is non-empty, not on whether it has more than
	 * four items. The grids show a subList view of the first four. For example, six chits give a
	 * grid of items 0 to 3, and the link passes all six.
	 */
	private void feedView() {
		//查看更多
		if (chitList.size()==0) {
			tvGotoChitMore.setVisibility(View.GONE);
		}else {
			tvGotoChitMore.setVisibility(View.VISIBLE);
		}
		if (perferentialCardList.size()==0) {
			tvGotoCouponMore.setVisibility(View.GONE);
		}else {
			tvGotoCouponMore.setVisibility(View.VISIBLE);
		}
		//数据展示
		if(chitList.size()>4){
			chitdAdpter = new CashCouponGridViewAdapter(
					this, chitList.subList(0, 4));
		}else {
			chitdAdpter = new CashCouponGridViewAdapter(this, chitList);
		}
		if(perferentialCardList.size()>4){
			cashCouponAdpter = new CashCouponGridViewAdapter(
				this, perferentialCardList.subList(0, 4));
		}else {
			cashCouponAdpter = new CashCouponGridViewAdapter(
					this, perferentialCardList);
		}
		gvChit.setAdapter(chitdAdpter);
		gvPerferentialCard.setAdapter(cashCouponAdpter);
	}
	/**
	 * The fetch always uses type 0. A failure is ignored, so the grids keep whatever the last
	 * success put there. A malformed URL is only logged.
	 */
	private void getCouponList(int type,String source_uri,String destination_uri) {
		String url = Config.getCouponList(type, source_uri, destination_uri);
		GStoneHttpClient client;
		try {
			client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					Log.v("cashCoupon", json.toString());
					analysisData(json);
				}

				@Override
				public void onFailure(int code, String description) {

				}
			},true);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Items whose "t" is neither 1 nor 2 are dropped. optInt returns 0 for a missing "t", so those
	 * items are dropped too. A JSONException partway through keeps the items parsed so far, and
	 * they are still shown.
	 */
	private void analysisData(JSONObject json) {
		chitList = new ArrayList<CashCoupon>();
		perferentialCardList=new ArrayList<CashCoupon>();
		try {
		if (json.has("s")) {
			JSONArray array = json.getJSONArray("s");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				int type = jo.optInt("t");
				CashCoupon cashCoupon = new CashCoupon();
				cashCoupon.setCoupon_id(jo.optString("ci"));
				cashCoupon.setType(type);
				cashCoupon.setCost(jo.optInt("ct"));
				cashCoupon.setIs_active(jo.optInt("ia"));
				cashCoupon.setOne_time(jo.optInt("ot"));
				cashCoupon.setSource_uri(exp_uri);
				if (type == 2) {
					chitList.add(cashCoupon);
				} else if (type == 1) {
					perferentialCardList.add(cashCoupon);
				}
			}
			}
			} catch (JSONException e) {
			e.printStackTrace();
			}
		// Both lists empty shows the placeholder image, and feedView still clears the grids.
		if (chitList.size()==0&&perferentialCardList.size()==0) {
			noneRender.setVisibility(View.VISIBLE);
			feedView();
		}else {
			feedView();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preferential_card_chit_tv:
			gotoShowCashCouponActivity(2, chitList);
			break;
		case R.id.preferential_card_tv:
			gotoShowCashCouponActivity(1, perferentialCardList);
			break;

		default:
			break;
		}		
	}
	/**
	 * Passes the full list, not the four-item subset shown in the grid. whickKind repeats the
	 * type, 2 or 1, that selected the list.
	 */
	private void gotoShowCashCouponActivity(int whickKind, ArrayList<CashCoupon> arrayList) {
		Intent intent = new Intent(ChcekPreferentialCardActivity.this, ShowCashCouponActivity.class);
		intent.putExtra("cashCouponList", arrayList);
		intent.putExtra("whichKind", whickKind);
		startActivity(intent);
	}
}
