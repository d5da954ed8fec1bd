/*
 * Binds a list of Bidder entries to ranking rows, each showing a tender count and a shortened
 * company name, with a numbered star icon on the first ten rows. getView builds or reuses a row,
 * stores the row position in the name view's tag, and registers the adapter itself as that view's
 * click listener. onClick reads that tag back to find the Bidder and passes its company name to
 * BaiduUtil.toBaiduWeb. The bidders list is kept by reference, so the row count and row content
 * follow whatever list the caller passed in.
 */
package com.velvato.usr.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvato.common.utils.BaiduUtil;
import com.velvato.common.utils.StringUtil;
import com.velvato.usr.R;
import com.velvato.usr.data.Bidder;

import java.util.List;

/**
 * 名	　称：小区排名ListView适配器
 */
public class PrefectureRankingAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * Caches the two text views of an inflated row so that reused rows skip findViewById.
	 */
	public class ViewHolder{
		TextView mTvNum;
		TextView mTvName;
	}
	
	/**
	 * Backing data; getCount reads its size directly, so it must be non-null by the time the list
	 * view asks for a count.
	 */
	private List<Bidder> bidders;
	private Context context;
	
	public PrefectureRankingAdapter(Context context, List<Bidder> bidders) {
		this.context = context;
		this.bidders = bidders;
	}

	@Override
	public int getCount() {
		return bidders.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the Integer set in getView for the row currently bound, so a recycled view
		// resolves to its latest position, not the one it was first inflated for.
		int position = (Integer) v.getTag();
		Bidder bidder = bidders.get(position);
		// The full company name is sent, not the text that StringUtil.subStringForNum produces for
		// display.
		BaiduUtil.toBaiduWeb(context, bidder.getCompanyName().toString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated, and its holder stored in the view tag, only the first time; the
		// click listener is attached once here and stays with the view through reuse.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.layout_prefecture_ranking, null);
			vh.mTvNum = (TextView)convertView.findViewById(R.id.bt_prefecture_ranking_item);
			vh.mTvName = (TextView)convertView.findViewById(R.id.tv_prefecture_ranking_item);
			vh.mTvName.setOnClickListener(this);
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The position tag is refreshed on every bind, new or reused, because onClick depends on
		// it to pick the right Bidder.
		vh.mTvName.setTag(position);
		if (bidders != null && bidders.size() > 0) {
			Bidder bidder = bidders.get(position);
			// The count is joined into the label text, e.g. a tender count of 3 gives 中标3个.
			vh.mTvNum.setText("中标" + bidder.getTenderNum()+"个");
			vh.mTvName.setText(StringUtil.subStringForNum(bidder.getCompanyName(), 12));
			// Rows 0 through 9 each get their own numbered star drawable, placed left of the name.
			// setBounds is needed because setCompoundDrawables, unlike its WithIntrinsicBounds
			// variant, uses the bounds already set on the drawable. No case covers position 10 or
			// later.
			switch (position) {
			case 0:
				Drawable drawable1 = context.getResources().getDrawable(R.drawable.icon_tendering_star1);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable1, null, null, null);
				break;
			case 1:
				Drawable drawable2 = context.getResources().getDrawable(R.drawable.icon_tendering_star2);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable2, null, null, null);
				break;
			case 2:
				Drawable drawable3 = context.getResources().getDrawable(R.drawable.icon_tendering_star3);
				drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable3, null, null, null);
				break;
			case 3:
				Drawable drawable4 = context.getResources().getDrawable(R.drawable.icon_tendering_star4);
				drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable4, null, null, null);
				break;
			case 4:
				Drawable drawable5 = context.getResources().getDrawable(R.drawable.icon_tendering_star5);
				drawable5.setBounds(0, 0, drawable5.getMinimumWidth(), drawable5.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable5, null, null, null);
				break;
			case 5:
				Drawable drawable6 = context.getResources().getDrawable(R.drawable.icon_tendering_star6);
				drawable6.setBounds(0, 0, drawable6.getMinimumWidth(), drawable6.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable6, null, null, null);
				break;
			case 6:
				Drawable drawable7 = context.getResources().getDrawable(R.drawable.icon_tendering_star7);
				drawable7.setBounds(0, 0, drawable7.getMinimumWidth(), drawable7.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable7, null, null, null);
				break;
			case 7:
				Drawable drawable8 = context.getResources().getDrawable(R.drawable.icon_tendering_star8);
				drawable8.setBounds(0, 0, drawable8.getMinimumWidth(), drawable8.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable8, null, null, null);
				break;
			case 8:
				Drawable drawable9 = context.getResources().getDrawable(R.drawable.icon_tendering_star9);
				drawable9.setBounds(0, 0, drawable9.getMinimumWidth(), drawable9.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable9, null, null, null);
				break;
			case 9:
				Drawable drawable10 = context.getResources().getDrawable(R.drawable.icon_tendering_star10);
				drawable10.setBounds(0, 0, drawable10.getMinimumWidth(), drawable10.getMinimumHeight());
				vh.mTvName.setCompoundDrawables(drawable10, null, null, null);
				break;
			}
		}
		return convertView;
	}

}
