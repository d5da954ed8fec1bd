/*
 * Shows chat group members as name-and-avatar cells, followed by one extra trailing cell that
 * shows an add button. load builds the member list from a JSON array. getView then loads each
 * avatar asynchronously through AvatarLoader and posts the result to the UI thread of the activity
 * passed to the constructor.
 */
package com.velvato.usr.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.widget.RoundImageView;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.usr.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天群员成员适配器
 *
 */
public class MemberAdapter extends ArrayAdapter<MemberInfo> {
	private Activity activity;
	private List<MemberInfo> objects;
	
	private AvatarLoader loader = new AvatarLoader();
	
	public MemberAdapter(Context context, int textViewResourceId,
			List<MemberInfo> objects) {
		super(context, textViewResourceId, objects);
		// The context is cast to Activity, so it must be one; the avatar callbacks use it to run
		// on the UI thread.
		this.activity = (Activity)context;
		this.objects = objects;
	}
	
	/**
	 * Each array element needs a string key i and an int key t, while n is optional. Because the
	 * try wraps the whole loop, the first bad element stops parsing, but members read before it
	 * are kept. A null array gives an empty list.
	 */
	public static MemberAdapter load(Context context, int textViewResourceId, JSONArray members) {
		List<MemberInfo> objects = new ArrayList<MemberInfo>();
		if (members != null) {
			try {
				for (int i = 0; i < members.length(); i++) {
					JSONObject obj = members.getJSONObject(i);
					MemberInfo member = new MemberInfo();
					member.setMid(obj.getString("i"));
					member.setType(obj.getInt("t"));
					member.setName(obj.optString("n"));
					
					objects.add(member);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return new MemberAdapter(context, textViewResourceId, objects);
	}
	
	@Override
	public int getCount() {
		// One more than the member count, for the trailing add cell; with one member, positions 0
		// and 1 are the member and the add button.
		return objects == null ? 1 : objects.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_more, parent, false);
		}
		try {
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_chat_more_name);
			final RoundImageView ivAvatar = (RoundImageView)convertView.findViewById(R.id.civ_chat_more_avator);
			
			// The position just past the last member is the add cell; clearing the tag makes any
			// pending avatar load for this recycled view ignore its result.
			if (position == objects.size()) {
				tvName.setText("");
				ivAvatar.setTag(R.id.civ_chat_more_avator, null);
				ivAvatar.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.btn_more_add));
			}
			else {
				final MemberInfo item = getItem(position);
				tvName.setText(item.getName());
				// The avatar key is the member id plus .png and is stored on the image view, so a
				// callback only writes its bitmap if the view still shows the same member after
				// recycling.
				final String avatarKey = item.getMid()+".png";
				ivAvatar.setTag(R.id.civ_chat_more_avator, avatarKey);
				loader.loadAvatar(getContext(), avatarKey, new IBitmapCallback() {
					
					@Override
					public void OnSuccess(String objectKey, final Bitmap bmp) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (avatarKey.equals(ivAvatar.getTag(R.id.civ_chat_more_avator))) {
									ivAvatar.setImageBitmap(bmp);
								}
							}
						});
					}
					
					@Override
					public void OnFailure(String objectKey) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (avatarKey.equals(ivAvatar.getTag(R.id.civ_chat_more_avator))) {
									// On failure the default head image is shown, under the same
									// tag check.
									ivAvatar.setImageResource(R.drawable.headimage);
								}
							}
						});
					}
				});
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}

	
}
