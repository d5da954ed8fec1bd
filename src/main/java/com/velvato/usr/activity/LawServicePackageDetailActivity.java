/*
 * Lists the duration and price options of a single package received through the "servicePackage"
 * parcelable extra; it makes no network call. Each row's buy button builds a PaymentParameter from
 * that option, adds the parent package's type and icon, and opens the payment screen.
 */
package com.velvato.usr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.data.ServicePackage;
import com.velvato.common.data.ServicePackageDetails;
import com.velvato.usr.R;

import java.util.ArrayList;

/**
 * 找律师 -- 购买私人律师服务 -- 律师服务套餐详情
 */
public class LawServicePackageDetailActivity extends GStoneBaseActivity {

    private ListView lv;

    private ServicePackageDetailAdapter adapter;
    private ServicePackage sp;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_service_package_details, null);
    }

    @Override
    protected void initView() {
        setLeftDrawable(R.drawable.back);
        lv = (ListView) findViewById(R.id.service_package_details_lv);
    }

    @Override
    protected void initData() {
        // The extra must be present and its children list non-null. LawServicePackageActivity
        // always sets children, though it may be empty.
        sp = getIntent().getParcelableExtra("servicePackage"); // 获取序列化序列对象 ：  sp
        // Each option comes from the package's children list as handed over by the list screen.
        adapter = new ServicePackageDetailAdapter(this, sp.getChildren());
        lv.setAdapter(adapter);
        setTitle(sp.getServiceName());
    }

    @Override
    protected void onLeftCLick() {
        super.onLeftCLick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    class ServicePackageDetailAdapter extends BaseAdapter {

        private ArrayList<ServicePackageDetails> data;
        private Context context;

        public ServicePackageDetailAdapter(Context context, ArrayList<ServicePackageDetails> data) {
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
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.service_package_detail_item, parent, false);
                // tvLimit and tvTime both show getLimit: one as the bare number, the other
                // followed by "个月".
                holder.tvLimit = (TextView) convertView.findViewById(R.id.service_package_detail_item_icon);
                holder.tvTime = (TextView) convertView.findViewById(R.id.service_package_detail_item_time);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.service_package_detail_item_price);
                holder.tvBuy = (TextView) convertView.findViewById(R.id.service_package_detail_item_buy_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ServicePackageDetails details = data.get(position);
            holder.tvLimit.setText(String.valueOf(details.getLimit()));
            holder.tvTime.setText(details.getLimit() + "个月");
            // The cast truncates, so 99.9 shows as "￥99", while the fee sent to payment keeps the
            // full float.
            holder.tvPrice.setText("￥" + String.valueOf((int) details.getPrice()));
            // The listener is set again on every call so that a recycled row buys the option now
            // at its position. details is final so the listener can capture it.
            holder.tvBuy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gotoServicePaymentActivity(details);
                }
            });

            return convertView;
        }

    }

    class ViewHolder {
        private TextView tvLimit;
        private TextView tvTime;
        private TextView tvPrice;
        private TextView tvBuy;
    }

    /**
     * 跳转到支付
     * 
     */
    private void gotoServicePaymentActivity(ServicePackageDetails details) {
        Intent intent = new Intent(this, ServicePaymentActivity.class);
        PaymentParameter pp = new PaymentParameter();
        pp.setTradeType(26); // 交易类型 购买律师套餐 26
        pp.setDestinationType(0); // 目的交易款的类型
        pp.setFee(details.getPrice()); // float fee, 对律师服务的费用(折后价)
        pp.setDuration(details.getLimit()); // int duration, 购买律师服务时间
        pp.setServiceName(details.getServicePackageName()); // String serviceName,服务名称
        pp.setDescription(details.getServicePackageName()); // String description 描述
        // The type comes from the parent package and is sent both as serviceType and as the single
        // element of the include array.
        pp.setServiceType(sp.getType());
        int[] incudeServiceArr = { sp.getType() };
        pp.setIncudeServiceArr(incudeServiceArr);
        intent.putExtra("paymentParameter", pp);
        // The icon URI travels as a separate extra because the PaymentParameter built here carries
        // none.
        intent.putExtra("serviceIconUri", sp.getIconUri());
        startActivity(intent);
    }
}
