/*
 * Shows a brief lawyer profile. onCreate reads the expert id and type from the intent extras, sets
 * up the views and a custom action bar, then fetches the expert's info once with an async GET that
 * passes both values as query parameters. On success the response's name, grade, company,
 * description and portrait URL fill the views. On failure a toast shows either a description
 * derived from the status code or the server's JSON error body. The options menu is inflated; its
 * settings item only consumes the click.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.usr.R;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师简介界面
 */
public class LawyerBriefInfoMainActivity extends Activity {
    public int expert_id;
    public int expert_type;
    private TextView tvName,tvCompany,tvGrade,tvBriefInf;
    private CircleImageView circleImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lawyer_brief_info_main);
        Intent intent = getIntent();
        // Bundle.getInt returns 0 for an absent key; the type is read from the key "exper_type",
        // so a sender must use that exact spelling.
        Bundle bundle = intent.getExtras();
        expert_id = bundle.getInt("expert_id");
        expert_type = bundle.getInt("exper_type");
        initView();
        getExpertData();
    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.lawyer_brief_info_name_tv);
        tvCompany = (TextView) findViewById(R.id.lawyer_brief_info_company_tv);
        tvGrade = (TextView) findViewById(R.id.lawyer_brief_info_grade_tv);
        tvBriefInf = (TextView) findViewById(R.id.lawyer_brief_info);
        circleImageView = (CircleImageView) findViewById(R.id.lawyer_brief_info_imageview);
        // Called from initView, which runs after setContentView, so the action bar exists when it
        // is customized.
        initActionBar();
    }
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if(actionBar!=null){
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.actionbar_my_custom,
                    null);
            ActionBar.LayoutParams layout=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
            //显示定制的ActionBar
            // 返回按钮
            v.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
            TextView ab_tv=(TextView)v.findViewById(R.id.actionbar_custom_tv);
            ab_tv.setText("律师简介");

        }
    }
    /**
     * Runs once per creation, using the client returned by HttpUtility.getClient; the id goes in
     * the ei parameter and the type in the t parameter.
     */
    private void getExpertData() {
        AsyncHttpClient client = HttpUtility.getClient();
        String url = "https://service.example/usr/ExpertInfo.do?v=1.0.3&t="+expert_type+"&ei="+expert_id;
        client.get(url ,null,  new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.v("response",response.toString());
                Log.v("get","ok");

                try {
                    // getString throws when "n" is missing, which skips every later field
                    // including the avatar; the other fields use optString and become empty
                    // instead.
                    tvName.setText(response.getString("n"));
                    tvGrade.setText(response.optString("g"));
                    tvCompany.setText(response.optString("c"));
                    tvBriefInf.setText(response.optString("d"));
                    // An absent "p" key passes an empty string to Utility.setAvatar.
                    String urlPortrait = response.optString("p", "");
                    Utility.setAvatar(LawyerBriefInfoMainActivity.this, urlPortrait, circleImageView);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(statusCode), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // errorResponse is null when the request failed without a response body
                String message = errorResponse != null ? errorResponse.toString() : Utility.getErrorCodeDescription(statusCode);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                Log.v("fail",message);
            }


        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lawyer_brief_info_main, menu);
        return true;
    }

    /**
     * The settings item returns true to consume the click without any other effect; all other
     * items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
