/*
 * Fragment showing one weekly private-service price card for an expert, where the expert type, 1
 * or 2, picks the fee name and trade type. Arguments supply the type, id and name; the host later
 * passes the fee list to UpdateConsultationDate, which sets the price and makes the card
 * clickable. Tapping the card asks the server whether the current user already holds this service
 * with the expert: a single entry with status 0 opens a chat, any other answer opens
 * BuyServiceActivity through the host activity for a result.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.CurrencyUtils;
import com.velvato.usr.R;
import com.velvato.usr.data.Fee;
import com.velvato.usr.data.FeeNameMap;
import com.velvato.usr.utils.HttpUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateLawyerFragment extends Fragment implements View.OnClickListener{
    private int expertType;
    private LinearLayout rlPrivateLawyer;
    private TextView tv_PrivatePrice;
    private ImageView ivPirvateLawyer;
    private TextView tvTitle1;
    /**
     * Price of the matched fee; stays 0 until UpdateConsultationDate finds a match and is passed
     * on when the card is tapped.
     */
    private float feelawyer;
    private int exp_id;
    private String expName;
    private TextView tvUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_new_private_lawyer, container, false);
        // getArguments must be set by the creator; missing int keys read as 0 and the name as
        // null.
        this.expertType = getArguments().getInt("expert_type");
        this.exp_id = getArguments().getInt("expert_id");
        this.expName = getArguments().getString("expName");
        tv_PrivatePrice = (TextView) view.findViewById(R.id.et_PrivatePrice);
        tvTitle1 = (TextView) view.findViewById(R.id.tv_private_title_1);
        rlPrivateLawyer = (LinearLayout) view.findViewById(R.id.lhp_private_lawyer_rl);
        ivPirvateLawyer = (ImageView) view.findViewById(R.id.lhp_private_exp_iv);
        tvUnit = (TextView) view.findViewById(R.id.privte_lawyer_unit_tv);
        // Type 2 swaps the card title for the type-2 service name; type 1 keeps the layout's text.
        if (expertType == 2) {
            tvTitle1.setText("财税顾问");
        }
        // This runs right after inflation, before any fee arrives, so it only records the layout's
        // initial price text, and only when that text is non-empty.
        if (!tv_PrivatePrice.getText().toString().equals("")) {
            FeeNameMap.hashMap0.put("私人律师",tv_PrivatePrice.getText().toString());
        }
        return view;
    }

    /**
     * Scans every fee; if several carry the matching name, the last one wins. Types other than 1
     * or 2 match nothing and leave the card unclickable.
     */
    public void UpdateConsultationDate(ArrayList<Fee> feeArrayList){
        for (int i = 0; i < feeArrayList.size(); i++) {
            Fee fee = feeArrayList.get(i);
            if (expertType == 1) {
                if (fee.getFee_name().equals("私人律师")) {
                    feelawyer = fee.getPrice();
                    String feeLawyer = CurrencyUtils.formatCurrency(getActivity(),feelawyer);
                    tv_PrivatePrice.setText(feeLawyer);
                    // The click listener is attached only once a matching fee exists, so the card
                    // cannot be tapped before a price is known.
                    rlPrivateLawyer.setOnClickListener(this);
                    ivPirvateLawyer.setBackgroundResource(R.drawable.studio_icon_lawyer);
                    tvUnit.setText(R.string.unit_week);
                }
            } else if (expertType == 2) {
                if (fee.getFee_name().equals("财税顾问")) {
                    feelawyer = fee.getPrice();
                    String feeLawyer = CurrencyUtils.formatCurrency(getActivity(),feelawyer);
                    tv_PrivatePrice.setText(feeLawyer);
                    rlPrivateLawyer.setOnClickListener(this);
                    ivPirvateLawyer.setBackgroundResource(R.drawable.studio_icon_lawyer);
                    tvUnit.setText(R.string.unit_week);
                }
            }
        }
    }

    private void checkServiceOffered(final String feeName, final float price, final int tradeType) {
        String url = Config.getQueryServiceUrl();
        try {
            GStoneHttpClient client = GStoneHttpClient.create(true);
            JSONObject req = new JSONObject();
            // "s" is the current user's mid, "d" the expert id prefixed with "e" (id 42 gives
            // "e42"), and "t" the trade type as a string.
            req.put("s", AppContext.getCurrentUser().getMid());
            req.put("d", "e" + String.valueOf(exp_id));
            req.put("t", String.valueOf(tradeType));
            client.post(getActivity(), url, req, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        if (json.has("s")) {
                            JSONArray arr = json.getJSONArray("s");
                            // Only exactly one entry whose status is 0 leads to chat; a missing
                            // "s", an empty or longer array, or any other status falls through to
                            // the purchase screen.
                            if (1 == arr.length()) {
                                int status = arr.getJSONObject(0).getInt("s");
                                if (status == 0) {
                                    HttpUtility.doChat(getActivity(), AppContext.getCurrentUser().getUid(), exp_id, expName);
                                    return;
                                }
                            }
                        }
                        gotoActivity(feeName, price, tradeType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorDescription) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gotoActivity(String feeName, float price, int tradeType) {
        Intent intent = new Intent(getActivity(), BuyServiceActivity.class);
        intent.putExtra("tradeType", tradeType);
        intent.putExtra("svcName", feeName);
        intent.putExtra("destId", String.valueOf(exp_id));
        intent.putExtra("fee", String.valueOf(price));
        // Launched through the host activity so the result reaches its onActivityResult under
        // LawyerActivity.BUY_SERVICE_REQUEST; the id and fee go as strings, e.g. price 99.5
        // becomes "99.5".
        getActivity().startActivityForResult(intent, LawyerActivity.BUY_SERVICE_REQUEST);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lhp_private_lawyer_rl:
                Intent lawyerIntent = new Intent(getActivity(), BuyServiceActivity.class);
                lawyerIntent.putExtra("tradeType", 99);
                if (expertType == 1) {
                    // Type 1 uses trade type 10 and type 2 uses 13; any other type does nothing on
                    // tap.
                    checkServiceOffered("私人律师", feelawyer, 10);
                } else if (expertType == 2) {
                    checkServiceOffered("财税顾问", feelawyer, 13);
                }
                break;
        }
    }
}
