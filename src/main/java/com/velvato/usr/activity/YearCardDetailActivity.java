/*
 * Shows the 365 card detail screen. onCreate installs a custom action bar with a back button,
 * requests the card price from the server, and then binds the views. The price callback writes its
 * formatted value into Card365Price, which initView assigns, so the response must not be delivered
 * before initView returns. The activity itself is the click handler: it routes taps on the two
 * add-on rows and the buy button by view id. The buy button checks the agreement flag that the
 * checkbox listener keeps in isChecked.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.CurrencyUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;

import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * 年卡详情
 */
public class YearCardDetailActivity extends Activity implements View.OnClickListener {

    private TextView desc;
    private CheckBox cb;
    private Button buyCard;
    /**
     * Mirrors the agreement checkbox. It is written only by the listener set in initView and is
     * read when the buy button is tapped.
     */
    private boolean isChecked = false;
    private TextView Card365Price;
    /**
     * Raw price from the "cp" field of the price response. It stays 0 until a successful response
     * arrives.
     */
    private double price365Card;
    private LinearLayout Add365LinearLayout;
    private LinearLayout Add10LinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_card_detail);
        initActionBar();
        get365Price();
        initView();
    }

    private void initView() {
        desc = (TextView) findViewById(R.id.desc_tv);
        cb = (CheckBox) findViewById(R.id.gstone_cb);
        buyCard = (Button) findViewById(R.id.buy_year_card_btn);
        Card365Price = (TextView) findViewById(R.id.card_365_price_tv);
        Add365LinearLayout = (LinearLayout) findViewById(R.id.ll_365_add_365);
        Add10LinearLayout = (LinearLayout) findViewById(R.id.ll_365_add_10);

        Add10LinearLayout.setOnClickListener(this);
        Add365LinearLayout.setOnClickListener(this);

        String str = "我已阅读并同意全部产品说明";
        Spannable wordtoSpan = new SpannableString(str);
        // Indices 9 to 13 of this 13-character sentence cover its last four characters, 产品说明. Only
        // the words for the product description act as a link, and that link opens
        // Description365Activity.
        wordtoSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Runs after the default drawing so that it can replace the link colour with
                // yc_blue and remove the underline the default adds.
                ds.setColor(YearCardDetailActivity.this.getResources().getColor(R.color.yc_blue));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(YearCardDetailActivity.this, Description365Activity.class);
                startActivity(intent);
            }
        }, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        desc.setText(wordtoSpan);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the link would not respond.
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                isChecked = isCheck;
            }
        });
        buyCard.setOnClickListener(this);
        Add10LinearLayout.setOnClickListener(this);
    }

    private void get365Price() {
        String url = "https://app.example/usr/Card365Price.do?v=2.2.2";
        try {
            GStoneHttpClient.create().get(this, url,
                    new IJSONCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            // optDouble yields NaN when "cp" is missing or not numeric, and that
                            // NaN passes unchanged through the float conversion below.
                            price365Card = json.optDouble("cp");
                            // Converts the double to a float through its decimal string. For
                            // example, 365.0 becomes "365.0" and then 365.0f, and any precision
                            // beyond float is lost.
                            String fee = CurrencyUtils.formatCurrency(YearCardDetailActivity.this, Float.parseFloat(price365Card + ""));
                            Card365Price.setText("¥" + fee);
                        }

                        @Override
                        public void onFailure(int errorCode, String description) {
                            // Maps the error code to a message through ErrorCode and shows it
                            // using the application context. The price label keeps its layout
                            // text.
                            ToastUtils.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(errorCode), Toast.LENGTH_SHORT);
                        }
                    }, true);
        } catch (MalformedURLException e) {
            // A malformed URL is only logged, and then no price request is made.
            e.printStackTrace();
        }
    }

    /**
     * 自定义标题栏
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the window has no action bar, and in that case neither
        // the custom title nor the back button is installed.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            // The stock icon and title are hidden so that only the custom layout shows, stretched
            // across the whole bar by the MATCH_PARENT params.
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            // 第一个参数是自定义Actionbar的布局，第二个参数是父布局（此处为null）。
            View actionbarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
            // 将自定义的view应用到自带的actionbar上
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            actionBar.setCustomView(actionbarLayout, layout);

            actionbarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(
                    new View.OnClickListener() {

                        public void onClick(View v) {
                            finish();
                        }
                    });
            TextView titleTV = (TextView) actionbarLayout.findViewById(R.id.actionbar_custom_tv);
            titleTV.setText("365+详情");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // 进入365加详情页
            case R.id.ll_365_add_365:
                intent.setClass(this, Add365Activity.class);
                startActivity(intent);
                break;
            // 进入十元加年卡购买详情页
            case R.id.ll_365_add_10:
                Intent i = new Intent(this, YearCardPlusDetailActivity.class);
                startActivity(i);
                break;
            // 购买365年卡按钮
            case R.id.buy_year_card_btn:
                // When the box is unchecked, the user is only shown a prompt to accept the product
                // description.
                if (!isChecked) {
                    ToastUtils.makeText(this, "请同意产品说明", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
