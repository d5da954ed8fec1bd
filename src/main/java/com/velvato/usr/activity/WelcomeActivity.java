/*
 * Shows the splash screen, playing a frame animation of the startup images in the welcome image
 * view. Before the layout is set, it checks whether a user is already signed in and, if so, starts
 * a login through HttpUtility.LoginEM using that user's mid and token.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.usr.R;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.SceneAnimation;

public class WelcomeActivity extends Activity {

	private ImageView image;
	private SceneAnimation sceneAnimation;
	/**
	 * Frames in playback order, 29 in total, handed to SceneAnimation.
	 */
	private int[] pic = {R.drawable.start_1, R.drawable.start_2,
			 			 R.drawable.start_4, R.drawable.start_6,
			 			 R.drawable.start_8, R.drawable.start_10,
			 			 R.drawable.start_11,R.drawable.start_13, 
			 			 R.drawable.start_15, R.drawable.start_16, R.drawable.start_18,
			 			 R.drawable.start_19, R.drawable.start_21, R.drawable.start_23,
			 			 R.drawable.start_25, R.drawable.start_26, R.drawable.start_28,
			 			 R.drawable.start_30, R.drawable.start_32, R.drawable.start_34,
			 			 R.drawable.start_35, R.drawable.start_37, R.drawable.start_39,
			 			 R.drawable.start_40, R.drawable.start_42, R.drawable.start_43,
			 			 R.drawable.start_45, R.drawable.start_47, R.drawable.start_48,};
	/**
	 * Runs only when AppContext reports a signed-in user; otherwise nothing happens.
	 */
	private void checkEMLoginStatus(){
		if(AppContext.isLogined()){
			AppUser user = AppContext.getCurrentUser();
			String mid = user.getMid();
			String token = user.getToken();
			HttpUtility.LoginEM(mid, token);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so the login call is started before the animation begins.
		checkEMLoginStatus();
		setContentView(R.layout.activity_welcome);
		
		image = (ImageView) findViewById(R.id.image_welcome);
		sceneAnimation = new SceneAnimation(image, pic, 120,this);
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();   
	}
	

}
