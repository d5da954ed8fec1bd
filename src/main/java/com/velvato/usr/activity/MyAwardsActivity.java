/*
 * Lists an expert's awards, each with a title, a time, a description and a horizontal strip of
 * picture URLs, and opens a photo viewer on the tapped picture. onCreate reads the expert id from
 * the intent and starts getExpertData. Its success callback builds CustomSimpleAdapter from the
 * JSON and attaches it to the list. The adapter parses the h array once into AwardsData items, and
 * getView binds each row through a ViewHolder, rebuilding the picture strip each time a row is
 * shown.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.adapter.AwardsHorizontalScrollViewAdapter;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.MyAwardsHorizontalScrollView;
import com.velvato.usr.R;
import com.velvato.usr.data.AwardsData;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAwardsActivity extends Activity {
    private ListView myLst;
    private int expert_type;
    private int expert_id;
    private CustomSimpleAdapter adapter;
    private TextView tvNoAwardsData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myawards);
        initActionBar();
        // A missing extra gives -1; only expert_id is used in the request.
        this.expert_id = getIntent().getIntExtra("expert_id", -1);
        this.expert_type = getIntent().getIntExtra("exper_type", -1);
        // The callback writes to myLst and tvNoAwardsData, which are assigned only below, so it
        // depends on being delivered after onCreate returns.
        getExpertData();
        tvNoAwardsData = (TextView) findViewById(R.id.tv_NoAwardsData);
        myLst = (ListView) findViewById(R.id.my_lst);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // The custom layout replaces the home icon and the title; its back control just
            // finishes the activity.
            View actionBarLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);
            actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener
                    (
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            }
                    );
            ((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv)).setText("获奖信息");
        }
    }

    /**
     * Per-row cache of child views, stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView title; //荣誉title
        TextView time; //获奖时间
        TextView des; //荣誉说明
        /**
         * Replaced on every getView, so the strip always reflects the row currently bound.
         */
        private AwardsHorizontalScrollViewAdapter mAdapter;
        MyAwardsHorizontalScrollView horizontalScrollView;
    }

    public class CustomSimpleAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<AwardsData> items;

        /**
         * This constructor leaves items unset; the activity uses the JSON constructor instead.
         */
        public CustomSimpleAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        public CustomSimpleAdapter(Context context, JSONObject json) {
            this.items = loadJSONObject(json);
            layoutInflater = LayoutInflater.from(context);
        }

        public ArrayList<AwardsData> getAwardsData() {
            return items;
        }

        /**
         * Each entry of h needs the string keys ht, t and ho and an array hi of picture URLs. A
         * missing key throws, and the catch ends parsing but still returns the items built so far.
         * A malformed entry therefore drops itself and every entry after it.
         */
        private ArrayList<AwardsData> loadJSONObject(JSONObject json) {
            ArrayList<AwardsData> arr = new ArrayList<AwardsData>();
            try {
                JSONArray ja = json.getJSONArray("h");
                for (int i = 0; i < ja.length(); i++) {
                    // Inside the loop the array always has entries, so this hides the no-awards
                    // label.
                    if (ja.length() > 0) {
                        tvNoAwardsData.setVisibility(View.GONE);
                    } else {
                        tvNoAwardsData.setVisibility(View.VISIBLE);
                    }

                    JSONObject jo = ja.getJSONObject(i);

                    AwardsData item = new AwardsData();
                    item.setaTitle(jo.getString("ht"));
                    item.setaTime(jo.getString("t"));
                    item.setaDescription(jo.getString("ho"));

                    JSONArray hi = jo.getJSONArray("hi");
                    ArrayList<String> pics = new ArrayList<String>();
                    for (int j = 0; j < hi.length(); j++) {
                        pics.add(hi.getString(j));
                    }
                    item.setaUrl(pics);
                    arr.add(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return arr;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list order rather than the award
            // itself.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final AwardsData item = items.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                // Inflating with a null parent means the root's layout params from the XML are not
                // applied.
                convertView = layoutInflater.inflate(R.layout.items, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.des = (TextView) convertView.findViewById(R.id.tv_itemCount);
                holder.time = (TextView) convertView.findViewById(R.id.tv_HTime);
                holder.horizontalScrollView = (MyAwardsHorizontalScrollView) convertView.findViewById(R.id.id_horizontalSV);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(item.getaTitle());
            holder.des.setText(item.getaDescription());
            // A null or empty time shows blank text and is never passed to Util.ts2Date2.
            if (item.getaTime() != null && !item.getaTime().equals("")) {
                holder.time.setText(Util.ts2Date2(item.getaTime()));
            } else holder.time.setText("");

            holder.mAdapter = new AwardsHorizontalScrollViewAdapter(MyAwardsActivity.this, item.getaUrl());
            // initDatas is given the picture count; for example, three URLs produce three strip
            // entries.
            holder.horizontalScrollView.initDatas(holder.mAdapter, item.getaUrl().size());
            holder.horizontalScrollView.setOnItemClickListener(new MyAwardsHorizontalScrollView.OnItemClickListener() {
                @Override
                public void onClick(View view, int pos) {
                    // item is the final local for this bind, and the listener is replaced on every
                    // bind, so a recycled row opens the pictures of the award it currently shows.
                    goPhotoViewerActivity(pos, item);
                }
            });
            return convertView;
        }
    }

    private void goPhotoViewerActivity(int position, AwardsData item) {
        ArrayList<String> photos = item.getaUrl();

        Intent intent = new Intent(this, PhotoViewerActivity.class);
        intent.putExtra("pos", position);
        // ArrayList<String> is Serializable, so the whole URL list travels as an extra together
        // with the tapped index.
        intent.putExtra("photos", photos);
        startActivity(intent);
    }

    private void getExpertData() {
        // Only the expert id is sent, as the ei parameter.
        String url = "https://app.service.example/usr/ExpertInfo.do?v=1.0.3&ei=" + expert_id;
        GStoneHttpClient client = new GStoneHttpClient();
        // Turns on the client's authorization option for this request.
        client.setEnableAuthorization(true);
        try {
            client.get(this, url, new IJSONCallback() {

                @Override
                public void onFailure(int code, String description) {
                    Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(JSONObject json) {
                    System.out.println("json= " + json);
                    // Parsing runs inside the adapter constructor, which also hides the
                    // empty-state label when there are awards.
                    adapter = new CustomSimpleAdapter(MyAwardsActivity.this, json);
                    myLst.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }, true);
        } catch (MalformedURLException e) {
            // If the URL cannot be built, the exception is only printed and the list stays without
            // an adapter.
            e.printStackTrace();
        }
    }
}
