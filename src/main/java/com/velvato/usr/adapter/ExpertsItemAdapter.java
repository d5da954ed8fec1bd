/*
 * Binds a list of ExpertsItem records to list rows, filling name, grade, company, introduction,
 * two fees and a round avatar into views cached in a ViewHolder. Recycled rows get their holder
 * back from the view tag, so every field is set again on each getView call. Avatars come through
 * one shared AvatarLoader. Its callback checks the image view's tag so that a late result for a
 * recycled row is dropped. refresh only notifies observers, because the adapter keeps the caller's
 * list by reference.
 */
package com.velvato.usr.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.utils.CurrencyUtils;
import com.velvato.usr.R;
import com.velvato.usr.data.ExpertsItem;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;

import java.util.List;

public class ExpertsItemAdapter extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater mInflater;
	private List<ExpertsItem> mData;
	private AvatarLoader avatarLoader ;

	public ExpertsItemAdapter(Activity context, List<ExpertsItem> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
		avatarLoader = new AvatarLoader(8);
	}
	/**
	 * Redraws rows after the caller has changed the list passed to the constructor; the adapter
	 * holds no copy of it.
	 */
	public void refresh (){
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final String avatarUrl;
		final ViewHolder holder;
		final ExpertsItem expertsItem = mData.get(pos);
		
		// Only a fresh inflation does the findViewById lookups; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_search_experts_item,
					parent, false);
			holder = new ViewHolder();
			holder.tvExpertName = (TextView) convertView
					.findViewById(R.id.searchExpert_item_expert_name);
			holder.tvExpertGrade = (TextView) convertView
					.findViewById(R.id.searchExpert_item_expert_grade);
			holder.tvExpertComplay = (TextView) convertView
					.findViewById(R.id.searchExpert_item_expert_company);
			holder.tvExpertIntroduction = (TextView) convertView
					.findViewById(R.id.searchExpert_item_expert_introduction);
			holder.ivExpertsPortrait = (CircleImageView) convertView
					.findViewById(R.id.search_experts_imageView);
			holder.tvPhoneFee = (TextView) convertView
					.findViewById(R.id.searchExpert_item_tel_consult);
			holder.tvTextFee = (TextView) convertView
					.findViewById(R.id.searchExpert_item_img_text_consult);
			holder.llPhoneFee = (LinearLayout) convertView
					.findViewById(R.id.searchExpert_item_tel_consult_ll);
			holder.llTextFee = (LinearLayout) convertView
					.findViewById(R.id.searchExpert_item_img_text_consult_ll);
			holder.line = convertView.findViewById(R.id.searchExpert_item_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvExpertName.setText(expertsItem.getName());
		holder.tvExpertGrade.setText(expertsItem.getGrade());
		// An empty company string is replaced by a fixed placeholder text. getCompany must not
		// return null, since equals is called on its result.
		if(!expertsItem.getCompany().equals("")){
			holder.tvExpertComplay.setText(expertsItem.getCompany());
		}else{
			holder.tvExpertComplay.setText("单位：抱歉，专家未填写！");
		}
		if(!expertsItem.getIndtroduction().equals("")){
			holder.tvExpertIntroduction.setText(expertsItem.getIndtroduction());
		}
		else{
			holder.tvExpertIntroduction.setText("简介：抱歉，专家未填写！");
		}

		// A negative fee marks that consultation type as not offered, so its block is hidden;
		// otherwise the block is shown with the fee formatted as currency. For example, a text fee
		// of -1 hides the text block, while a phone fee of 0 still shows the phone block.
		final float textFee = expertsItem.getText_fee();
		final float telFee = expertsItem.getPhone_fee();

		if (expertsItem.getText_fee() < 0) {
			holder.llTextFee.setVisibility(View.GONE);
		} else {
			holder.llTextFee.setVisibility(View.VISIBLE);
			String str = CurrencyUtils.formatCurrency(mContext,
					expertsItem.getText_fee());
			holder.tvTextFee.setText(str);
		}
		if (expertsItem.getPhone_fee() < 0) {
			holder.llPhoneFee.setVisibility(View.GONE);
		} else {
			holder.llPhoneFee.setVisibility(View.VISIBLE);
			String str = CurrencyUtils.formatCurrency(mContext,
					expertsItem.getPhone_fee());
			holder.tvPhoneFee.setText(str);
		}
		// The divider is hidden only when both fees are negative, that is, when neither fee block
		// is visible.
		if (telFee < 0 && textFee < 0) {
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}

		//头像
		try {
			avatarUrl = Utility.getAvatarUrl("e", expertsItem.getUid());
			Log.v("avatarUrl", avatarUrl);
			// The default head image is set only when the avatar is not cached locally, so a
			// recycled row does not keep showing the previous expert's picture while this one
			// loads.
			if (!avatarLoader.isLocalCached(mContext, avatarUrl, 0)) {
				holder.ivExpertsPortrait.setImageResource(R.drawable.icon_headimage);
			}
		
			// The tag records which URL this row wants now, and the callback compares against it
			// before drawing.
			holder.ivExpertsPortrait.setTag(avatarUrl);
			avatarLoader.loadAvatar(mContext, avatarUrl, new IBitmapCallback() {

				@Override
				public void OnSuccess(final String objectKey, final Bitmap bmp) {
					// A null key sets the bitmap at once on the calling thread. Otherwise the
					// bitmap is posted to the UI thread, and only if the view is still tagged with
					// this row's URL, so a result that arrives after the row was recycled is
					// ignored.
					if (objectKey == null)
					{
						holder.ivExpertsPortrait.setImageBitmap(bmp);
				
					}
					else if (((String) holder.ivExpertsPortrait.getTag()).equals(
							avatarUrl)) {
						mContext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								holder.ivExpertsPortrait.setImageBitmap(bmp);
							}
						});
					}
				}

				@Override
				public void OnFailure(String objectKey) {
					Log.v("fail"," yes");
				}

			});
		} catch (OSSException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	static class ViewHolder {
		public TextView tvTextFee;
		public TextView tvExpertName;
		public TextView tvExpertGrade;
		public TextView tvExpertComplay;
		public TextView tvExpertIntroduction;
		public TextView tvPhoneFee;
		public CircleImageView ivExpertsPortrait;
		public LinearLayout llPhoneFee;
		public LinearLayout llTextFee;
		public View line;
	}
}
