/*
 * Shows the user's service packages in a pinned-section list, grouped into an in-service block
 * (status 0) and an expired block (any other status). initData starts two GET requests. The first
 * rebuilds serviceList with header rows and content rows. The second fills spMap with catalog
 * packages keyed by type. The adapter holds serviceList by reference, so the first callback edits
 * that same list and then notifies the adapter. Tapping a content row opens the log screen for
 * that package, and each row's buy label opens the detail screen for the spMap entry whose type
 * matches the row.
 */
package com.velvato.usr.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.data.ServicePackage;
import com.velvato.common.data.ServicePackageDetails;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.widget.PinnedSectionListView;
import com.velvato.usr.R;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的服务状态
 *
 */
public class MyServiceStatusActivity extends GStoneBaseActivity {

    private PinnedSectionListView pListView;
    private TextView tvGoPickService;

    /**
     * Shared with the adapter: the status callback clears and refills this instance instead of
     * replacing it, so the adapter sees the new rows.
     */
    private ArrayList<ListItem> serviceList;
    private ServiceStatusAdapter adapter;

    /**
     * Hint text shown only when the status response has no usable entries.
     */
    private TextView tvRender;

    /**
     * Catalog packages keyed by package type, filled by handleData; a later entry with the same
     * type replaces an earlier one.
     */
    private HashMap<Integer, ServicePackage> spMap = new HashMap<Integer, ServicePackage>();


    /**
     * One list row: isSection holds ServiceStatusAdapter.SECTION (1) for a header or ITEM (0) for
     * a content row and is also returned as the view type; sectionTitle is set only on headers, sp
     * only on content rows.
     */
    public class ListItem {
        private ServicePackage sp;
        private int isSection;
        private String sectionTitle;
    }


    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(
                R.layout.activity_my_service_status, null);
    }

    @Override
    protected void initView() {
        setTitle("我的服务状态");
        setLeftDrawable(R.drawable.back);

        pListView = (PinnedSectionListView) findViewById(R.id.my_service_status_list);
        tvGoPickService = (TextView) findViewById(R.id.my_service_status_pick_service_tv);
        // setFlags replaces the whole flag set, so the label ends up with exactly underline plus
        // anti-aliasing.
        tvGoPickService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvRender = (TextView) findViewById(R.id.my_service_status_not_buy_render_tv);

        // The activity is the listener, so taps arrive in onClick below, which dispatches on the
        // view id.
        tvGoPickService.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Created before both requests and before the adapter, so the callback and the adapter
        // work on the same list object.
        serviceList = new ArrayList<MyServiceStatusActivity.ListItem>();
        getServiceStatusData();
        getServicePackageData();
        adapter = new ServiceStatusAdapter(MyServiceStatusActivity.this,
                serviceList);
        pListView.setAdapter(adapter);

        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ListItem item = (ListItem) parent.getItemAtPosition(position);
                // Header rows (isSection 1) ignore taps; only content rows open the log screen.
                if (item.isSection == 0) {
                    gotoServiceStatusLogActivity(item);
                }
            }
        });
    }

    private void gotoServiceStatusLogActivity(ListItem item) {
        Intent intent = new Intent(this, MyServiceStatusLogActivity.class);
        // MyServiceStatusLogActivity reads this extra back with getParcelableExtra under the same
        // key.
        intent.putExtra("servicePackage", item.sp);
        startActivity(intent);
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
            case R.id.my_service_status_pick_service_tv:
                gotoLawServicePackageActivity();
                break;
            default:
                break;

        }
    }

    private void gotoLawServicePackageActivity() {
        Intent intent = new Intent(this, LawServicePackageActivity.class);
        startActivity(intent);
    }

    /**
     * Groups entries by the "sta" value: an entry with status 0 goes to tep1, any other goes to
     * tep2. For statuses 0, 2, 0 on A, B, C the list becomes [in-service header, A, C, expired
     * header, B]. A block and its header are added only when that block has at least one entry.
     */
    private void getServiceStatusData() {
        String url = Config.getLegalServiceListUrl();
        try {
            GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    JSONArray ja = json.optJSONArray("sl");
                    // A missing or empty array leaves serviceList as it was and shows the hint
                    // text instead.
                    if (ja != null && ja.length() > 0) {
                        // Cleared before the rebuild so that a repeated success does not add the
                        // rows twice.
                        serviceList.clear();
                        ArrayList<ListItem> tep1 = new ArrayList<MyServiceStatusActivity.ListItem>();
                        ArrayList<ListItem> tep2 = new ArrayList<MyServiceStatusActivity.ListItem>();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.optJSONObject(i);
                            int status = jo.optInt("sta");
                            ServicePackage sp = new ServicePackage();
                            sp.setIconUrl(jo.optString("lo"));
                            sp.setServiceName(jo.optString("sn"));
                            sp.setStartDate(jo.optLong("sd"));
                            sp.setDueDate(jo.optLong("ed"));
                            sp.setType(jo.optInt("st"));
                            sp.setStatus(status);

                            ListItem item = new ListItem();
                            item.sp = sp;
                            item.isSection = ServiceStatusAdapter.ITEM;
                            if (status == 0) {
                                tep1.add(item);
                            } else {
                                tep2.add(item);
                            }
                        }

                        if (tep1.size() > 0) {
                            ListItem sectionItem = new ListItem();
                            sectionItem.isSection = ServiceStatusAdapter.SECTION;
                            sectionItem.sectionTitle = "服务中";
                            // The list was just cleared, so inserting at 0 puts the in-service
                            // header first, ahead of its rows.
                            serviceList.add(0, sectionItem);

                            serviceList.addAll(tep1);
                        }

                        if (tep2.size() > 0) {
                            ListItem si = new ListItem();
                            si.isSection = ServiceStatusAdapter.SECTION;
                            si.sectionTitle = "已过期";
                            // The expired header is put at the front of tep2, so it lands just
                            // before the expired rows when tep2 is appended.
                            tep2.add(0, si);
                            serviceList.addAll(tep2);
                        }

                        tvRender.setVisibility(View.GONE);
                        // Needed because serviceList was changed in place behind the adapter.
                        adapter.notifyDataSetChanged();
                    } else {
                        tvRender.setVisibility(View.VISIBLE);
                    }
                }

                // On failure nothing changes: the list keeps its rows and the hint text keeps its
                // visibility.
                @Override
                public void onFailure(int code, String description) {
                }
            }, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    private void gotoLawServicePackageDetailsActivity(ServicePackage servicePackage) {
        Intent intent = new Intent(this, LawServicePackageDetailActivity.class);
        intent.putExtra("servicePackage", servicePackage);
        startActivity(intent);
    }

    /**
     * Two row types: headers, which the PinnedSectionListView pins, and content rows bound through
     * a ViewHolder.
     */
    class ServiceStatusAdapter extends BaseAdapter implements
            PinnedSectionListView.PinnedSectionListAdapter {

        private ArrayList<ListItem> dataList;

        public ServiceStatusAdapter(Context context, ArrayList<ListItem> dataList) {
            super();
            this.context = context;
            this.dataList = dataList;
        }

        /**
         * Used directly as view types, so both values must stay within 0 to getViewTypeCount() -
         * 1.
         */
        private static final int SECTION = 1;
        private static final int ITEM = 0;
        private Context context;

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListItem item = dataList.get(position);
            if (item.isSection == SECTION) {
                // A header inflates a fresh view on every call and never reuses convertView. As a
                // result its text color always starts from the layout default.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.service_status_item_section, parent, false);
                TextView tvSection = (TextView) convertView
                        .findViewById(R.id.service_status_section_tv);
                tvSection.setText(item.sectionTitle);
                // trim() lets a title padded with spaces still match; only the expired header is
                // turned red.
                if (TextUtils.equals(item.sectionTitle.trim(), "已过期")) {
                    tvSection.setTextColor(context.getResources().getColor(
                            R.color.red_text));
                }
            } else {
                ViewHolder holder = null;
                // The view-type split means a recycled convertView here is always a content layout
                // that carries a ViewHolder tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.service_status_item_content, parent, false);
                    holder.sdvIcon = (SimpleDraweeView) convertView
                            .findViewById(R.id.service_status_item_icon);
                    holder.tvTitle = (TextView) convertView
                            .findViewById(R.id.service_status_item_content_name_tv);
                    holder.tvTime = (TextView) convertView
                            .findViewById(R.id.service_status_item_content_time_tv);
                    holder.tvBuy = (TextView) convertView
                            .findViewById(R.id.service_status_item_content_pay_tv);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.sdvIcon.setImageURI(item.sp.getIconUri());
                holder.tvTitle.setText(item.sp.getServiceName());
                String periodLabel="服务期间：";
                // The pattern gives the year, a zero-padded month and a zero-padded day, each
                // followed by its Chinese unit character.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
                // Start and due times are epoch milliseconds, joined as the period label, start
                // date, "至" (to), then the due date.
                holder.tvTime.setText(periodLabel+sdf.format(new Date(item.sp.getStartDate()))+"至"+sdf.format(new Date(item.sp.getDueDate())));
                // A new listener is set on each bind, so a recycled row opens the package for the
                // item it now shows, not the one it showed before.
                holder.tvBuy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Finds the catalog package by the row's type, which links the two
                        // responses.
                        gotoLawServicePackageDetailsActivity(spMap.get(item.sp.getType()));
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only headers pin to the top while scrolling.
            return viewType == SECTION;
        }

        @Override
        public int getItemViewType(int position) {
            // The isSection value (0 or 1) is the view type.
            return dataList.get(position).isSection;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }

    class ViewHolder {
        private SimpleDraweeView sdvIcon;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvBuy;
    }


    /**
     * Loads the catalog into spMap; on failure it shows a toast with the description ErrorCode
     * gives for the failure code.
     */
    private void getServicePackageData() {
        String url = Config.getLegalPackagesUrl();
        try {
            GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    handleData(json.optJSONArray("sl"), spMap);
                }

                @Override
                public void onFailure(int code, String description) {
                    Toast.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one ServicePackage per array entry, including its "dl" detail list, and stores it in
     * the map under its type. Each detail copies the parent's name and type, so a detail alone
     * still identifies its package. A null array means zero iterations.
     */
    private void handleData(JSONArray jArray, HashMap<Integer, ServicePackage> spMap) {
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jo = jArray.optJSONObject(i);
            ServicePackage sp = new ServicePackage();
            String serviceName = jo.optString("sn");
            int serviceType = jo.optInt("st");
            sp.setServiceName(serviceName);
            sp.setType(serviceType);
            // optDouble returns NaN for a missing key, so a missing price becomes a float NaN.
            sp.setPrice((float) jo.optDouble("sp"));
            sp.setDescription(jo.optString("sd"));
            sp.setIconUrl(jo.optString("lo"));

            JSONArray jsonArray = jo.optJSONArray("dl");
            ArrayList<ServicePackageDetails> children = new ArrayList<ServicePackageDetails>();
            // A missing "dl" array gives the package an empty children list, not null.
            for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                JSONObject object = jsonArray.optJSONObject(j);
                ServicePackageDetails detail = new ServicePackageDetails();
                detail.setLimit(object.optInt("tl"));
                detail.setPrice((float) object.optDouble("p"));
                detail.setServicePackageName(serviceName);
                detail.setServiceType(serviceType);
                children.add(detail);
            }

            sp.setChildren(children);
            spMap.put(sp.getType(), sp);
        }

    }
}
