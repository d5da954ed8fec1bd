/*
 * Activity base that wraps every page in a shared title-bar layout. onCreate hides the platform
 * action bar, installs the frame, and sets this activity as the click listener for both corner
 * icons. It then asks the subclass for content, and only after that calls initView and then
 * initData, so both run with the content already attached. setContentView is overridden so that
 * layouts set afterwards fill the content frame instead of replacing the title bar.
 */
package com.velvato.common.base;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.R;

/**
 * 带标题栏的页面基类：子类提供内容视图，再依次初始化视图和数据；标题栏左右按钮的点击交给
 * onLeftCLick和onRightClick
 */
public abstract class GStoneBaseActivity extends FragmentActivity implements View.OnClickListener {

	protected Context context;
	protected String TAG = getClass().getSimpleName();

	private ImageView ivLeft;
	private ImageView ivRight;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// 用自己的标题栏：操作栏藏起来，子类仍可取到它（如 PreviewActivity 再藏一次）
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setShowHideAnimationEnabled(false);
			bar.hide();
		}
		// tvTitle is still null at this point, so the overridden setContentView falls through to
		// the platform and installs the frame layout itself.
		setContentView(R.layout.activity_gstone_base);
		ivLeft = (ImageView) findViewById(R.id.gstone_base_left_iv);
		ivRight = (ImageView) findViewById(R.id.gstone_base_right_iv);
		tvTitle = (TextView) findViewById(R.id.gstone_base_title_tv);
		ivLeft.setOnClickListener(this);
		ivRight.setOnClickListener(this);
		// Content from onCreateView fills the frame at match_parent size in both directions.
		View content = onCreateView(savedInstanceState);
		if (content != null) {
			((FrameLayout) findViewById(R.id.gstone_base_content)).addView(content,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
		}
		initView();
		initData();
	}

	/**
	 * @return 标题栏下方的内容视图；为null时子类自己设置内容
	 */
	protected View onCreateView(Bundle savedInstanceState) {
		return null;
	}

	/**
	 * 标题栏建好后，子类设置的内容布局放在标题栏下方（如 NewCircleMessageActivity）
	 */
	@Override
	public void setContentView(int layoutResID) {
		// tvTitle doubles as a flag that the frame exists. Before onCreate finds it, or when the
		// frame view is missing, the call goes to the normal platform version.
		FrameLayout content = tvTitle == null ? null : (FrameLayout) findViewById(R.id.gstone_base_content);
		if (content == null) {
			super.setContentView(layoutResID);
			return;
		}
		// Old content is removed first, so each call replaces the layout instead of stacking a new
		// one on top.
		content.removeAllViews();
		getLayoutInflater().inflate(layoutResID, content, true);
	}

	protected void initView() {
	}

	protected void initData() {
	}

	protected void onLeftCLick() {
	}

	protected void onRightClick() {
	}

	protected void setLeftDrawable(int resId) {
		ivLeft.setImageResource(resId);
		ivLeft.setVisibility(View.VISIBLE);
	}

	protected void setRightDrawable(int resId) {
		ivRight.setImageResource(resId);
		ivRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// tvTitle is only assigned in onCreate, so this must not run before onCreate has found the
		// views.
		tvTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by identity. Any other view using this listener reaches neither hook.
		if (v == ivLeft) {
			onLeftCLick();
		} else if (v == ivRight) {
			onRightClick();
		}
	}
}
