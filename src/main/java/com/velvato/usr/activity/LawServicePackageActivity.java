/*
 * Shows the list of legal service packages loaded from the server, with a header whose text holds
 * a tappable link and a footer that opens promotion code entry. initView builds the list with its
 * header and footer and wires the clicks. initData binds the adapter to dataList and starts the
 * GET request. On success, handleData parses the "sl" array into that same list and notifies the
 * adapter, so the activity and the adapter share one list. Tapping a row passes the chosen
 * ServicePackage, with its parsed children, to the detail screen.
 */
package com.velvato.usr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.velvato.usr.R;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 找律师 -- 购买私人律师服务 -- 律师服务套餐
 */
public class LawServicePackageActivity extends GStoneBaseActivity {

    private ListView lv;

    private ServicePackageAdapter adapter;

    /**
     * The same instance is handed to the adapter, and handleData only appends to it; nothing here
     * clears it, so each successful load adds rows after the existing ones.
     */
    private ArrayList<ServicePackage> dataList = new ArrayList<ServicePackage>();
    private TextView tvRender; // 头部说明文字(含链接)
    private TextView tvHasInviteCode; // 已持有邀请码(邀请码输入)

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_service_package, null);
    }

    @Override
    protected void initView() {
        setLeftDrawable(R.drawable.back);
        setTitle("法律套餐");
        lv = (ListView) findViewById(R.id.service_package_lv);
        View headerView = LayoutInflater.from(this).inflate(R.layout.service_package_header, null);
        View footerView = LayoutInflater.from(this).inflate(R.layout.service_package_footer, null);
        // Passing false for isSelectable keeps the header and footer from firing the item click
        // listener. The header still takes position 0 in the list's own numbering.
        lv.addHeaderView(headerView, null, false);
        lv.addFooterView(footerView, null, false);
        tvRender = (TextView) headerView.findViewById(R.id.service_package_render_tv);
        // The span offsets in getLinkedStr apply to this trimmed text, not to the raw layout text.
        tvRender.setText(getLinkedStr(tvRender.getText().toString().trim()));
        // Without LinkMovementMethod, the ClickableSpan draws but never receives taps.
        tvRender.setMovementMethod(LinkMovementMethod.getInstance());
        tvHasInviteCode = (TextView) footerView.findViewById(R.id.private_lawyer_service_have_invite_code_tv);
        tvHasInviteCode.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header row, so the item is read through the parent,
                // whose wrapping adapter subtracts the header. Calling adapter.getItem(position)
                // here would return the next package, or go out of range on the last row.
                ServicePackage servicePackage = (ServicePackage) parent.getItemAtPosition(position);
                gotoLawServicePackageDetailsActivity(servicePackage);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // lv must already be set by initView. The adapter keeps a reference to dataList rather
        // than a snapshot.
        adapter = new ServicePackageAdapter(this, dataList);
        lv.setAdapter(adapter);
        getServicePackageData();
    }

    /**
     * 转到套餐详情
     * 
     */
    private void gotoLawServicePackageDetailsActivity(ServicePackage servicePackage) {
        Intent intent = new Intent(this, LawServicePackageDetailActivity.class);
        // LawServicePackageDetailActivity reads this back with getParcelableExtra under the same
        // "servicePackage" key, so the two keys must match.
        intent.putExtra("servicePackage", servicePackage);
        startActivity(intent);
    }

    /** 将字符串中第13至17个字符加链接，点击后打开产品说明 */
    private SpannableStringBuilder getLinkedStr(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        // The span covers indices 13 to 16, because the end index 17 is exclusive. If the header
        // text is shorter than 17 characters, setSpan throws IndexOutOfBoundsException.
        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LawServicePackageActivity.this, ProductSpecification365Activity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super sets the default link style first, then the colour and underline are
                // overridden.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_text));
                ds.setUnderlineText(false);
            }
        }, 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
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
        case R.id.private_lawyer_service_have_invite_code_tv:
            Intent intent = new Intent(this, PromotionCodeInputActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * 获取“套餐列表”数据
     * 
     */
    private void getServicePackageData() {
        String url = Config.getLegalPackagesUrl();
        try {
            GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    // optJSONArray returns null when "sl" is missing or is not an array.
                    // handleData then adds nothing but still notifies the adapter.
                    JSONArray jArray = json.optJSONArray("sl"); // 套餐数组
                    handleData(jArray, dataList);
                }

                @Override
                public void onFailure(int code, String description) {
                    // On failure only a toast is shown. The list keeps whatever it already held,
                    // which is empty on the first load.
                    Toast.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(code),
                            Toast.LENGTH_SHORT).show();

                }

            }, true);
        } catch (MalformedURLException e) {
            // A malformed URL means no request is sent, and the list stays empty with no message
            // to the user.
            e.printStackTrace();
        }
    }

    /**
     * dataList 解析服务列表
     * 
     */
    private void handleData(JSONArray jArray, ArrayList<ServicePackage> dataList) {
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jo = jArray.optJSONObject(i);
            ServicePackage sp = new ServicePackage();
            String serviceName = jo.optString("sn");
            // The name and type are kept in locals so that each child detail can carry them to
            // payment without its parent package.
            int serviceType = jo.optInt("st");
            sp.setServiceName(serviceName);
            sp.setType(serviceType);
            // optDouble yields NaN when "sp" is missing, and the cast keeps NaN. The list rows
            // show the "pp" string instead, which defaults to "".
            sp.setPrice((float) jo.optDouble("sp"));
            sp.setPriceForShow(jo.optString("pp", ""));
            sp.setDescription(jo.optString("sd"));
            sp.setIconUrl(jo.optString("lo"));// 加载图片
            JSONArray jsonArray = jo.optJSONArray("dl"); // 子条目数组

            ArrayList<ServicePackageDetails> children = new ArrayList<ServicePackageDetails>();
            // A missing "dl" array leaves children as an empty list, never null, so the detail
            // screen's adapter always gets a list.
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
            dataList.add(sp);
        }
        // Runs once after the whole array is parsed, even when nothing was added.
        adapter.notifyDataSetChanged();
    }

    class ServicePackageAdapter extends BaseAdapter {
        private ArrayList<ServicePackage> data;
        private Context context;

        public ServicePackageAdapter(Context context, ArrayList<ServicePackage> data) {
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row and its holder only when there is no recycled view; otherwise the
            // cached lookups come from the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.service_package_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.service_package_list_item_icon);
                viewHolder.tvServiceName = (TextView) convertView
                        .findViewById(R.id.service_package_list_item_service_name_tv);
                viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.service_package_list_item_price_tv);
                viewHolder.tvDescription = (TextView) convertView
                        .findViewById(R.id.service_package_list_item_service_description_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ServicePackage sp = data.get(position);
            viewHolder.icon.setImageURI(sp.getIconUri());
            viewHolder.tvServiceName.setText(sp.getServiceName());
            viewHolder.tvPrice.setText(sp.getPriceForShow());
            // Both branches are needed because a recycled row may still be GONE from a previous
            // package. TextUtils.isEmpty treats null as empty.
            if (!TextUtils.isEmpty(sp.getDescription())) {
                viewHolder.tvDescription.setText(sp.getDescription());
                viewHolder.tvDescription.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvDescription.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Holds one row's child views so that getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder {
        private SimpleDraweeView icon;
        private TextView tvServiceName;
        private TextView tvPrice;
        private TextView tvDescription;
    }
}
