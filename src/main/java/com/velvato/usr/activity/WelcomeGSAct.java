/*
 * Shows a welcome screen that loops six pictures in one ImageView and offers three tappable
 * layouts leading to login, registration or the main screen. onCreate must find imageView_pic
 * before init(), because init loads the animations and pictures and starts the first fade-in on
 * that view. setListener() then chains the three animations, so each end starts the next and the
 * fade-out swaps the picture. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, closes the screen when the action "colse_WelcomeGSAact" is sent.
 */
package com.velvato.usr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvato.common.GActivity;
import com.velvato.usr.R;


public class WelcomeGSAct extends GActivity implements View.OnClickListener {
	/**
	 * The single view that every animation runs on and whose drawable the fade-out listener
	 * advances.
	 */
	private ImageView imageView_pic;
	private LinearLayout mLogid_Layout;
	private LinearLayout mRegister_Layout;
	private LinearLayout mGuang_Layout;

	/**
	 * The three animations form one display cycle per picture: fade in for 1000 ms, fade-in-scale
	 * for 6000 ms, then fade out for 1000 ms, which is 8000 ms per picture.
	 */
	private Animation mFadeIn;
	private Animation mFadeInScale;
	private Animation mFadeOut;
	
	/**
	 * Loaded once in initPicture; the fade-out listener matches the shown drawable against these
	 * exact instances to pick the next one.
	 */
	private Drawable mPicture_1;
	private Drawable mPicture_2;
	private Drawable mPicture_3;
	private Drawable mPicture_4;
	private Drawable mPicture_5;
	private Drawable mPicture_6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_gs);
		imageView_pic = (ImageView) findViewById(R.id.imageView_pic);
		init();
		// The fade-in started in init cannot end before onCreate returns, so the listeners
		// attached here are in place in time.
		setListener();
		
		registerBoradcastReceiver();
	}
	
	/**
	 * Any broadcast with the matching action finishes this activity, so another screen can close
	 * it without holding a reference to it.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("colse_WelcomeGSAact")) {	
				finish();
			}
		}
	};

	/**
	 * Registered with this activity's context; onDestroy undoes it, and skipping that would leave
	 * the receiver registered after the activity is gone.
	 */
	public void registerBoradcastReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("colse_WelcomeGSAact");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void init() {
		initAnim();
		initPicture();
		imageView_pic.setImageDrawable(mPicture_1);
		imageView_pic.startAnimation(mFadeIn);

		mLogid_Layout = (LinearLayout) findViewById(R.id.Logid_Layout);
		mRegister_Layout = (LinearLayout) findViewById(R.id.Register_Layout);
		mGuang_Layout = (LinearLayout) findViewById(R.id.Guang_Layout);
		mLogid_Layout.setOnClickListener(this);
		mRegister_Layout.setOnClickListener(this);
		mGuang_Layout.setOnClickListener(this);
	}

	private void initAnim() {
		mFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
		// Durations set here replace whatever the animation XML declares.
		mFadeIn.setDuration(1000);

		mFadeInScale = AnimationUtils.loadAnimation(this,
				R.anim.welcome_fade_in_scale);
		mFadeInScale.setDuration(6000);

		mFadeOut = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_out);
		mFadeOut.setDuration(1000);

	}

	private void initPicture() {
		mPicture_1 = getResources().getDrawable(R.drawable.spec_1);
		mPicture_2 = getResources().getDrawable(R.drawable.spec_2);
		mPicture_3 = getResources().getDrawable(R.drawable.spec_3);
		mPicture_4 = getResources().getDrawable(R.drawable.spec_4);
		mPicture_5 = getResources().getDrawable(R.drawable.spec_5);
		mPicture_6 = getResources().getDrawable(R.drawable.spec_6);
	}

	public void setListener() {
		mFadeIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				imageView_pic.startAnimation(mFadeInScale);
			}
		});
		mFadeInScale.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				imageView_pic.startAnimation(mFadeOut);
			}
		});
		mFadeOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {

			}

			// Advances 1 → 2 → … → 6 and wraps 6 back to 1; if the drawable matches none of the
			// six, the picture stays and the cycle still restarts.
			public void onAnimationEnd(Animation animation) {
				if (imageView_pic.getDrawable().equals(mPicture_1)) {
					imageView_pic.setImageDrawable(mPicture_2);
				} else if (imageView_pic.getDrawable().equals(mPicture_2)) {
					imageView_pic.setImageDrawable(mPicture_3);
				} else if (imageView_pic.getDrawable().equals(mPicture_3)) {
					imageView_pic.setImageDrawable(mPicture_4);
				} else if (imageView_pic.getDrawable().equals(mPicture_4)) {
					imageView_pic.setImageDrawable(mPicture_5);
				} else if (imageView_pic.getDrawable().equals(mPicture_5)) {
					imageView_pic.setImageDrawable(mPicture_6);
				} else if (imageView_pic.getDrawable().equals(mPicture_6)) {
					imageView_pic.setImageDrawable(mPicture_1);
				}
				animation.cancel();
				// Resets the fade-in so it plays again from its start rather than counting as
				// already finished.
				mFadeIn.reset();
				imageView_pic.startAnimation(mFadeIn);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Logid_Layout:
			Intent intent = new Intent(this, LoginActivity.class);
			// Login is told it was opened from here by passing "fromGesture" = 0.
			intent.putExtra("fromGesture", 0);
			startActivity(intent);
			break;
		case R.id.Register_Layout:
			// Register and Main are opened through GActivity's gotoActivity instead of an explicit
			// Intent.
			gotoActivity(RegisterActivity.class);
			break;
		case R.id.Guang_Layout:
			gotoActivity(MainActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if( mBroadcastReceiver != null ){
			unregisterReceiver(mBroadcastReceiver);
		}


	}

}
