/*
 * Shows contacts as rows with a checkbox, photo, name and phone number, and records each checkbox
 * state on its ContactInfo. One shared listener finds the contact through the checkbox tag, so the
 * checked state lives in the data rather than in recycled views. getSelection later walks all
 * items and returns the phone numbers of the checked ones.
 */
package com.velvato.usr.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.data.ContactInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactSelectionAdapter extends ArrayAdapter<ContactInfo> {
	
	private class ViewHolder{
		public CheckBox ckCheck;
		public ImageView ivPhoto;
		public TextView tvName;
		public TextView tvPhone;
	}
	
	/**
	 * A single listener serves every row; the tag carries the contact, and a checkbox without a
	 * tag is ignored.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckChanged = 	new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			Object tag = buttonView.getTag();
			if (tag != null){
				ContactInfo contact = (ContactInfo) tag;
				contact.setChecked(isChecked);
			}
			
		}
	};
	
	public ContactSelectionAdapter(Context context, int resource, List<ContactInfo> objects) {
		super(context, resource, objects);
	}
	
	/**
	 * Keeps list order and drops repeated numbers: two checked contacts sharing one number give
	 * one entry. An adapter with no checked items returns an empty list.
	 */
	public ArrayList<String> getSelection(){
		ArrayList<String> selection = new ArrayList<String>();
		for(int i=0; i < this.getCount(); i++){
			ContactInfo item = this.getItem(i);
			if (item.isChecked() && !selection.contains(item.getPhoneNumber())){
				selection.add(item.getPhoneNumber());
			}
		}
		return selection;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{

			ViewHolder holder = null;
			if (convertView == null) // 如果没有创建视图，才调用这个构造方法
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_contact, parent, false);
				holder = new ViewHolder();
			
				holder.ckCheck = (CheckBox)convertView.findViewById(R.id.item_check);
				holder.ckCheck.setOnCheckedChangeListener(onCheckChanged);
				holder.ivPhoto = (ImageView)convertView.findViewById(R.id.item_photo);
				holder.tvName = (TextView)convertView.findViewById(R.id.item_name);
				holder.tvPhone = (TextView)convertView.findViewById(R.id.item_phone);
	
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactInfo item = getItem(position);
			// The tag must be set before setChecked, because setChecked can fire the listener;
			// otherwise a recycled row would write the new state onto the contact it showed
			// before.
			holder.ckCheck.setTag(item);
			holder.ckCheck.setChecked(item.isChecked());
	
			// The photo is looked up by the contact id; if the stream is null, the default avatar
			// is shown so a recycled row never keeps another contact's photo.
			Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, item.getId());
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContext().getContentResolver(), photoUri);
			if(input != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, for example 400×400 to 100×100,
				// which is 1/16 of the pixels.
				options.inSampleSize = 4;
				Bitmap bm = BitmapFactory.decodeStream(input, null, options);
				holder.ivPhoto.setImageBitmap(bm);
				//释放资源
	            try {
					input.close();
	            }
	            catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				holder.ivPhoto.setImageResource(R.drawable.default_avatar);
			}
			holder.tvName.setText(item.getName());
			holder.tvPhone.setText(item.getPhoneNumber());
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return convertView;
	}

}
