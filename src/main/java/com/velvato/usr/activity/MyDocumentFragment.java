/*
 * Shows a lawyer's two document services, contract review or drafting and the lawyer's letter, and
 * starts the purchase flow for them. initView fills the two price labels from the "feeList" and
 * "expert_id" arguments. UpdateConsultationDate caches the prices, sets the icons and attaches
 * this fragment as the click listener, so the rows stay inert until it runs. A click by a
 * logged-in user opens BuyServiceActivity. A RESULT_OK result triggers createGroup, which asks the
 * server for a chat group of the user and the expert and stores its id.
 */
package com.velvato.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.usr.R;
import com.velvato.usr.data.Fee;
import com.velvato.usr.utils.CryptoUtility;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.User;
import com.velvato.usr.utils.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 律师主页文书服务：合同审阅/起草、律师函
 */
public class MyDocumentFragment extends Fragment implements View.OnClickListener {

    private TextView contract_tv, letter_tv;
    private LinearLayout lawyer_draft_ov, lawyer_concult;
    private int exp_id;
    private ImageView ivContract, ivLetter;
    /**
     * Cleared and refilled by each createGroup call, with the user entry first and the expert
     * entry second.
     */
    private ArrayList<String> member_list=new ArrayList<String>();
    private long groupId;

    /**
     * Prices read by onClick: feedraft for contracts and feeconcult for the letter. Each stays 0
     * until UpdateConsultationDate sees a fee with its name.
     */
    private float feedraft, feeconcult;

    /**
     * Shared by initView and UpdateConsultationDate as their loop variable, so it ends up holding
     * the last fee of whichever list was processed last.
     */
    private Fee fee;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_document, container,
                false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        contract_tv = (TextView) view
                .findViewById(R.id.lawyer_homepage_contract_draft_price_value);
        letter_tv = (TextView) view
                .findViewById(R.id.lawyer_homepage_lawyer_letter_price_value);
        lawyer_draft_ov = (LinearLayout) view
                .findViewById(R.id.lawyer_draft_ov);
        lawyer_concult = (LinearLayout) view
                .findViewById(R.id.lawyer_concult);

        ivContract = (ImageView) view.findViewById(R.id.lhp_contract_iv);
        ivLetter = (ImageView) view.findViewById(R.id.lhp_lawyer_letter_iv);

        Bundle b = getArguments();
        // Only the fee names "合同审阅/起草" and "律师函" are recognised, matched exactly; any other fee in
        // the list is ignored.
        ArrayList<Fee> mList = b.getParcelableArrayList("feeList");
        for (int i = 0; i < mList.size(); i++) {
            fee = mList.get(i);
            if (fee.getFee_name().equals("合同审阅/起草")) {
                contract_tv.setText(Float.toString(fee.getPrice()));
            } else if (fee.getFee_name().equals("律师函")) {
                letter_tv.setText(Float.toString(fee.getPrice()));
            }
        }

        // An absent "expert_id" yields 0 from Bundle.getInt.
        exp_id = b.getInt("expert_id");
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data ){
        super.onActivityResult(requestCode,resultCode,data);
        // Only RESULT_OK (-1) from any started activity leads to a group being created; cancelled
        // purchases do nothing.
        if(-1==resultCode){
            createGroup();

            super.onActivityResult(requestCode,resultCode,data);
        }
    }
    private void createGroup() {
        AsyncHttpClient client= HttpUtility.getClient();
        final RequestParams params=new RequestParams();

        User user=new User(getActivity());
        final String userId="u"+String.valueOf(user.getUserId());
        // For example, user 42 and expert 7 give the members "u42" and "e7".
        final String expId="e"+String.valueOf(exp_id);
        final String path = "https://service.example/usr/CreateGroup.do?v=1.0.3";
        // The header is generated for this exact path and the POST method together with the user's
        // id and token.
        Header[] header={CryptoUtility.genAuthHeader(path, String.valueOf(user.getUserId()), user.getToken(),"POST")};

        member_list.clear();
        member_list.add(0,userId);
        member_list.add(1,expId);
        params.put("t",1);
        JSONArray jsl = new JSONArray();
        for (int i = 0; i < member_list.size(); i++) {
            jsl.put(member_list.get(i));
        }
        // The member list goes out as a JSON array under "ml" beside "t":1, and setUseJsonStreamer
        // makes the whole body JSON.
        params.put("ml",jsl);
        params.setUseJsonStreamer(true);
        client.post(getActivity(),path,header,params,"application/json",new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("创建结果",""+response);
                // A response whose "c" is not ErrorCode.SUCCESS is only logged, and groupId keeps
                // its earlier value.
                if (response.optInt("c")==ErrorCode.SUCCESS){
                    Log.i("创建结果","成功！！！");
                    groupId=response.optLong("gi");
                    Log.i("群Id",""+groupId);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("失败原因",""+statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Guards against a detached fragment, since the callback can arrive after the user
                // has left the screen.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), Utility.getErrorCodeDescription(statusCode), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Tests both names independently for each fee. Repeated calls overwrite the cached prices and
     * re-set the same listener.
     */
    public void UpdateConsultationDate(ArrayList<Fee> mFeeList) {
        for (int i = 0; i < mFeeList.size(); i++) {
            fee = mFeeList.get(i);
            if (fee.getFee_name().equals("合同审阅/起草")) {
                feedraft = fee.getPrice();
                contract_tv.setText(Float.toString(fee.getPrice()));
                ivContract.setBackgroundResource(R.drawable.lhp_contract);

                lawyer_draft_ov.setOnClickListener(this);
            }
            if (fee.getFee_name().equals("律师函")) {
                feeconcult = fee.getPrice();
                letter_tv.setText(Float.toString(fee.getPrice()));
                ivLetter.setBackgroundResource(R.drawable.lhp_lawyer_letter);
                lawyer_concult.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both rows show the login dialog to a logged-out user and otherwise open the purchase
        // screen with the cached price.
        switch (v.getId()) {
            case R.id.lawyer_draft_ov:
                if (!AppContext.isLogined()) {
                    Utility.showRequireLoginDialog(getActivity());
                } else {
                    gotoActivity("合同审阅/起草", feedraft);
                }
                break;

            case R.id.lawyer_concult:
                if (!AppContext.isLogined()) {
                    Utility.showRequireLoginDialog(getActivity());
                } else {
                    gotoActivity("律师函", feeconcult);
                }
                break;

        }
    }

    public void gotoActivity(String strTitle, float fee) {
        Intent intent = new Intent(getActivity(), BuyServiceActivity.class);
        // Both document services use trade type 99; only the service name and the price tell them
        // apart.
        intent.putExtra("tradeType", 99);
        intent.putExtra("svcName", strTitle);
        intent.putExtra("destId", String.valueOf(exp_id));
        intent.putExtra("fee", String.valueOf(fee));
        // Request code 1000, but onActivityResult reacts to any RESULT_OK regardless of the code.
        startActivityForResult(intent,1000);
    }

}
