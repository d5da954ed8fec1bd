/*
 * Offers the private lawyer service as 12-, 3- and 1-month plans. On start it fetches product
 * prices, fills each plan's price text and fee field, and keeps the three buy buttons unclickable
 * until that request succeeds. Tapping a buy button packs the plan's product id, fee and duration
 * into a PaymentParameter and opens ServicePaymentActivity. The invite-code link opens
 * PromotionCodeInputActivity.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;

import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateLawyerServiceActivity extends GStoneBaseActivity implements View.OnClickListener {

    private TextView tvPrice12m;
    private TextView tvPrice3m;
    private TextView tvPrice1m;
    private TextView tvDiscountPrice12m;
    private TextView tvDiscountPrice3m;
    private TextView tvDiscountPrice1m;
    private TextView tvBuy12m;
    private TextView tvBuy3m;
    private TextView tvBuy1m;
    /**
     * Plan fees filled in from the price reply; each stays at 0.0f until its key is parsed.
     */
    private float fee3M;
    private float fee12M;
    private float fee1M;
    private LinearLayout llDiscout12;
    private LinearLayout llDiscout3;
    private LinearLayout llDiscout1;
    private TextView tvHaveInviteCode;
    private RelativeLayout rlPrivateLawyer;
    private RelativeLayout rlCommunication;
    private RelativeLayout rldeliver;
    private RelativeLayout rlCare;
    private RelativeLayout rlRecord;
    private RelativeLayout rlOfflineCare;
    private RelativeLayout rlSupervise;
    private ImageView ivArrow1;
    private ImageView ivArrow2;
    private ImageView ivArrow3;
    private ImageView ivArrow4;
    private ImageView ivArrow5;
    private ImageView ivArrow6;
    private ImageView ivArrow7;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_private_lawyer_service, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("私人律师");
        setLeftDrawable(R.drawable.back);
        tvPrice12m = (TextView) findViewById(R.id.private_lawyer_service_year_price_tv);
        tvPrice3m = (TextView) findViewById(R.id.private_lawyer_service_3month_price_tv);
        tvPrice1m = (TextView) findViewById(R.id.private_lawyer_service_1month_price_tv);
        tvDiscountPrice12m = (TextView) findViewById(R.id.private_lawyer_service_discout_12_tv);
        tvDiscountPrice3m = (TextView) findViewById(R.id.private_lawyer_service_discout_3_tv);
        tvDiscountPrice1m = (TextView) findViewById(R.id.private_lawyer_service_discout_1_tv);
        tvBuy12m = (TextView) findViewById(R.id.private_lawyer_service_year_buy_tv);
        tvBuy3m = (TextView) findViewById(R.id.private_lawyer_service_3month_buy_tv);
        tvBuy1m = (TextView) findViewById(R.id.private_lawyer_service_1month_buy_tv);
        llDiscout12 = (LinearLayout) findViewById(R.id.private_lawyer_service_discout_12_ll);
        llDiscout3 = (LinearLayout) findViewById(R.id.private_lawyer_service_discout_3_ll);
        llDiscout1 = (LinearLayout) findViewById(R.id.private_lawyer_service_discout_1_ll);
        tvHaveInviteCode = (TextView) findViewById(R.id.private_lawyer_service_have_invite_code_tv);
        // setFlags replaces the paint's existing flags, so underline and anti-aliasing are the
        // only ones left set.
        tvHaveInviteCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        rlPrivateLawyer = (RelativeLayout) findViewById(R.id.private_lawyer_service_private_rl);
        rlCommunication = (RelativeLayout) findViewById(R.id.private_lawyer_service_communication_rl);
        rldeliver = (RelativeLayout) findViewById(R.id.private_lawyer_service_deliver_rl);
        rlCare = (RelativeLayout) findViewById(R.id.private_lawyer_service_care_rl);
        rlRecord = (RelativeLayout) findViewById(R.id.private_lawyer_service_record_rl);
        rlOfflineCare = (RelativeLayout) findViewById(R.id.private_lawyer_service_offline_care_rl);
        rlSupervise = (RelativeLayout) findViewById(R.id.private_lawyer_service_supervise_rl);
        ivArrow1 = (ImageView) findViewById(R.id.private_lawyer_service_iv2_1);
        ivArrow2 = (ImageView) findViewById(R.id.private_lawyer_service_iv2_2);
        ivArrow3 = (ImageView) findViewById(R.id.private_lawyer_service_iv2_3);
        ivArrow4 = (ImageView) findViewById(R.id.private_lawyer_service_iv2_4);
        ivArrow5 = (ImageView) findViewById(R.id.private_lawyer_service_iv2_5);
        ivArrow6 = (ImageView) findViewById(R.id.private_lawyer_service_iv2_6);
        ivArrow7 = (ImageView) findViewById(R.id.private_lawyer_service_iv2_7);


        // Only the three buy buttons and the invite link get click handling here.
        tvBuy12m.setOnClickListener(this);
        tvBuy3m.setOnClickListener(this);
        tvBuy1m.setOnClickListener(this);
        tvHaveInviteCode.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        super.initData();

        boolean isHavePrivateLawyerService = AppContext.getCurrentUser().isHavePrivateLawyerService();

        // The buy buttons are locked inside this call before the request goes out, so no purchase
        // can start before prices arrive.
        getPrivateLawyerServicePrice();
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
            case R.id.private_lawyer_service_year_buy_tv:
                // Product ids 23, 24 and 25 match the price keys pt23, pt24 and pt25, and the 12-,
                // 3- and 1-month plans.
                gotoServicePaymentActivity(23, fee12M);
                break;
            case R.id.private_lawyer_service_3month_buy_tv:
                gotoServicePaymentActivity(24, fee3M);
                break;
            case R.id.private_lawyer_service_1month_buy_tv:
                gotoServicePaymentActivity(25, fee1M);
                break;
            case R.id.private_lawyer_service_have_invite_code_tv:
                Intent inviteCodeCenter = new Intent(this, PromotionCodeInputActivity.class);
                startActivity(inviteCodeCenter);

                break;
            default:

                break;
        }
    }

    private void gotoServicePaymentActivity(int productId, float fee) {
        Intent servicePaymentActivity = new Intent(this, ServicePaymentActivity.class);
        PaymentParameter paymentParameter = new PaymentParameter();
        paymentParameter.setTradeType(productId);//根据服务购买的类型设置相应的id
        paymentParameter.setFee(fee);
        // Nested choice: 23 gives 12 months, 24 gives 3, and any other id, such as 25, gives 1.
        paymentParameter.setDuration(productId == 23 ? 12 : productId == 24 ? 3 : 1);
        paymentParameter.setDestinationType(0);
        paymentParameter.setServiceName("绿石开门私人律师服务");
        paymentParameter.setDescription("购买" + "绿石开门私人律师服务");
        // The parameter travels as an intent extra under "paymentParameter", the same key
        // PaymentSuccessActivity reads.
        servicePaymentActivity.putExtra("paymentParameter", paymentParameter);
        startActivity(servicePaymentActivity);

    }

    /**
     * Switches all three buy buttons together; used around the price request.
     */
    private void setBtnClickable(boolean clickable) {
        tvBuy12m.setClickable(clickable);
        tvBuy1m.setClickable(clickable);
        tvBuy3m.setClickable(clickable);
    }

    private void getPrivateLawyerServicePrice() {
        // Locks buying while prices load; only the success callback below unlocks it.
        setBtnClickable(false);
        String url = Config.getProductPriceUrl(1);
        try {
            GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // The buttons are unlocked before parsing, so a reply that fails part-way
                    // still leaves them clickable with whatever fees were set by then.
                    setBtnClickable(true);
                    try {
                        // Expected shape: {"pr":[{"pt23":{"op":"..."}}, ...]}. Each array element
                        // is checked for all three keys, so the keys may sit in one element or be
                        // spread over several.
                        JSONArray pr = json.getJSONArray("pr");
                        JSONObject opJSONObject;
                        for (int i = 0; i < pr.length(); i++) {
                            JSONObject jsonObject = pr.getJSONObject(i);
                            if (jsonObject.has("pt23")) {//12个月
                                opJSONObject = jsonObject.getJSONObject("pt23");
                                // The same "op" string gives both the fee and the shown price; for
                                // example "99.00" sets the fee to 99.0 and displays "99.00".
                                fee12M = Float.parseFloat(opJSONObject.optString("op"));
                                tvPrice12m.setText(opJSONObject.getString("op"));
                            }
                            if (jsonObject.has("pt24")) {//3个月
                                opJSONObject = jsonObject.getJSONObject("pt24");
                                fee3M = Float.parseFloat(opJSONObject.optString("op"));
                                tvPrice3m.setText(opJSONObject.optString("op"));
                            }
                            if (jsonObject.has("pt25")) {//1个月
                                opJSONObject = jsonObject.getJSONObject("pt25");
                                fee1M = Float.parseFloat(opJSONObject.optString("op"));
                                tvPrice1m.setText(opJSONObject.getString("op"));
                            }

                        }

                    } catch (JSONException e) {
                        // A JSONException stops parsing at that point; fees read before it keep
                        // their values.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String description) {
                    // Either failure leaves the buy buttons locked, so no purchase can start with
                    // fees that were never loaded.
                    setBtnClickable(false);
                }


                @Override
                public void onFailure() {
                    setBtnClickable(false);
                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


}// class end
