/*
 * Fills year card rows: name, price, recommendation, discount title and note come from each
 * YearCardBean. The card id then picks a styled background and replaces some of those texts with
 * fixed ones. createConvertView stores a ViewHolder in the view tag, and freshConvertView reads it
 * back. freshConvertView therefore works only on views made by createConvertView.
 */
package com.velvato.usr.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvato.common.base.BaseListAdapter;
import com.velvato.usr.R;
import com.velvato.usr.data.YearCardBean;

/**
 * 年卡列表
 */
public class YearCardListAdapter extends BaseListAdapter<YearCardBean> {

    private Activity ctx;

    protected String TAG = "YearCardListAdapter";

    public YearCardListAdapter(Context ctx) {
        super(ctx);
        // The context must be an Activity for this cast; it is used for inflating rows and reading
        // resource colours.
        this.ctx = (Activity) ctx;
    }


    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View convertView = View.inflate(ctx, R.layout.item_year_card_list, null);
        holder.itemRl = (LinearLayout) convertView.findViewById(R.id.item_year_card_parent_ll);
        holder.nameTv = (TextView) convertView.findViewById(R.id.item_year_card_name_tv);
        holder.priceTv = (TextView) convertView.findViewById(R.id.item_year_card_price_tv);
        holder.priceYearTv = (TextView) convertView.findViewById(R.id.item_year_card_year_tv);
        holder.recommendTv = (TextView) convertView.findViewById(R.id.item_year_card_recommend_tv);
        holder.discountTv = (TextView) convertView.findViewById(R.id.item_year_card_discount_tv);
        holder.noteTv = (TextView) convertView.findViewById(R.id.item_year_card_note_tv);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        YearCardBean yearCardBean = getItem(position);
        // Hidden by default so only card 0 shows the one-year term label, even when this view last
        // showed card 0.
        holder.priceYearTv.setVisibility(View.GONE);
        holder.nameTv.setText(yearCardBean.getName());
        holder.priceTv.setText("￥" + yearCardBean.getPrice());
        holder.recommendTv.setText(yearCardBean.getRecommend());
        holder.discountTv.setText(yearCardBean.getDiscount());
        holder.noteTv.setText(yearCardBean.getNote());
        // Ids 0, 1 and 2 each get their own background and fixed texts; other ids show only the
        // bean's own texts.
        int cardId = yearCardBean.getCardId();
        if (cardId == 0) {
            holder.itemRl.setBackgroundResource(R.drawable.item_year_card_green_stone);
            holder.priceYearTv.setVisibility(View.VISIBLE);
            // Writes the recommendation back into the bean, so later reads of getRecommend on this
            // item return the fixed text instead of the loaded value.
            yearCardBean.setRecommend("一站无忧基础服务");
            holder.recommendTv.setText(yearCardBean.getRecommend());
            holder.noteTv.setText("期限内法律财税不限次图文、电话咨询，常规合同、文件模板及顾问服务");
            holder.priceTv.setText("￥" + yearCardBean.getPrice());
        } else if (cardId == 1) {
            holder.itemRl.setBackgroundResource(R.drawable.item_year_card_green_gold);
            holder.noteTv.setText("绿石卡服务内容+个案9折+共用人，余额抵扣无期限");
            yearCardBean.setRecommend("个案 9折");
            // Cards 1 and 2 show a fixed price string and ignore the bean's price.
            holder.priceTv.setText("￥50,000");
            // In "个案 9折" index 2 is the space, so the span from 3 to 5 covers the digit and 折,
            // colouring them with year_card_discount and drawing them 1.5 times the normal size.
            Spannable wordtoSpan = new SpannableString("个案 9折");
            wordtoSpan.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.year_card_discount)),
                    3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new RelativeSizeSpan(1.5f),
                    3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.recommendTv.setText(wordtoSpan);
        } else if (cardId == 2) {
            yearCardBean.setRecommend("个案 8折");
            holder.itemRl.setBackgroundResource(R.drawable.item_year_card_green_diamond);
            holder.noteTv.setText("绿石卡服务内容+个案8折+共用人，余额抵扣无期限");
            holder.priceTv.setText("￥30万");
            // Same layout as card 1 with the 8折 text; the span again starts just after the space
            // at index 2.
            Spannable wordtoSpan = new SpannableString("个案 8折");
            wordtoSpan.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.year_card_discount)),
                    3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new RelativeSizeSpan(1.5f),
                    3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.recommendTv.setText(wordtoSpan);
        }
    }

    static class ViewHolder {
        LinearLayout itemRl;//整条item
        TextView nameTv;//年卡名字
        TextView priceYearTv;//年费使用期限1年
        TextView recommendTv;//性价比推荐标签
        TextView priceTv;//年卡金额
        TextView discountTv;//折扣信息标题
        TextView noteTv;//折扣信息内容
    }
}
