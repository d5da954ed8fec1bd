/*
 * Lists year card offers in an XListView, with a footer line whose highlighted words show a toast
 * when tapped. The base activity's hooks supply the layout (onCreateView), look up views
 * (initView) and load data (initData). initData uses mXListView, so it must run after initView; it
 * then attaches the adapter and calls onRefresh. onRefresh requests the card list, and onSuccess
 * parses each entry into a YearCardBean with optional per-year prices and appends the results to
 * the adapter.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.velvato.usr.adapter.YearCardListAdapter;
import com.velvato.usr.data.YearCardBean;
import com.velvato.usr.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看顾问卡详情
 */
public class YearCardListActivity extends
        GStoneBaseActivity implements
        XListView.IXListViewListener {
    private String TAG = "YearCardListActivity";
    private XListView mXListView;
    private YearCardListAdapter mYearCardListAdapter;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(this, R.layout.activity_year_card_list, null);
    }

    @Override
    protected void initView() {
        setTitle("顾问卡详情");
        setLeftDrawable(R.drawable.back);

        mXListView = (XListView) findViewById(R.id.activity_year_card_list_lv);
        // Both pull gestures are off, so in the shown code the list is filled only by the
        // onRefresh call made from initData.
        mXListView.setPullRefreshEnable(false);
        mXListView.setPullLoadEnable(false);

        setListFootView();
        setListener();
    }

    @Override
    protected void initData() {
        mYearCardListAdapter = new YearCardListAdapter(this);
        mXListView.setAdapter(mYearCardListAdapter);
        onRefresh();
    }

    private void setListener() {
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The intent carries no extras, so GstoneCardActivity opens the same way whichever
                // row is tapped.
                Intent intent = new Intent(
                        YearCardListActivity.this,
                        GstoneCardActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setListFootView() {
        View footView = View.inflate(this,
                R.layout.layout_year_card_list_foot_view, null);
        TextView footTv = (TextView) footView
                .findViewById(R.id.layout_year_card_list_foot_view_description_tv);

        Spannable wordtoSpan = new SpannableString("详情和更多需求？请找小绿，专业精神，服务至上。");
        // Indices 9 to 13 cover 找小绿 and the comma after it, four characters in all. The blue
        // colour and the click target use this same range.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 9, 13,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the default link colour is never applied and the blue
                // comes from the ForegroundColorSpan above.
                ds.setUnderlineText(false); // 去掉下划线
            }

            @Override
            public void onClick(View widget) {
                ToastUtils.makeText(YearCardListActivity.this, "点击找小绿", Toast.LENGTH_SHORT);

            }
        }, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        footTv.setText(wordtoSpan);
        footTv.setMovementMethod(LinkMovementMethod.getInstance());// 不设置 没有效果

        // The footer is added here, before initData sets the adapter; older Android versions
        // accept a footer only before setAdapter.
        mXListView.addFooterView(footView);
    }

    /**
     * 获取年卡的列表
     */
    private void getYearCardListData() {
        try {
            String url = "https://app.example/usr/YearCardList.do?v=2.2.2";
            // Appends an lv parameter with value 0 after the existing v parameter.
            url = url + "&lv=" + 0;

            GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        // The payload is read only when "c" equals ErrorCode.SUCCESS and an "s"
                        // array is present; otherwise nothing parsed from the response reaches the
                        // adapter.
                        if (json.getInt("c") == ErrorCode.SUCCESS) {
                            if (json.has("s")) {
                                ArrayList<YearCardBean> yearCardList = new ArrayList<YearCardBean>();
                                JSONArray jsonArray = json.getJSONArray("s");
                                // getString and getInt throw JSONException when "n" or "ci" is
                                // missing. The catch below then drops the whole batch, because
                                // appendData runs only after every entry has been parsed.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    YearCardBean yearCardBean;
                                    JSONObject yearCardObj = (JSONObject) jsonArray.get(i);
                                    yearCardBean = new YearCardBean();
                                    yearCardBean.setName(yearCardObj.getString("n"));
                                    yearCardBean.setCardId(yearCardObj.getInt("ci"));
                                    // A card without a "pl" array gets no setPriceBeans call.
                                    if (yearCardObj.has("pl")) {
                                        JSONArray plArray = yearCardObj.getJSONArray("pl");
                                        List<YearCardBean.YearCardPriceBean> yearCardPriceList = new ArrayList<YearCardBean.YearCardPriceBean>();
                                        for (int j = 0; j < plArray.length(); j++) {
                                            JSONObject plObj = (JSONObject) plArray.get(j);
                                            // YearCardPriceBean is an inner class and needs an
                                            // enclosing YearCardBean instance, so a fresh one is
                                            // created for this instead of using yearCardBean.
                                            YearCardBean.YearCardPriceBean yearCardPrice = new YearCardBean().new YearCardPriceBean();
                                            // Example: a "pl" entry {"y":1,"p":9800} becomes a
                                            // price bean for year 1 at 9800, and beans are added
                                            // in array order.
                                            yearCardPrice.setYear(plObj.getInt("y"));
                                            yearCardPrice.setPrice(plObj.getInt("p"));
                                            yearCardPriceList.add(yearCardPrice);
                                        }
                                        yearCardBean.setPriceBeans(yearCardPriceList);
                                    }
                                    yearCardList.add(yearCardBean);
                                }
                                mYearCardListAdapter.appendData(yearCardList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ArrayList<YearCardBean> yearCardList = new ArrayList<YearCardBean>();

                    for (int i = 0; i < 3; i++) {
                        YearCardBean yearCardBean = new YearCardBean();
                        yearCardBean.setCardId(i);
                        if (0 == i) {
                            yearCardBean.setName("绿石卡");
                            yearCardBean.setPrice(9800);
                        } else if (1 == i) {
                            yearCardBean.setName("绿金卡");
                            yearCardBean.setPrice(50000);
                        } else if (2 == i) {
                            yearCardBean.setName("绿钻卡");
                            yearCardBean.setPrice(300000);
                        }
                        yearCardBean.setDiscount("9折");
                        yearCardBean.setRecommend("推荐小微型企业、个人使用");
                        yearCardBean
                                .setNote("期限内法律财税不限次图文、电话咨询，常规合同、文件模板及顾问服务。");
                        yearCardList.add(yearCardBean);
                    }
                    mYearCardListAdapter.appendData(yearCardList);
                }

                @Override
                public void onFailure(int errorCode, String description) {

                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onLeftCLick() {
        finish();
    }

    @Override
    public void onRefresh() {
        getYearCardListData();
    }

    @Override
    public void onLoadMore() {

    }
}
