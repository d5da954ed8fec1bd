/*
 * Shows another user's profile, taking the user id from the "uid" intent extra. The avatar is
 * loaded in the background and set on the image view from the UI thread, and tapping it opens the
 * full photo viewer. If the id is non-zero, the profile is fetched with an authorized request and
 * the resulting JSON is handed to UserInfoContentProvider, which fills the window's views.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.usr.R;
import com.velvato.usr.config.Config;
import com.velvato.usr.content.UserInfoContentProvider;
import com.velvato.usr.utils.IntentUtils;

import org.json.JSONObject;

public class UserInfoActivity extends Activity {

	private int uid;
	@SuppressWarnings("unused")
	private String name;
	private ImageView ivPhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initializeActionBar();
		initialize();
	}

	/**
	 * Uses the shared custom action bar layout with this screen's title; the left action closes
	 * the screen and the right action is hidden.
	 */
	private void initializeActionBar(){
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone);
		View customView = bar.getCustomView();
		TextView tvTitle = (TextView)customView.findViewById(R.id.action_title);
		tvTitle.setText(R.string.user_info);
		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		View actionRight = customView.findViewById(R.id.action_right);
		actionRight.setVisibility(View.GONE);
	}
	
	private void initialize(){
		try{
			// A missing "uid" extra yields 0, which still loads an avatar but skips the profile
			// request below.
			uid = this.getIntent().getIntExtra("uid", 0);
			ivPhoto = (ImageView)findViewById(R.id.ivPhoto);
			ivPhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtils.goAvatarPhotoViewerActivity(UserInfoActivity.this, 0, "u" + String.valueOf(uid));
				}
			});
			
			AvatarLoader loader = new AvatarLoader();
			// Avatar key is "u" followed by the id plus ".png"; for uid 42 this gives "u42.png".
			// The photo viewer is given the same "u42" prefix.
			final String filename = String.format("%1$s%2$s.png", "u", uid);
			loader.loadAvatar(this, filename, new IBitmapCallback() {
				
				@Override
				public void OnSuccess(String objectKey, final Bitmap bmp) {
					
					// Posts the bitmap to the main thread so the view is updated there whichever
					// thread delivers the callback.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ivPhoto.setImageBitmap(bmp);
						}
					});
				}
				
				@Override
				public void OnFailure(String objectKey) {
					
				}
			});
			
			// Profile data is fetched only for a real user id.
			if(uid != 0)
				bindUserInfo();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void closeWindow(){
		this.finish();
	}
	
	private void bindUserInfo(){
		try{
			String url = Config.getUserInfoUrl(uid);
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			// On failure the server's description is shown as a short toast and the screen stays
			// as laid out.
			client.get(this, url, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					displayUserInfo(json);
				}
				
				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(UserInfoActivity.this, description, Toast.LENGTH_SHORT).show();
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void displayUserInfo(JSONObject json){
		try{
			// A response without "n" throws here, so the views are left unfilled.
			name = json.getString("n");
			UserInfoContentProvider.displayUserInfo(getWindow().getDecorView(), json);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
