/*
 * Shows an expert's profile header and list of publications. onCreate registers the activity with
 * MyApplication, binds views and an adapter over postenList, sets up the action bar, then requests
 * the expert's info by id. The response fills name, grade and company, rebuilds postenList from
 * the "pp" array, switches between the list and an empty-state label, sorts the entries newest
 * first and notifies the adapter. The adapter keeps the same list instance, so the list is cleared
 * and refilled in place rather than replaced.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.adapter.PostenListAdapter;
import com.velvato.usr.controller.MyApplication;
import com.velvato.usr.data.Posten;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostenActivity extends Activity implements View.OnClickListener {
    private ListView postenListView;
    /**
     * Shared with the adapter; every change must be made on this instance and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Posten> postenList = new ArrayList<Posten>();
    private PostenListAdapter adapter;
    private TextView tvName;
    private TextView tvCompany;
    private TextView tvGrade;
    private TextView tvNoPostenData;
    private CircleImageView circleImageView;
    public static final int ADD_NEW_POSTEN_REQUEST_CODE = 1001;
    public static final int DELE_POSTEN_REQUEST_CODE = 1002;
    public static final int EDITE_POSTEN_REQUEST_CODE = 1000;
    /**
     * Expert id from the "expId" extra; -1 when the extra is absent, and that value is still sent
     * in the request.
     */
    private int eid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posten);
        MyApplication.getInstance().addActivity(PostenActivity.this);
        initView();
        initActionBar();
        getExpertData();
    }


    private void initView() {
        eid = getIntent().getIntExtra("expId",-1);
        postenListView = (ListView) findViewById(R.id.posten_list_view);
        adapter = new PostenListAdapter(this,postenList);
        postenListView.setAdapter(adapter);
        tvName = (TextView) findViewById(R.id.intro_name_tv);
        tvCompany = (TextView) findViewById(R.id.intro_company_tv);
        tvGrade = (TextView) findViewById(R.id.intro_grade_tv);
        tvNoPostenData = (TextView) findViewById(R.id.posten_no_data_tv);
        circleImageView = (CircleImageView) findViewById(R.id.intro_civ_imageview);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater)this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the MATCH_PARENT params given to setCustomView below
            // decide its size.
            View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);
            View backBtn = actionBarLayout.findViewById(R.id.actionbar_custom_back);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            TextView title = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
            title.setText("发表物");
            TextView add = (TextView) findViewById(R.id.actionbar_custom_right_tv);
            add.setVisibility(View.GONE);
            add.setText("添加");

        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void getExpertData() {
        // The avatar load starts before, and independently of, the info request.
        Util.setExpAvatar(this,eid,circleImageView,R.drawable.icon_headimage);
        // The expert id is appended as the "ei" query parameter.
        String url = "https://service.example/usr/ExpertInfo.do?v=1.0.3&ei=" + eid;
        GStoneHttpClient client = new GStoneHttpClient();
        client.setEnableAuthorization(true);
        try {
            client.get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // optString with an empty default blanks a label instead of throwing when
                        // a field is missing.
                        tvName.setText(response.optString("n",""));
                        tvGrade.setText(response.optString("g", ""));
                        tvCompany.setText(response.optString("cn",""));
                        if (response.has("pp")) {
                            postenList.clear();
                            // A JSONException while reading the array ends the loop; entries added
                            // before it stay and are still sorted and shown, because sorting and
                            // notifying run after the catch.
                            JSONArray jsonArray_paper = response.getJSONArray("pp");
                            if(jsonArray_paper.length() > 0) {
                                tvNoPostenData.setVisibility(View.GONE);
                                postenListView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < jsonArray_paper.length(); i++) {
                                    // Each element maps "pt", "j", "pd", "t" and "l" to title,
                                    // journal, content, timestamp and link, each defaulting to an
                                    // empty string.
                                    JSONObject object = (JSONObject) jsonArray_paper.get(i);
                                    Posten paper = new Posten();
                                    paper.setTitle(object.optString("pt", ""));
                                    paper.setJournal(object.optString("j", ""));
                                    paper.setContent(object.optString("pd", ""));
                                    paper.setTimewstamp(object.optString("t", ""));
                                    paper.setUrl(object.optString("l",""));
                                    postenList.add(paper);
                                }
                                Log.v("posten_response",postenList.toString());
                            } else {
                                // An empty "pp" array shows the empty-state label instead of the
                                // list.
                                tvNoPostenData.setVisibility(View.VISIBLE);
                                postenListView.setVisibility(View.GONE);
                            }

                        } else {
                            tvNoPostenData.setVisibility(View.VISIBLE);
                            postenListView.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // newest first
                    Collections.sort(postenList, new Comparator<Posten>() {
                        @Override
                        public int compare(Posten lhs, Posten rhs) {
                            int flag =0;
                            // Rows whose timestamp is not a number sort after all numeric ones.
                            Long tsLeft = parseTimestamp(lhs.getTimewstamp());
                            Long tsRight = parseTimestamp(rhs.getTimewstamp());
                            if (tsLeft == null || tsRight == null) {
                                // With left "abc" and right "5" the result is 1, placing the
                                // non-numeric entry later; two non-numeric entries compare as 0
                                // and, since Collections.sort is stable, keep their response
                                // order.
                                return tsLeft == null ? (tsRight == null ? 0 : 1) : -1;
                            }
                            // Larger timestamps come first: "200" against "100" yields -1, so 200
                            // is placed ahead.
                            if (tsLeft > tsRight) {
                                flag = -1;
                            }else if (tsLeft < tsRight) {
                                flag = 1;
                            }
                            return flag;
                        }
                    }) ;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int errorCode, String errorDescription) {
                    // The error code is turned into a readable message; the application context is
                    // used for the toast.
                    Toast.makeText(getApplicationContext(), Utility.getErrorCodeDescription(errorCode), Toast.LENGTH_LONG).show();
                }

            }, true);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns null instead of throwing for text that is not a decimal long, including an empty
     * string and null, both of which make Long.parseLong throw NumberFormatException.
     */
    private static Long parseTimestamp(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
