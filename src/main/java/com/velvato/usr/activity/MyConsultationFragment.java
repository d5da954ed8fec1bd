/*
 * Shows a lawyer's three consultation prices (text-and-image, phone, face-to-face) and lets a
 * logged-in user buy one of them. initView fills the price labels from the "feeList" and
 * "expert_id" arguments. UpdateConsultationDate later caches each price, sets its icon and makes
 * this fragment the row's click listener, so a row responds only after that method has seen a fee
 * with its name. onClick checks login, and gotoActivity starts BuyServiceActivity for a result.
 * When that result is RESULT_OK, createGroup posts the user and expert member ids to the server to
 * create a chat group and keeps the returned id in groupId.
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
 * 律师主页咨询服务：图文、电话、会面咨询
 */
public class MyConsultationFragment extends Fragment implements View.OnClickListener {

    private TextView img_text_tv, tel_tv, meet_tv;
    private LinearLayout lawyer_imgtext_concult, lawyer_tel_concult,
            lawyer_face_concult;
    private ImageView ivImgConsult, ivTelConsult, ivMeetConsult;
    private Fee fee;
    /**
     * Prices cached by UpdateConsultationDate and read by onClick; each stays 0 until a fee with
     * the matching name has been seen.
     */
    private float feeText, feetel, feeconcult;
    private int exp_id;
    /**
     * Rebuilt on every createGroup call: cleared, then the user member id is placed at index 0 and
     * the expert member id at index 1.
     */
    private ArrayList<String> member_list= new ArrayList<String>();
    /**
     * Group id from the last successful create response, written from the HTTP callback.
     */
    private long groupId;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_consultation,
                container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        img_text_tv = (TextView) view
                .findViewById(R.id.lawyer_homepage_img_text_concult_price_value);
        tel_tv = (TextView) view
                .findViewById(R.id.lawyer_homepage_tel_concult_price_value);
        meet_tv = (TextView) view
                .findViewById(R.id.lawyer_homepage_face_to_face_concult_price_value);

        lawyer_imgtext_concult = (LinearLayout) view
                .findViewById(R.id.lawyer_homepage_img_text_concult);
        lawyer_tel_concult = (LinearLayout) view
                .findViewById(R.id.lawyer_tel_concult);
        lawyer_face_concult = (LinearLayout) view
                .findViewById(R.id.lawyer_face_concult);

        ivImgConsult = (ImageView) view.findViewById(R.id.lhp_img_text_consult_iv);
        ivTelConsult = (ImageView) view.findViewById(R.id.lhp_consult_phone_iv);
        ivMeetConsult = (ImageView) view.findViewById(R.id.lhp_meet_iv);

        // The arguments must carry a Fee list under "feeList" and an int under "expert_id". Names
        // are compared exactly, so a fee matching none of the three names leaves every label
        // unchanged.
        Bundle b = getArguments();
        ArrayList<Fee> mList = b.getParcelableArrayList("feeList");
        for (int i = 0; i < mList.size(); i++) {
            Fee fee = mList.get(i);
            if (fee.getFee_name().equals("图文咨询")) {
                // Float.toString shows a whole price with one decimal; for example, a price of 50
                // appears as "50.0".
                img_text_tv.setText(Float.toString(fee.getPrice()));

            } else if (fee.getFee_name().equals("电话咨询")) {
                tel_tv.setText(Float.toString(fee.getPrice()));

            } else if (fee.getFee_name().equals("会面咨询")) {
                meet_tv.setText(Float.toString(fee.getPrice()));

            }
        }
        // Bundle.getInt gives 0 when "expert_id" is absent, and that 0 would then be used as the
        // expert id for purchases and groups.
        exp_id = b.getInt("expert_id");
    }
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data ){
        super.onActivityResult(requestCode,resultCode,data);
        // -1 is Activity.RESULT_OK, so a group is created only when the started activity reports
        // success. requestCode is not compared, so this applies to any result returned to this
        // fragment.
        if(-1==resultCode){
            createGroup();


            super.onActivityResult(requestCode,resultCode,data);
        }
    }
    //创建群聊
    private void createGroup() {
        AsyncHttpClient client= HttpUtility.getClient();
        final RequestParams params=new RequestParams();

        User user=new User(getActivity());
        // Member ids are the numeric id with a prefix; for example, user 42 and expert 7 become
        // "u42" and "e7".
        final String userId="u"+String.valueOf(user.getUserId());
        final String expId="e"+String.valueOf(exp_id);
        final String path = "https://service.example/usr/CreateGroup.do?v=1.0.3";
        // The auth header is computed from this same path, the user's id and token, and "POST", so
        // it has to match the request below.
        Header[] header={CryptoUtility.genAuthHeader(path, String.valueOf(user.getUserId()), user.getToken(),"POST")};

        member_list.clear();
        member_list.add(0,userId);
        member_list.add(1,expId);
        // With setUseJsonStreamer the body goes out as JSON, for example
        // {"t":1,"ml":["u42","e7"]}.
        params.put("t",1);
        JSONArray jsl = new JSONArray();
        for (int i = 0; i < member_list.size(); i++) {
            jsl.put(member_list.get(i));
        }
        params.put("ml",jsl);
        params.setUseJsonStreamer(true);
        client.post(getActivity(),path,header,params,"application/json",new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("创建结果",""+response);
                // Only a "c" equal to ErrorCode.SUCCESS counts as success; any other code leaves
                // groupId at its previous value.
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
                // The fragment may already be detached when the request fails, so the toast is
                // skipped when there is no activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), Utility.getErrorCodeDescription(statusCode), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Called from outside with the expert's fees. Unlike initView, it tests each name with
     * separate ifs, and it is the only place that enables clicks. Calling it again just reapplies
     * the same values and listener.
     */
    public void UpdateConsultationDate(ArrayList<Fee> mFeeList) {
        for (int i = 0; i < mFeeList.size(); i++) {
            fee = mFeeList.get(i);
            if (fee.getFee_name().equals("图文咨询")) {
                feeText = fee.getPrice();
                img_text_tv.setText(Float.toString(fee.getPrice()));
                ivImgConsult.setBackgroundResource(R.drawable.lhp_img_text_consult);
                lawyer_imgtext_concult.setOnClickListener(this);
            }
            if (fee.getFee_name().equals("电话咨询")) {
                feetel = fee.getPrice();
                tel_tv.setText(Float.toString(fee.getPrice()));
                ivTelConsult.setBackgroundResource(R.drawable.lhp_consult_phone);
                lawyer_tel_concult.setOnClickListener(this);
            }
            if (fee.getFee_name().equals("会面咨询")) {
                feeconcult = fee.getPrice();
                meet_tv.setText(Float.toString(fee.getPrice()));
                ivMeetConsult.setBackgroundResource(R.drawable.lhp_meet);
                lawyer_face_concult.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every row requires login; a logged-out user gets the login dialog instead of the
        // purchase screen.
        switch (v.getId()) {
            case R.id.lawyer_homepage_img_text_concult:
                if (!AppContext.isLogined()) {
                    Utility.showRequireLoginDialog(getActivity());
                } else {
                    gotoActivity("图文咨询", feeText, 2);
                }
                break;
            case R.id.lawyer_tel_concult:
                if (!AppContext.isLogined()) {
                    Utility.showRequireLoginDialog(getActivity());
                } else {
                    gotoActivity("电话资讯", feetel, 3);
                }
                break;
            case R.id.lawyer_face_concult:
                if (!AppContext.isLogined()) {
                    Utility.showRequireLoginDialog(getActivity());
                } else {
                    // Trade types handed on are 2 for text-and-image, 3 for phone and 99 for
                    // face-to-face.
                    gotoActivity("会面咨询", feeconcult, 99);
                }
                break;
        }
    }

    /**
     * Sends the trade type, service name, expert id and price to BuyServiceActivity, with the id
     * and price as strings. Request code 1000 is what onActivityResult then receives.
     */
    public void gotoActivity(String strTitle, float fee, int tradeType) {
        Intent intent = new Intent(getActivity(), BuyServiceActivity.class);
        intent.putExtra("tradeType", tradeType);
        intent.putExtra("svcName", strTitle);
        intent.putExtra("destId", String.valueOf(exp_id));
        intent.putExtra("fee", String.valueOf(fee));
        startActivityForResult(intent,1000);
    }
}
