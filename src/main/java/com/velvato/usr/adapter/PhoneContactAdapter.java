/*
 * Feeds a pinned-section contact list in which each ContactInfo in datas is either a section
 * header (item type 1) or a contact row. Headers are drawn from their own layout, and contact rows
 * are bound through a ViewHolder. A contact row shows the name with a suffix chosen by type, an
 * optional phone line, and an avatar that starts as the default head and is swapped once
 * AvatarLoader returns a bitmap. The pending load's Future is kept in the image view's tag, so a
 * recycled row can cancel it before starting its next load. The context must be an Activity
 * because the avatar callback posts to its UI thread.
 */
package com.velvato.usr.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.widget.PinnedSectionListView;
import com.velvato.usr.R;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.widget.CircleImageView;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * @title PhoneContactAdapter (自定义的通讯录中联系人Adapter)
 */
public class PhoneContactAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
	/**
	 * Held by reference, not copied; every position lookup (count, item, view, view type) reads
	 * this list directly.
	 */
	ArrayList<ContactInfo> datas;
	private LayoutInflater inflater;
	private Context context;
	private AvatarLoader avatarLoader;
	
	public PhoneContactAdapter(Context context,
			ArrayList<ContactInfo> datas) {
		super();
		this.datas = datas;
		inflater =LayoutInflater.from(context);
		this.context = context;
		avatarLoader = new AvatarLoader();
	}
	
	public ContactInfo getCurrentItem(int position){
		return datas.get(position);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactInfo contactInfo = datas.get(position);
		ViewHolder holder=null;
		if (convertView==null)
		{
			convertView=this.inflater.inflate(R.layout.layout_phone_contact_item,parent, false);
			holder = new ViewHolder();
			holder.circleImageView = (CircleImageView) convertView.findViewById(R.id.contact_ci);
			holder.tvName = (TextView) convertView.findViewById(R.id.contact_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.contact_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Header rows always inflate a fresh section layout instead of reusing convertView. The
		// grey divider is hidden only above the header at position 0.
		if (contactInfo.getItemType() == 1){
			convertView = inflater.inflate(R.layout.layout_phone_contact_item_section, parent, false);
			TextView sectionTitle = (TextView) convertView.findViewById(R.id.contact_section_tv);
			sectionTitle.setText(contactInfo.getSectionTitle());
			View tvGray = convertView.findViewById(R.id.contact_section_v1);
			if (position == 0 ){
				tvGray.setVisibility(View.GONE);
			}else{
				tvGray.setVisibility(View.VISIBLE);
			}
			return convertView;
		}else{
			// Type 1 and type 2 each append their own title string to the name; any other type
			// shows the bare name.
			if (contactInfo.getType() == 1) {
				holder.tvName.setText(contactInfo.getName()+"律师");
			}else if(contactInfo.getType() == 2) {
				holder.tvName.setText(contactInfo.getName()+"会计师");
			}else{
				holder.tvName.setText(contactInfo.getName());
			}
			
			// A null number hides the phone line. The other branch sets VISIBLE again because a
			// recycled row may have been hidden earlier.
			if (contactInfo.getPhoneNumber() == null) {
				holder.tvPhone.setVisibility(View.GONE);
			}else{
				holder.tvPhone.setVisibility(View.VISIBLE);
				holder.tvPhone.setText("手机号： "+contactInfo.getPhoneNumber());
			}
			final ViewHolder viewHolder = holder;
			try {
				
				// Reset to the default head first so a recycled row never shows the previous
				// contact's avatar while the new one loads.
				holder.circleImageView.setImageResource(R.drawable.contacts_default_head);
				
				// Cancelling the Future left by this view's previous binding keeps that load's
				// callback from painting an old avatar into this row.
				if (holder.circleImageView.getTag() != null ){
					((Future)holder.circleImageView.getTag()).cancel(true);
				}
				
				if (contactInfo.isRegistered() && contactInfo.getUsr_uri() != null ) {
					// The object key is the user uri plus ".png", so "u42" becomes "u42.png".
					String avatar = contactInfo.getUsr_uri() + "." + "png";
					Log.v("uri",avatar);
					Future<Object> future = avatarLoader.loadAvatar(context, avatar, new IBitmapCallback() {
						
						@Override
						public void OnSuccess(String objectKey, final Bitmap bmp) {
							((Activity) context).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									viewHolder.circleImageView.setImageBitmap(bmp);
								}
							});
						}
						
						@Override
						public void OnFailure(String objectKey) {
							Log.v("fail", " yes");
						}
					});
					
					viewHolder.circleImageView.setTag(future);
				}
				
			} catch (OSSException e) {
				e.printStackTrace();
			}
			
		}
		
		return convertView;
	}
	static class ViewHolder{
		CircleImageView circleImageView;
		TextView tvName;
		TextView tvPhone;
	}


	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returns the item's own type, so every type must be 0 or 1 to fit the view type count of
		// 2 declared above.
		return datas.get(position).getItemType();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only type 1, the section header, is reported as pinned to PinnedSectionListView.
		return viewType == 1;
	}

}
