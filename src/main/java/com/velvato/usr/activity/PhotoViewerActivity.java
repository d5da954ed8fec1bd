/*
 * Full-screen photo pager with an overlay title bar that slides in and out and shows
 * "current/total". Photo sources, the start index, a default image and a type come from intent
 * extras and are handed to PhotoGalleryAdapter. The bar starts shifted up by the action bar height
 * so it sits off-screen; tapping a photo calls showTitle, which toggles it, and showTitle and
 * hideTitle share the isShow flag and a single ObjectAnimator. Page changes update position and
 * the counter text.
 */
package com.velvato.usr.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.adapter.PhotoGalleryAdapter;

import java.util.ArrayList;

/**
 * 照片浏览器
 *
 */
public class PhotoViewerActivity extends Activity {

	/**
	 * Pixel height of the theme's actionBarSize; stays 0 if the attribute does not resolve, and
	 * then the bar is not moved off-screen.
	 */
	private int actionBarSize;
	private PhotoGalleryAdapter adapter;
	private View layActionBar;
	private TextView tvTitle;
	private ObjectAnimator anim;
	private ViewPager pager;
	private int position;
	/**
	 * True while the bar is slid in or sliding in; the toggle logic reads it to pick the
	 * direction.
	 */
	private boolean isShow;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar() {
		//获取actionbar高度
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
		    actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		
		//初始化actionbar
		layActionBar = findViewById(R.id.lay_actionbar);
		// Alpha 0xCC keeps the dark bar partly see-through over the photo.
		layActionBar.setBackgroundColor(0xCC333333);
		tvTitle = (TextView) layActionBar.findViewById(R.id.action_title);		
		tvTitle.setTextColor(Color.WHITE);
		View btnLeft = layActionBar.findViewById(R.id.action_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				PhotoViewerActivity.this.finish();
			}
		});
		View btnRight = layActionBar.findViewById(R.id.action_right);
		btnRight.setVisibility(View.GONE);
		
		// Negative translation by the bar's own height hides it above the top edge without
		// changing layout.
		layActionBar.setTranslationY(-actionBarSize);
		isShow = false;
		
		// One animator on translationY is reused for both directions; its target value is replaced
		// before each start, and with a single value it animates from the current translation.
		anim = ObjectAnimator.ofFloat(layActionBar, "translationY", 0);
	}
	
	private void initialize(){
		position = getIntent().getIntExtra("pos", 0);
		pager = (ViewPager) findViewById(R.id.vpGallery);
		
		bindPhotos();
		
		// isShow is already false here, so this call leaves the bar where the initial translation
		// put it.
		hideTitle();
	}
	
	private void showTitle(){
		// position is zero-based, so the first of five photos reads "1/5".
		tvTitle.setText(String.format("%1$s/%2$s", position + 1, adapter.getCount()));
		if(isShow)
			hideTitle();
		else{
			isShow = true;
			// Cancelling first lets a tap reverse a half-finished slide from wherever the bar
			// currently is.
			if(anim.isRunning())anim.cancel();
			anim.setFloatValues(0);
			anim.start();
		}
	}
	
	private void hideTitle(){
		if(isShow){
			isShow = false;
			if(anim.isRunning())anim.cancel();
			
			anim.setFloatValues(-actionBarSize);
			anim.start();
		}
	}
	
	private void bindPhotos(){
		ArrayList<String> urls = getIntent().getStringArrayListExtra("photos");
    	int resId = getIntent().getIntExtra("defaultImg", 0);
    	int type = getIntent().getIntExtra("type", 0);
    	// A non-zero default image resource forces type 1, overriding any "type" extra.
    	if(0 != resId)
    		type = 1;
    	
    	adapter = new PhotoGalleryAdapter(this, urls, resId, type);
    	adapter.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				PhotoViewerActivity.this.showTitle();
			}
		});
    	
    	pager.setAdapter(adapter);
    	pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				position = pos;
				tvTitle.setText(String.format("%1$s/%2$s", PhotoViewerActivity.this.position + 1, adapter.getCount()));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
    	// Starts on the "pos" extra, 0 when absent.
    	pager.setCurrentItem(position);
	}
}
