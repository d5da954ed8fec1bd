/*
 * Shows one coupon's details and lets the user pay to activate it. onCreate reads the coupon id,
 * type, uri and list index from the launching intent. It then builds the action bar and views for
 * that type and requests the coupon from the server. handleDate fills the views from the JSON
 * reply. The activate button opens BuyServiceActivity for a result, and a RESULT_OK return marks
 * the coupon activated. On back or the action bar's left button, refreshPage hands RESULT_OK and
 * the index back to the caller only when the coupon is activated, so the caller can update that
 * entry.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;

import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * 代金券和优惠卡
 */
public class CashCouponDetailsActivity extends Activity implements
        OnClickListener {
    /**
     * The request code of the activation payment (BuyServiceActivity) that gotoActivity starts.
     */
    private static final int ACTIVATE_COUPON_REQUEST_CODE = 5;

    private LinearLayout llTitle, llActive;

    /**
     * These views are bound once in initView. handleDate and onActivityResult write to them later,
     * so both rely on initView having run first.
     */
    private TextView tvTitle, tvCost, tvEnd, tvOneCost, tvItem, tvActivate,
            tvCostRender;
    private Button btn;

    /**
     * Coupon kind from the "type" extra, default 0. Value 1 gives the card title, background and
     * activation row, and 2 gives the voucher look with those parts hidden. Any other value keeps
     * the generic title and the layout's own look.
     */
    private int type;
    /**
     * 激活费用
     */
    private int activateFee;

    private String couponId;

    /**
     * Raw "ia" value from the reply, -1 when it is absent. The values 1 and 0 set isActivated, and
     * any other value leaves it unchanged.
     */
    private int isActive;

    private String uri;

    /**
     * Decides whether refreshPage returns RESULT_OK. It is set from the server reply or after a
     * successful activation payment.
     */
    private boolean isActivated = false;

    /**
     * Position from the "index" extra, -1 when missing. In that case refreshPage puts no index in
     * the result.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_coupon_details);
        couponId = getIntent().getStringExtra("couponId");
        type = getIntent().getIntExtra("type", 0);
        uri = getIntent().getStringExtra("uri");
        index = getIntent().getIntExtra("index", -1);


        // initActionBar and initView read type, so the extras must be read first. initView must
        // also run before the request, because handleDate writes to the views it finds.
        initActionBar();
        initView();
        getCashCouponDetails(couponId);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_gstone);
            View customView = actionBar.getCustomView();
            customView.findViewById(R.id.action_left).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The result is set before finish so the caller receives it.
                            refreshPage();
                            finish();
                        }
                    });

            TextView textView = (TextView) customView
                    .findViewById(R.id.action_title);
            if (type == 1) {
                textView.setText("优惠卡详情");
            } else if (type == 2) {
                textView.setText("代金券详情");
            } else {
                textView.setText("优惠卡券");
            }

        }

    }

    private void initView() {
        tvActivate = (TextView) findViewById(R.id.cash_coupon_details_active_tv);
        llActive = (LinearLayout) findViewById(R.id.cash_coupon_details_active_ll);
        llTitle = (LinearLayout) findViewById(R.id.cash_coupon_details_bg_ll);
        tvCostRender = (TextView) findViewById(R.id.cash_coupon_details_cost_render);
        tvTitle = (TextView) findViewById(R.id.cash_coupon_details_title_tv);
        tvCost = (TextView) findViewById(R.id.cash_coupon_details_cost);
        tvEnd = (TextView) findViewById(R.id.cash_coupon_details_end_tv);
        tvOneCost = (TextView) findViewById(R.id.cash_coupon_details_one_cost_tv);
        tvItem = (TextView) findViewById(R.id.cash_coupon_details_item_tv);
        btn = (Button) findViewById(R.id.cash_coupon_details_btn);

        btn.setOnClickListener(this);

        if (type == 2) {
            llTitle.setBackgroundResource(R.drawable.chit_details_bg);
            tvTitle.setVisibility(View.GONE);
            llActive.setVisibility(View.GONE);
            tvCostRender.setVisibility(View.GONE);
        }
        if (type == 1) {
            llTitle.setBackgroundResource(R.drawable.cash_coupon_details_bg);
            tvTitle.setVisibility(View.VISIBLE);
            llActive.setVisibility(View.VISIBLE);
            tvCostRender.setVisibility(View.VISIBLE);
        }

    }

    private void getCashCouponDetails(String couponId) {
        String url = "https://coupons.example/usr/CouponInfo.do?v=2.2.2&ci=" + couponId;
        Log.v("url", url);
        try {
            // The callback passes the reply to handleDate. Failures are only logged, which leaves
            // the views as laid out.
            GStoneHttpClient.create(true).get(this, url,
                    new IJSONCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            Log.v("cash_coupon_details", json.toString());
                            handleDate(json);
                        }

                        @Override
                        public void onFailure(int responseCode,
                                              String description) {
                            Log.v("err:",
                                    responseCode + ": " + description);

                        }
                    }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void handleDate(JSONObject json) {
        // optInt yields 0 when "af" is missing, so the activation row then shows 0.
        activateFee = json.optInt("af");
        tvActivate.setText(String.valueOf(activateFee));
        tvTitle.setText(json.optString("n"));
        tvCost.setText(json.optString("ct"));
        isActive = json.optInt("ia", -1);

        if (isActive == 1) {
            isActivated = true;
        } else if (isActive == 0) {
            isActivated = false;
        }

        // A missing "et" reads as 0, which is always earlier than the current time. The coupon
        // then shows as expired and the button is hidden.
        Long end = json.optLong("et");
        Long currentTime = System.currentTimeMillis();
        if (currentTime > end) {// 已过期
            tvEnd.setText(Util.ts2Date(end) + "(已过期)");
            btn.setVisibility(View.GONE);
        } else {
            tvEnd.setText(Util.ts2Date(end));

            // For an unexpired coupon the button is shown only when "ia" is 0. Otherwise its
            // visibility is left as it was.
            if (isActive == 0) {
                btn.setVisibility(View.VISIBLE);
            }
        }

        if (type == 2) {
            tvOneCost.setText("在下列事项中折抵服务费用使用");
            tvOneCost.setTextColor(getResources().getColor(R.color.vochers_text));
        } else if (type == 1) {
            // The sentence ends with the "ot" value followed by 元. For example, 20 appends "20元".
            tvOneCost.setText("在下列事项中折抵服务费用使用，每次/件一次折抵不超过"
                    + json.optInt("ot") + "元");
            tvOneCost.setTextColor(getResources().getColor(R.color.rewar_card_text));
        }

        tvItem.setText(json.optString("ne"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cash_coupon_details_btn:// 激活
                // The fee goes through float, so an activateFee of 30 reaches BuyServiceActivity
                // as the string "30.0". 14 is passed as the trade type, and the uri extra minus
                // its first character as the destination id.
                gotoActivity("激活优惠卡", Float.valueOf(activateFee), 14,
                        couponId, uri.substring(1));
                break;
        }
    }


    /**
     * @param couponId
     *            代金券id
     */
    private void gotoActivity(String feeName, float price, int tradeType,
                              String couponId, String destination_id) {
        Intent intent = new Intent(this, BuyServiceActivity.class);
        intent.putExtra("tradeType", tradeType);
        intent.putExtra("svcName", feeName);
        intent.putExtra("destId", destination_id);
        intent.putExtra("fee", String.valueOf(price));
        intent.putExtra("couponId", couponId);
        startActivityForResult(intent, ACTIVATE_COUPON_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so any RESULT_OK return hides the activate button and
        // makes refreshPage report the activation.
        if (resultCode == RESULT_OK) {

                btn.setVisibility(View.GONE);
                isActivated = true;


        }
    }

    @Override
    public void onBackPressed() {
        // Same path as the action bar's left button: the result is set before finishing.
        refreshPage();
        finish();
    }

    private void refreshPage() {
        // When the coupon is not activated no result is set, so the caller gets the default
        // cancelled result.
        if (isActivated) {
            Intent intent = new Intent(this, ShowCashCouponActivity.class);
            if (index != -1) {
                intent.putExtra("index", index);
            }
            setResult(RESULT_OK, intent);
        }
    }
}
