/*
 * Confirms a purchase made with a promotion code. It reads the name, code, duration in months,
 * price and included services from the launching intent and lets the user tick which included
 * services to buy. Each row tap flips that item's checked flag, recomputes the total from the
 * discount prices of the checked items, and toggles the pay button. Pay builds a PaymentParameter
 * from the current fields and the checked items. A positive price goes to the payment chooser;
 * otherwise the order is paid through PaymentHelper with pay mode 0, and on success the user is
 * flagged as having the private lawyer service and the success screen opens.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.PaymentParameter;
import com.velvato.common.data.ServicePackage;
import com.velvato.common.pay.PayResultCallback;
import com.velvato.common.pay.PaymentHelper;
import com.velvato.common.utils.Arith;
import com.velvato.usr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 找律师 -- 购买私人律师服务 -- 律师服务套餐(有优惠码)
 */
public class LawServicePackageCouponCodeActivity extends GStoneBaseActivity {

    private ListView lv;
    private TextView tvServiceName;
    private TextView tvTime;
    private TextView tvCouponCode;
    private TextView tvCouponCode2;
    private TextView tvPrice;
    private TextView tvPay;
    private TextView tvRender; // 包含服务字样
    private TextView tvRenderContent; // 有些服务可能已存在
    private CouponCodeAdapter adapter;
    /**
     * Months read from the "time" extra, defaulting to 0. It is used for the display, for
     * extending due dates in getRenderStr, and as the order duration.
     */
    private int time;
    /**
     * Starts as the intent's price and is replaced by the adapter total after the first row tap.
     * Until then, pay uses the intent price whatever the checked flags are.
     */
    private float price;
    private String serviceName;
    private String promotionCode; // 优惠码
    /**
     * Replaced in initData by the intent's list. The adapter holds that same instance, so the
     * flags toggled in the list are the ones creatParam reads.
     */
    private ArrayList<ServicePackage> includServiceList = new ArrayList<ServicePackage>();

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_service_package_has_coupon_code, null);
    }

    @Override
    protected void initView() {
        setLeftDrawable(R.drawable.back);
        setTitle("私人律师服务");
        tvServiceName = (TextView) findViewById(R.id.service_package_with_coupon_code_name_tv);
        tvTime = (TextView) findViewById(R.id.service_package_with_coupon_code_time_tv);
        tvCouponCode = (TextView) findViewById(R.id.service_package_with_coupon_code_tv);
        tvCouponCode2 = (TextView) findViewById(R.id.service_package_with_coupon_code_2_tv);
        tvPrice = (TextView) findViewById(R.id.service_package_with_coupon_code_privce_tv);
        tvPay = (TextView) findViewById(R.id.service_package_with_coupon_code_buy_tv);
        tvRender = (TextView) findViewById(R.id.service_package_with_coupon_code_include_render_title_tv);
        tvRenderContent = (TextView) findViewById(R.id.service_package_with_coupon_code_include_render_tv);
        lv = (ListView) findViewById(R.id.service_package_with_coupon_code_include_lv);
        tvPay.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        serviceName = intent.getStringExtra("inviteTitle");
        promotionCode = intent.getStringExtra("promotionCode");
        time = intent.getIntExtra("time", 0);
        price = intent.getFloatExtra("price", 0);
        tvServiceName.setText(serviceName);
        // The "includeService" extra must be present: getParcelableArrayListExtra returns null
        // without it, and getRenderStr would then throw when iterating.
        includServiceList = intent.getParcelableArrayListExtra("includeService");
        tvTime.setText(time + "个月");
        // Float concatenation shows one decimal at least, for example 100f as "￥100.0元" and 99.5f
        // as "￥99.5元".
        tvPrice.setText("￥" + price + "元");
        tvCouponCode.setText("优惠码：" + promotionCode);
        tvCouponCode2.setText(promotionCode);
        // Must run after time is read, because every due date shown is extended by time months.
        getRenderStr(includServiceList);
        adapter = new CouponCodeAdapter(this, includServiceList);
        lv.setAdapter(adapter);

        // 单项点击事件,判断总价和按钮状态
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header, so position maps straight to the adapter item. The flag
                // is flipped on the model object, not on the CheckBox.
                boolean isChecked = ((ServicePackage) parent.getItemAtPosition(position)).isChecked();
                ((ServicePackage) parent.getItemAtPosition(position)).setChecked(!isChecked);
                // Redraws the rows so each CheckBox reflects its model flag through getView.
                adapter.notifyDataSetChanged();
                // Example: with items discounted at 30 and 20 and both checked, the total is 50.
                // Unticking the first gives 20; unticking the second gives 0, and the branch below
                // disables pay.
                price = adapter.getTotalPrice();
                tvPrice.setText("￥" + price + "元");

                if (adapter.hasOneChecked()) {
                    tvPay.setClickable(true);
                    // The selected state is set as the inverse of clickable, so selected marks the
                    // state with no item checked.
                    tvPay.setSelected(false);
                } else {
                    tvPay.setClickable(false);
                    tvPay.setSelected(true);
                }
            }
        });

    }

    /**
     * 获取到期时间描述字符串
     */
    @SuppressLint("SimpleDateFormat")
    private void getRenderStr(ArrayList<ServicePackage> includServiceList) {
        StringBuilder builder = new StringBuilder();
        for (ServicePackage servicePackage : includServiceList) {
            // Only packages with a positive due date, in epoch milliseconds, are listed.
            // Calendar.add clamps the day of the month, so 31 January plus 1 month becomes the
            // last day of February.
            if (servicePackage.getDueDate() > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(servicePackage.getDueDate());
                calendar.add(Calendar.MONTH, time);
                // SimpleDateFormat treats only ASCII letters as pattern letters, so the Chinese
                // characters print literally.
                String timeStr = new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime());// 最后的结束时间
                builder.append(servicePackage.getServiceName() + "服务尚在有效期，购买后将自动延长有效期至" + timeStr + "\n");
            }
        }
        // An empty builder means no included service is still active. INVISIBLE hides the title
        // but keeps its space, and the content text is left as the layout set it.
        if (!TextUtils.isEmpty(builder.toString())) {
            tvRender.setVisibility(View.VISIBLE);
            tvRenderContent.setText(builder.toString());
            tvRenderContent.setTextColor(getResources().getColor(R.color.red_text));
        } else {
            tvRender.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onLeftCLick() {
        super.onLeftCLick();
        finish();
    }

    class CouponCodeAdapter extends BaseAdapter {

        private ArrayList<ServicePackage> data = new ArrayList<ServicePackage>();
        private Context context;

        public CouponCodeAdapter(Context context, ArrayList<ServicePackage> data) {
            this.context = context;
            this.data = data;
        }

        /**
         * 判断是否有选中项
         * 
         */
        public boolean hasOneChecked() {
            // Scans the whole list and returns true if any item is checked. An empty list gives
            // false.
            boolean i = false;
            for (ServicePackage s : data) {
                if (s.isChecked())
                    i = true;
            }
            return i;
        }

        /**
         * 获取总价格
         */
        public float getTotalPrice() {
            // Sums the discount prices of the checked items through Arith.add and casts the result
            // back to float. It returns 0 when nothing is checked.
            float price = 0;
            for (ServicePackage s : data) {
                if (s.isChecked())
                    price = (float) Arith.add(price, s.getDiscountPrice());
            }
            return price;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.coupon_code_include_service_item, parent,
                        false);
                holder.ivIcon = (SimpleDraweeView) convertView.findViewById(R.id.coupon_code_incude_service_icon_iv);
                holder.tvServiceName = (TextView) convertView.findViewById(R.id.coupon_code_incude_service_name_tv);
                holder.tvOrginalPrice = (TextView) convertView.findViewById(R.id.coupon_code_incude_service_privce_tv);
                holder.tvDiscountPrice = (TextView) convertView
                        .findViewById(R.id.coupon_code_incude_service_discount_privce_tv);
                holder.rb = (CheckBox) convertView.findViewById(R.id.coupon_code_incude_service_rb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ServicePackage service = data.get(position);

            holder.tvServiceName.setText(service.getServiceName());
            // The cast truncates, so an original price of 199.9 shows as "(原价199元)". setFlags
            // replaces every paint flag with strike-through and anti-alias.
            holder.tvOrginalPrice.setText("(原价" + (int) service.getPrice() + "元)");
            holder.tvOrginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.ivIcon.setImageURI(service.getIconUri());
            holder.tvDiscountPrice.setText("￥" + service.getDiscountPrice() + "元"); // 折后价
            // The check state always comes from the model, so recycled rows do not keep another
            // item's tick. Taps on the row, not on the box, change the flag.
            holder.rb.setChecked(service.isChecked());

            return convertView;
        }

    }

    class ViewHolder {
        private SimpleDraweeView ivIcon;
        private TextView tvServiceName;
        private TextView tvOrginalPrice;
        private TextView tvDiscountPrice;
        private CheckBox rb;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        case R.id.service_package_with_coupon_code_buy_tv:
            // Zero or a negative total takes the free path, which sets pay mode 0 and pays
            // directly instead of opening the chooser.
            if (price > 0) {
                gotoServicePaymentActivity(creatParam());
            } else {
                PaymentParameter parameter = creatParam();
                parameter.setPayMod(0);
                payFree(parameter);
            }
            break;

        default:
            break;
        }

    }

    /** 免费服务购买 */
    private void payFree(final PaymentParameter parameter) {
        // Only success is acted on. When a pay password is needed or payment fails, nothing
        // happens and the user stays on this screen.
        PaymentHelper.getInstance().pay(this, parameter, new PayResultCallback() {
            @Override
            public void onSuccess(String string) {
                // 已加入私人律师服务
                AppContext.getCurrentUser().setHavePrivateLawyerService(true);
                Intent intent = new Intent(LawServicePackageCouponCodeActivity.this, PaymentSuccessActivity.class);
                intent.putExtra("paymentParameter", parameter);
                startActivity(intent);
            }

            @Override
            public void onNeedSetPayPassword() {
            }

            @Override
            public void onFailure(int resultCode) {
            }
        });
    }

    /**
     * 产生订单参数
     */
    private PaymentParameter creatParam() {
        PaymentParameter pp = new PaymentParameter();
        pp.setTradeType(26); // 交易类型 购买律师套餐 26
        pp.setDestinationType(0); // 目的交易款的类型
        pp.setDuration(time); // int duration, 购买律师服务时间
        // Fee is whatever price holds at tap time: the intent price, or the adapter total after
        // any toggle.
        pp.setFee(price); // float fee, 对律师服务的费用(折后价)
        pp.setServiceName(serviceName); // String serviceName,服务名称
        pp.setDescription(serviceName); // String description 描述
        pp.setDiscountCode(promotionCode);
        // Collects the type of each checked item in list order. With none checked, the array is
        // empty.
        ArrayList<Integer> tep = new ArrayList<Integer>();
        for (int j = 0; j < includServiceList.size(); j++) {
            if (includServiceList.get(j).isChecked())
                tep.add(includServiceList.get(j).getType());
        }
        // Copies the boxed list into the primitive int array that setIncudeServiceArr takes.
        int[] incudeServiceArr = new int[tep.size()];
        for (int j = 0; j < tep.size(); j++)
            incudeServiceArr[j] = tep.get(j);
        pp.setIncudeServiceArr(incudeServiceArr);
        return pp;
    }

    /**
     * 带着参数去支付选择界面
     */
    private void gotoServicePaymentActivity(PaymentParameter parameter) {
        Intent intent = new Intent(this, ServicePaymentActivity.class);
        // PaymentSuccessActivity is given the same "paymentParameter" key in payFree.
        intent.putExtra("paymentParameter", parameter);
        startActivity(intent);

    }

}
