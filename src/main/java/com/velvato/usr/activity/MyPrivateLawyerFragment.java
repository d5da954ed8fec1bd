/*
 * Shows the private-lawyer price for one expert, lets the user buy that service, and then asks the
 * server to create a chat group for the user and the expert. initView reads the expert id and the
 * fee list from the fragment arguments, and enables the clickable row only when a matching fee is
 * found. onClick starts BuyServiceActivity for a result. A RESULT_OK return then triggers
 * createGroup, which posts both member ids as JSON and stores the returned group id in groupId.
 */
package com.velvato.usr.activity;

import android.app.Activity;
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
 * 律师详情中的私人律师Fragment
 */
public class MyPrivateLawyerFragment extends Fragment implements View.OnClickListener {

    private TextView private_lawyer_tv;
    private Fee fee;
    /**
     * Expert id from the arguments. It is sent as the purchase destination and, with an "e"
     * prefix, as a group member.
     */
    private int exp_id;
    /**
     * Price of the matching fee entry. It stays 0 when no entry matches and is passed to the
     * purchase screen as a string.
     */
    private float feelawyer;
    /**
     * Group id from a successful create call. It stays 0 until such a response arrives.
     */
    private long groupId;
    /**
     * Member ids for the create-group request. createGroup inserts the user id at position 0 and
     * the expert id at position 1 before building the JSON array.
     */
    private ArrayList<String> member_list = new ArrayList<>();
    private LinearLayout llPrivateLawyer;
    private ImageView ivPirvateLawyer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_private_lawyer, container, false);
        initView(view);
        return view;

    }

    /**
     * 初始化Fragment控件
     *
     * @param view
     */
    private void initView(View view) {
        private_lawyer_tv = (TextView) view.findViewById(R.id.lawyer_homepage_private_lawyer_price_value);
        llPrivateLawyer= (LinearLayout) view.findViewById(R.id.lhp_private_lawyer_ll);
        ivPirvateLawyer = (ImageView) view.findViewById(R.id.lhp_private_lawyer_iv);

        // The arguments are expected to hold an int "expert_id" and a parcelable list "feeList".
        // The loop below reads that list directly.
        Bundle bundle = getArguments();
        exp_id = bundle.getInt("expert_id");
        ArrayList<Fee> feeArrayList = bundle.getParcelableArrayList("feeList");
        // Every fee is scanned, and each entry named 私人律师 overwrites the price, so with duplicates
        // the last one wins. The click listener and the active icon are set only on a match;
        // without one, the row gets no listener here.
        for (int i = 0; i < feeArrayList.size(); i++) {
            fee = feeArrayList.get(i);
            if(fee.getFee_name().equals("私人律师")){
                feelawyer=fee.getPrice();
                private_lawyer_tv.setText(Float.toString(fee.getPrice()));
                llPrivateLawyer.setOnClickListener(this);
                ivPirvateLawyer.setBackgroundResource(R.drawable.lhp_private_lawyer);
            }
        }
    }

    /**
     * Any RESULT_OK result starts group creation whatever its request code. Other results do
     * nothing beyond the base call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK==resultCode){
            createGroup();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    private void createGroup() {
        AsyncHttpClient client = HttpUtility.getClient();
        RequestParams params = new RequestParams();

        User us=new User(getActivity());
        // Member ids are the numeric id with a type prefix: user 42 gives "u42" and expert 7 gives
        // "e7".
        String uid="u"+String.valueOf(us.getUserId());
        String hid="e"+String.valueOf(exp_id);
        String url = "https://api.lawapp.example/usr/CreateGroup.do?v=1.0.3";
        Header[] headers = new Header[1];
        // The auth header is built from the URL, the user id, the token and the method, so the URL
        // and "POST" must match the request sent below.
        headers[0] = CryptoUtility.genAuthHeader(url, String.valueOf(us.getUserId()), us.getToken(), "POST");
        member_list.add(0,uid);
        member_list.add(1,hid);


        // The t field carries the group type, sent as 1.
        params.put("t",1);//群类型
        JSONArray members = new JSONArray();
        for (int i = 0; i < member_list.size(); i++) {
            members.put(member_list.get(i));
        }
        params.put("ml", members);//群成员
        // JSON streaming sends the params as a JSON body, e.g. {"t":1,"ml":["u42","e7"]}, which
        // matches the content type passed to post.
        params.setUseJsonStreamer(true);
        client.post(getActivity(), url, headers, params,"application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("创建结果", ""+response);
                // Only a response whose c field equals ErrorCode.SUCCESS sets groupId, read from
                // its gi field. Other codes are only logged.
                if(response.optInt("c")==ErrorCode.SUCCESS) {
                    Log.i("创建结果", "成功！！！");
                    groupId = response.optLong("gi");
                    Log.i("群Id", ""+groupId );
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("失败原因", ""+statusCode);
            }
            // This overload covers failures whose body is not JSON. The toast text is looked up
            // from the HTTP status and is skipped if the fragment is no longer attached.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),  Utility.getErrorCodeDescription(statusCode), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.lhp_private_lawyer_ll:
                Intent intent=new Intent(getActivity(),BuyServiceActivity.class);
                // Trade type 99 and the service name identify the purchase. The id and price go as
                // strings: expert 7 and price 199 become "7" and "199.0".
                intent.putExtra("tradeType", 99);
                intent.putExtra("svcName","私人律师");
                intent.putExtra("destId",String.valueOf(exp_id));
                intent.putExtra("fee",String.valueOf(feelawyer));
                // Request code 1000 is not compared on return, because onActivityResult looks only
                // at the result code.
                startActivityForResult(intent, 1000);
                break;
            default:
                break;
        }

    }
}
