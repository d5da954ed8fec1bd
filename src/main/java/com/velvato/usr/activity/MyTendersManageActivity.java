/*
 * Hosts four tender-management pages in a pager under a row of radio-button tabs with a sliding
 * indicator. Tab ids are set to 0–3, equal to page indexes, so a checked id selects the pager item
 * and a selected page clicks the matching radio. The indicator is a quarter of the screen wide and
 * is animated under the checked tab while the header scroll view follows. initData builds the tabs
 * before setListener wires both directions, and the "fragmentNum" extra picks the starting tab
 * only after that.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvato.usr.R;
import com.velvato.usr.adapter.ManagerFragmentAdapter;
import com.velvato.usr.widget.TendersViewPager;

/**
 * 招标任务管理 编辑中 发布中 已中标 流标
 */
@SuppressLint("InflateParams")
public class MyTendersManageActivity extends FragmentActivity {
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;
	private Button mTitleRight;
	private TextView mTitleCenter;
	private TendersViewPager mViewPager;
	private DisplayMetrics dm;
	private HorizontalScrollView mHsv;
	private ImageView iv_nav_indicator;
	private LayoutInflater mInflater;
	private RadioGroup rg_nav_content;
	/**
	 * A quarter of the screen width, used for both the indicator and every tab; a 1080 px wide
	 * screen gives 270.
	 */
	private int indicatorWidth;
	private ManagerFragmentAdapter managerFragmentAdapter;
	private RelativeLayout rootLayout;

	/**
	 * Left edge of the tab the indicator sits under; it is the start point of the next slide
	 * animation.
	 */
	private int currentIndicatorLeft = 0;
	private String[] headTitle = { "编辑中", "发布中", "已中标", "流标" };
	private int num;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载根布局并设为内容视图
		rootLayout = (RelativeLayout) View.inflate(this,
				R.layout.activity_tenders_manage, null);
		setContentView(rootLayout);

		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_ationbar, null);

		actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		// 返回按钮触发事件
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		initData();
		setListener();
		// Read after setListener so checking the tab also moves the pager and indicator;
		// findViewById(num) works because tab ids are 0–3, and -1 means no extra.
		num = getIntent().getIntExtra("fragmentNum", -1);
		if (num != -1) {
			Log.v("daol", "daol--=====" + num);
			((RadioButton) findViewById(num)).setChecked(true);
		}

	}

	/**
	 * 初始化
	 */
	public void initData() {

		// 标题按钮
		mTitleRight = (Button) actionBarLayout
				.findViewById(R.id.bt_tenders_title_right);
		mTitleRight.setVisibility(View.INVISIBLE);

		mTitleCenter = (TextView) actionBarLayout
				.findViewById(R.id.tv_tenders_title);

		// 设置标题文字
		mTitleCenter.setText("任务管理");
		// 获得屏幕分辨率
		dm = getResources().getDisplayMetrics();
		mHsv = (HorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		mViewPager = (TendersViewPager) findViewById(R.id.vp_manager);

		managerFragmentAdapter = new ManagerFragmentAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(managerFragmentAdapter);

		// 获得指示器宽度 平均分
		indicatorWidth = dm.widthPixels / 4;
		ViewGroup.LayoutParams lp = iv_nav_indicator.getLayoutParams();
		lp.width = indicatorWidth;

		// 设定指示器宽度
		iv_nav_indicator.setLayoutParams(lp);

		// 得到系统服务
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 初始化头标
		initNavigationHSV();

		// 默认选中第一页
		((RadioButton) findViewById(0)).setChecked(true);
	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Clicking the radio routes swipes through the checked-change listener, so the
				// indicator and header scroll follow page swipes too.
				if (rg_nav_content != null
						&& rg_nav_content.getChildCount() > position) {
					((RadioButton) rg_nav_content.getChildAt(position))
							.performClick();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 设置缓存的页面数量
		mViewPager.setOffscreenPageLimit(4);

		rg_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId equals the child index because initNavigationHSV set ids that
						// way; an id with no matching child is skipped.
						if (rg_nav_content.getChildAt(checkedId)!= null) {
							startAnimation(checkedId);
							Log.v("daol", "daol-------" + checkedId);
							
							mViewPager.setCurrentItem(checkedId);

							// Stored after startAnimation has read the old value, so the next
							// animation starts from this tab.
							currentIndicatorLeft = ((RadioButton) rg_nav_content
									.getChildAt(checkedId)).getLeft();
							// Tabs 0 and 1 give a negative target, which scrolls to the start;
							// with 270 px tabs, tab 3 gives 810 − 540 = 270.
							mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content
									.getChildAt(checkedId)).getLeft() : 0)
									- ((RadioButton) rg_nav_content.getChildAt(2))
											.getLeft(), 0);
						}
					}

					private void startAnimation(final int num) {
						TranslateAnimation animation = new TranslateAnimation(
								currentIndicatorLeft, ((RadioButton) rg_nav_content
										.getChildAt(num)).getLeft(), 0f, 0f);
						animation.setDuration(100);
						animation.setFillAfter(true);
						// 执行位移动画
						iv_nav_indicator.setVisibility(View.GONE);
						// The view is hidden, laid out at the target tab's bounds and shown again
						// before the slide starts.
						iv_nav_indicator.layout(((RadioButton) rg_nav_content
								.getChildAt(num)).getLeft(), iv_nav_indicator
								.getTop(), ((RadioButton) rg_nav_content
								.getChildAt(num)).getRight(), iv_nav_indicator
								.getBottom());
						iv_nav_indicator.setVisibility(View.VISIBLE);

						animation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										// Lays the indicator out at the tab's bounds again and
										// clears the fill-after animation, so the final position
										// comes from layout alone.
										iv_nav_indicator
												.layout(((RadioButton) rg_nav_content
														.getChildAt(num))
														.getLeft(),
														iv_nav_indicator
																.getTop(),
														((RadioButton) rg_nav_content
																.getChildAt(num))
																.getRight(),
														iv_nav_indicator
																.getBottom());
										iv_nav_indicator.clearAnimation();
									}
								});
						iv_nav_indicator.startAnimation(animation);// 开始动画
					}
				});
	}

	/**
	 * 初始化头标
	 */
	private void initNavigationHSV() {

		rg_nav_content.removeAllViews();
		// Each button's id is its index, which the checked-change listener and the "fragmentNum"
		// lookup both rely on.
		for (int i = 0; i < headTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.tenders_radiogroup_tab, null);
			rb.setId(i);
			rb.setText(headTitle[i]);

			@SuppressLint("InlinedApi")
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			rb.setPadding(10, 10, 0, 0);
			rb.setLayoutParams(lp);

			rg_nav_content.addView(rb);

		}
	}
}
