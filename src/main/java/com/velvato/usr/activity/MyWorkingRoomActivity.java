/*
 * Shows an expert's profile page for the expert id passed in the launching intent. onCreate binds
 * views, builds the action bar and pager listeners, then fires two authorized GET requests, one
 * for the profile and one for the first page of comments. The profile callback stores expertType,
 * which picks the tab titles, rebuilds the radio-button tab strip and creates the pager adapter;
 * it then fills the text views, sets the selected state of three icon badges, and pushes the fee
 * list into the four fragments. Badge clicks branch on that selected state to open chat, the
 * awards screen or an info dialog. The radio group and the ViewPager keep each other in step
 * through button ids that equal tab indices, with an indicator image sliding under the checked
 * tab.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.data.Fee;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;
import com.velvato.usr.widget.MyHomeViewPager;
import com.velvato.usr.widget.MyLayerDialog;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own views through onClick; the fields below are filled partly in initView
 * and partly by the two network callbacks.
 */
public class MyWorkingRoomActivity extends FragmentActivity implements
		OnClickListener {

	private TextView tv_LawyerName;
	private TextView tv_LawyerGrade;
	private TextView tv_CompanyName;
	private TextView tv_Signature;
	private TextView tv_description; // 简介
	private ImageView cb_phone;
	private ImageView cb_awards;
	private ImageView cb_language;
	private CircleImageView avatar;
	private RelativeLayout rl_about;
	private TextView tv_License_No;

	private MyLayerDialog myLayerDialog;
	private TextView tvEvaluationContent;
	private TextView tvEvaluationTime;
	private TextView tvEvaluationWho;
	private RatingBar ratingBar;
	/**
	 * Formats comment timestamps as a date only, with no time of day.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private RelativeLayout rl_evaluation;

	private LinearLayout ll_comment;
	private LinearLayout layoutUserMessage1;
	private LinearLayout layoutUserMessage;
	private TextView titleName; // 标题栏

	/**
	 * Static, so it is shared by every instance; the profile callback clears and refills it, then
	 * hands it to the fragments, and getItem puts it into the shared argument bundle.
	 */
	private static ArrayList<Fee> feeArrayList = new ArrayList<Fee>();
	private TextView tv_no_comments;

	// 界面控件
	private HorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	private MyHomeViewPager mViewPager;
	private ImageView iv_dialog;
	private DisplayMetrics dm;
	// 变量
	private int indicatorWidth; // 游标宽度
	/**
	 * Start X of the next indicator animation, so the indicator slides from where it last stopped
	 * rather than from the left edge.
	 */
	private int currentIndicatorLeft = 0; // 当前游标距最左侧的距离
	/**
	 * Its length is the tab count for both the radio group and the adapter, so it must be set by
	 * getTabTitle before either is built.
	 */
	public static String[] tabTitle;
	private static TabFragmentPagerAdapter mAdapter;
	public static String[] gstoneName;
	private LayoutInflater mInflater;
	/**
	 * Read from the profile response field "t"; it stays 0 until that response arrives.
	 */
	private int expertType;
	/**
	 * -1 when the intent has no "expert_id" extra; used in every request URL and every intent this
	 * screen starts.
	 */
	private int expId;
	/**
	 * Stays null until a profile response lists at least one language; holds the joined language
	 * names.
	 */
	private String languageStr;
	private ArrayList<String> languageList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_workingroom);
		Intent intent = getIntent();
		expId = intent.getIntExtra("expert_id", -1);
		initView();
		initActionBar();
		setListener();
		// Both requests are asynchronous, so their callbacks can arrive in either order; the
		// comment list asks for page 0.
		getLawyerUserData();// 获取owner律师的基本信息
		getEvaluationlist(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Value 2 selects the accountant titles; 1 and every other value, including the initial 0,
	 * fall back to the general title array.
	 */
	private void getTabTitle(int tType) {
		switch (tType) {
		case 1:
			tabTitle = this.getResources().getStringArray(R.array.title);
			break;
		case 2:
			tabTitle = this.getResources().getStringArray(
					R.array.accountantTitle);
			break;
		default:
			tabTitle = this.getResources().getStringArray(R.array.title);
			break;
		}
	}

	// 初始化ActionBar
	private void initActionBar() {
		// Replaces the default title and home icon with a custom layout filling the whole bar;
		// titleName is assigned only when an action bar exists.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);

			View backRelativeLayout = v
					.findViewById(R.id.actionbar_custom_back);
			backRelativeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The custom back view simply closes this screen.
					finish();
				}
			});
			titleName = (TextView) v.findViewById(R.id.actionbar_custom_tv);
		}
	}

	private void initView() {
		tv_LawyerName = (TextView) findViewById(R.id.workingroom_name_tv);
		tv_LawyerGrade = (TextView) findViewById(R.id.workingroom_grade_tv);
		tv_CompanyName = (TextView) findViewById(R.id.workingroom_company_tv);
		tv_Signature = (TextView) findViewById(R.id.workingroom_Signature_tv);
		tv_description = (TextView) findViewById(R.id.workingroom_tv_description);
		tv_License_No = (TextView) findViewById(R.id.tv_License_No);
		cb_phone = (ImageView) findViewById(R.id.cb_workingroom_phone_free);
		cb_awards = (ImageView) findViewById(R.id.cb_workingroom_awards);
		cb_language = (ImageView) findViewById(R.id.cb_workingroom_language);

		iv_dialog = (ImageView) findViewById(R.id.iv_dialog);
		avatar = (CircleImageView) findViewById(R.id.lawyer_homepage_imageview);
		layoutUserMessage = (LinearLayout) findViewById(R.id.layoutUserMessage_w);
		layoutUserMessage1 = (LinearLayout) findViewById(R.id.layoutUserMessage_t);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_evaluation = (RelativeLayout) findViewById(R.id.rl_evaluation);
		tvEvaluationContent = (TextView) findViewById(R.id.evaluation_item_content);
		tvEvaluationTime = (TextView) findViewById(R.id.evaluation_item_timestamp);
		tvEvaluationWho = (TextView) findViewById(R.id.evaluation_item_who);
		ratingBar = (RatingBar) findViewById(R.id.evaluation_item_rating_bar);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comments);
		tv_no_comments = (TextView) findViewById(R.id.tv_no_comments);

		avatar.setOnClickListener(this);
		cb_phone.setOnClickListener(this);
		cb_awards.setOnClickListener(this);
		cb_language.setOnClickListener(this);
		iv_dialog.setOnClickListener(this);
		tv_description.setOnClickListener(this);
		rl_evaluation.setOnClickListener(this);
		dm = this.getResources().getDisplayMetrics();
		mHsv = (HorizontalScrollView) findViewById(R.id.mHsv_w);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content_w);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator_w);
		mViewPager = (MyHomeViewPager) findViewById(R.id.mViewPager_w);

		// A quarter of the screen width, e.g. 1080 px gives 270 px; initNavigationHSV gives each
		// tab button the same width, so the indicator matches one tab and four tabs fit on screen.
		indicatorWidth = dm.widthPixels / 4;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();
		cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
		iv_nav_indicator.setLayoutParams(cursor_Params);

		// Kept for inflating the tab buttons each time initNavigationHSV rebuilds the strip.
		mInflater = (LayoutInflater) MyWorkingRoomActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Must run only after expertType is known, since the tab titles and the new adapter's argument
	 * bundle both read it.
	 */
	private void initTypeServiceTitle() {
		getTabTitle(expertType);
		initNavigationHSV();
		((RadioButton)findViewById(0)).setChecked(true);
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.lawyer_homepage_imageview:
			IntentUtils.goAvatarPhotoViewerActivity(this, 0, expId);
			break;
		case R.id.cb_workingroom_phone_free:
			if (cb_phone.isSelected()) {
				// Opens chat without a service name; onActivityResult opens it with the name of a
				// chosen service.
				HttpUtility.getGroupDataAndChat(this, AppContext.getCurrentUser().getUid(), expId, null);
			} else {
				showDialog1(R.drawable.lhp_free_call_no,"未开通初步问询");
			}
			break;
		case R.id.cb_workingroom_awards:
			if (cb_awards.isSelected()) {
				intent.setClass(this, MyAwardsActivity.class);
				intent.putExtra("expert_id", expId);
				// The key is spelled "exper_type" here, unlike the "expert_type" key in the
				// fragment bundle.
				intent.putExtra("exper_type", expertType);
				startActivity(intent);
			} else {
				showDialog1(R.drawable.lhp_award_no,"暂无获奖信息");
			}
			break;
		case R.id.cb_workingroom_language:
			if (cb_language.isSelected()) {
				// The fixed prefix is five characters long, which matches the offset where
				// showDialog starts its red span.
				showDialog(R.drawable.lhp_free_call_yes,"能熟练使用"+languageStr+"工作");
			} else {
				showDialog1(R.drawable.lhp_free_call_no,"尚未设置其它语言！");
			}

			break;
		case R.id.workingroom_tv_description:
			intent.setClass(this, IntroductionActivity.class);
			intent.putExtra("expId", expId);
			startActivity(intent);
			break;
		case R.id.iv_dialog:

			// Purely informational; the button's listener is empty, so it only dismisses the
			// dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
							"客户点击您所设置的服务和价格可完成支付，随后打开与您的对话框。在咨询对话页面中，您也可以随时开具收费窗口，请客户完成线上支付和/或签订有关业务委托协议。")
					.setPositiveButton("我知道了",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
                                                    int id) {
								}
							});
			builder.create().show();
			break;

		case R.id.rl_evaluation:
			intent.setClass(this, CommentActivity.class);
			intent.putExtra("expId", expId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Same layout as showDialog1, but colors languageStr red from index 5; e.g. prefix "能熟练使用" (5
	 * chars) plus a 5-char language list gives a span over [5, 10). It is reached only when the
	 * language badge is selected, which the profile callback sets only after assigning
	 * languageStr.
	 */
	private void showDialog(int id, String dialogMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyWorkingRoomActivity.this);
		View dialogView = LayoutInflater.from(MyWorkingRoomActivity.this).inflate(R.layout.lawyer_homepage_dialog, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// 确定按钮
		Button btnFirm = (Button) dialogView.findViewById(R.id.lawyer_homepage_dialog_btn);
		btnFirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 图片
		ImageView imageView = (ImageView) dialogView.findViewById(R.id.lawyer_homepage_dialog_imageview);
		imageView.setBackgroundResource(id);
		// 提示文字，语言部分标红
		TextView tv = (TextView) dialogView.findViewById(R.id.lawyer_homepage_dialog_tv);
		SpannableStringBuilder style = new SpannableStringBuilder(dialogMsg);
		// SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would also be colored.
		style.setSpan(new ForegroundColorSpan(Color.RED), 5, 5+languageStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(style);
	}

	/**
	 * Plain-text variant used for the "not available" messages, with no colored span.
	 */
	private void showDialog1(int id, String dialogMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyWorkingRoomActivity.this);
		View dialogView = LayoutInflater.from(MyWorkingRoomActivity.this).inflate(R.layout.lawyer_homepage_dialog, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// 确定按钮
		Button btnFirm = (Button) dialogView.findViewById(R.id.lawyer_homepage_dialog_btn);
		btnFirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 图片
		ImageView imageView = (ImageView) dialogView.findViewById(R.id.lawyer_homepage_dialog_imageview);
		imageView.setBackgroundResource(id);
		// 提示文字
		TextView tv = (TextView) dialogView.findViewById(R.id.lawyer_homepage_dialog_tv);
		tv.setText(dialogMsg);
	}

	// 获取owner律师的基本信息
	private void getLawyerUserData() {
		// The avatar is loaded by its own call, independent of the profile request.
		Utility.setExpAvatar(this, expId, avatar);
		String url = "https://service.example/usr/ExpertInfo.do?v=1.0.3&ei=" + expId;
		GStoneHttpClient client = new GStoneHttpClient();
		// Both requests here are sent with authorization enabled.
		client.setEnableAuthorization(true);

		try {
			client.get(MyWorkingRoomActivity.this, url, new IJSONCallback() {

				@SuppressLint("ResourceAsColor")
				@Override
				public void onSuccess(JSONObject response) {
					try {
						// 获取律师数据
						expertType = response.optInt("t");
						// Has to run before mAdapter.updateDate below, because it is what creates
						// mAdapter.
						initTypeServiceTitle();
						titleName.setText(response.optString("n", "") 
								+ Utility.getExpType(expertType));

						// An empty or missing "ed" shows a centered placeholder; otherwise the
						// text is indented by two full-width spaces and top-aligned.
						if (response.optString("ed") != null
								&& !response.optString("ed").equals("")) {
							tv_description.setText("　　" + response.optString("ed"));
							tv_description.setGravity(Gravity.TOP);
						} else {
							tv_description.setText("暂无简介");
							tv_description.setGravity(Gravity.CENTER);
						}
						tv_LawyerName.setText(response.optString("n", ""));
						tv_LawyerGrade.setText(response.optString("g"));
						tv_CompanyName.setText(response.optString("cn", ""));
						tv_Signature.setText(response.optString("s"));
						tv_License_No.setText("执业证号："+response.optString("ln"));

						// The awards badge is selected only when "h" is present and a non-empty
						// array.
						if (response.has("h")
								&& response.optJSONArray("h").length() != 0) {
							JSONArray jaArray = response.getJSONArray("h");
							if (jaArray.length() > 0) {
								cb_awards.setSelected(true);
							} else {
								cb_awards.setSelected(false);
							}
						} else {
							cb_awards.setSelected(false);
						}

						// 初步问询是否开启
						if (response.optInt("ft") == 1) {
							cb_phone.setSelected(true);
						} else {
							cb_phone.setSelected(false);
						}
						// getJSONArray throws when "f" is missing, which jumps to the catch and
						// skips both the fee list and the language badge.
						JSONArray jsonArray_fee = response.getJSONArray("f");
						//将下载下来的费用结构数据制作成数组
						feeArrayList.clear();
						for (int i = 0; i < jsonArray_fee.length(); i++) {
							JSONObject object = (JSONObject) jsonArray_fee.get(i);
							Fee fee = new Fee();
							fee.setFee_name(object.optString("fn"));
							// The price goes through toString then parseFloat, so both a JSON
							// number and a numeric string work; e.g. 200 becomes 200.0f.
							fee.setPrice(Float.parseFloat(object.opt("p").toString()));
							feeArrayList.add(fee);
						}

						// Every fragment receives the same full list rather than a per-tab subset.
						mAdapter.updateDate(feeArrayList);

						// The language badge is selected only for a non-empty "ll" array; each
						// code is mapped by Util.getLanguageString and the names are joined, e.g.
						// two entries become "A、B".
						if (!response.has("ll")) {
							cb_language.setSelected(false);
						} else {
							JSONArray ja = response.getJSONArray("ll");
							if (ja.length() == 0) {
								cb_language.setSelected(false);
							} else {
								cb_language.setSelected(true);
								languageList.clear();
								for (int i = 0; i < ja.length(); i++) {
									languageList.add(Util.getLanguageString(ja.getInt(i)));
								}
								if (languageList.size() > 0) {
									languageStr = "";
									StringBuilder sb = new StringBuilder();
									for (int i = 0; i < languageList.size(); i++) {
										sb.append(languageList.get(i));
										// Adds the separator only between names, never after the
										// last one.
										if (i < languageList.size() - 1) {
											sb.append("、");
										}
									}
									languageStr = sb.toString();
								}
								cb_language.setSelected(true);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
					// Shows the failure description as a long toast; the screen keeps its empty
					// layout.
					Toast.makeText(getApplicationContext(), description,
							Toast.LENGTH_LONG).show();
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	private void setListener() {
		// The pager and the radio group drive each other: a swipe clicks the matching button,
		// whose checked-change handler calls setCurrentItem on the page already shown, so the
		// exchange stops there.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (rg_nav_content != null
						&& rg_nav_content.getChildCount() > position) {
					((RadioButton) rg_nav_content.getChildAt(position))
							.performClick();
					Log.i("---当前值---", "" + position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// With four tabs, a limit of 3 on each side keeps all fragments alive, so fee updates
		// reach fragments that are off screen.
		mViewPager.setOffscreenPageLimit(3);

		rg_nav_content
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId equals the tab index because initNavigationHSV sets each
						// button's id to its position, so getChildAt(checkedId) returns the
						// checked button.
						if (rg_nav_content.getChildAt(checkedId) != null) {
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft,
									((RadioButton) rg_nav_content
											.getChildAt(checkedId)).getLeft(),
									0f, 0f);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							// fillAfter keeps the indicator at the animation's end position, since
							// a TranslateAnimation does not move the view's layout.
							animation.setFillAfter(true);
							// 执行位移动画
							iv_nav_indicator.startAnimation(animation);
							mViewPager.setCurrentItem(checkedId); // ViewPager
																	// 跟随一起 切换
							// 记录当前 下标的距最左侧的 距离
							currentIndicatorLeft = ((RadioButton) rg_nav_content
									.getChildAt(checkedId)).getLeft();
							// Scrolls so that a tab past index 1 sits two tab widths from the left
							// edge, e.g. tab 3 at 810 px minus tab 2 at 540 px scrolls to 270;
							// tabs 0 and 1 give a negative target, which the scroll view clamps to
							// 0.
							mHsv.smoothScrollTo(
									(checkedId > 1 ? ((RadioButton) rg_nav_content
											.getChildAt(checkedId)).getLeft()
											: 0)
											- ((RadioButton) rg_nav_content
													.getChildAt(2)).getLeft(),
									0);
						}
					}
				});

	}

	// 动态添加RadioButton到RadioGroup
	private void initNavigationHSV() {
		// 清空
		rg_nav_content.removeAllViews();
		// removeAllViews above means a repeated profile response rebuilds the strip rather than
		// appending to it; each button gets id i, indicator width and zero padding.
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			rb.setId(i);
			rb.setText(tabTitle[i]);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					indicatorWidth, RadioGroup.LayoutParams.MATCH_PARENT);
			rb.setPadding(0, 0, 0, 0);
			rb.setLayoutParams(lp);
			rg_nav_content.addView(rb);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success the returned "serviceName" opens chat tied to that service; data is read
		// without a null check.
		if (Activity.RESULT_OK == resultCode) {
			String serviceName = data.getStringExtra("serviceName");
			data.getStringExtra("fee");
			HttpUtility.getGroupDataAndChat(this, AppContext.getCurrentUser().getUid(), expId, serviceName);
		}
	}

	/**
	 * Holds four fragments created up front, all sharing one argument bundle; the page count comes
	 * from tabTitle.
	 */
	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {// 根据子项的不同加载指定界面

		/**
		 * One bundle instance is passed to all four fragments as their arguments.
		 */
		Bundle fee_bundle = new Bundle();
        private List<Fragment> fragmentlist = new ArrayList<Fragment>();

        @SuppressLint("NewApi")
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
            // These values are read once, at construction, so the adapter must be built after
            // expertType is set, which initTypeServiceTitle ensures.
            fee_bundle.putInt("expert_id", expId);
            fee_bundle.putInt("expert_type", expertType);
			initialzeFragments(fee_bundle);
		}

		/**
		 * The insertion order fixes the tab mapping: 0 consultation, 1 document, 2 agency, 3
		 * private lawyer; updateDate casts by these indices.
		 */
		private void initialzeFragments(Bundle fee_bundle) {

			Fragment ft1 = new ConsultationFragment();
			ft1.setArguments(fee_bundle);
			fragmentlist.add(ft1);

			Fragment ft2 = new DocumentFragment();
			ft2.setArguments(fee_bundle);
			fragmentlist.add(ft2);

			Fragment ft3 = new AgencyFragment();
			ft3.setArguments(fee_bundle);
			fragmentlist.add(ft3);

			Fragment ft4 = new PrivateLawyerFragment();
			ft4.setArguments(fee_bundle);
			fragmentlist.add(ft4);

		}

		// 更新各页面的费用数据
		private void updateDate(ArrayList<Fee> feeList) {
			((ConsultationFragment) fragmentlist.get(0))
					.UpdateConsultationDate(feeList);
			((DocumentFragment) fragmentlist.get(1))
					.UpdateConsultationDate(feeList);
			((AgencyFragment) fragmentlist.get(2))
			.UpdateConsultationDate(feeList);
			((PrivateLawyerFragment) fragmentlist.get(3))
			.UpdateConsultationDate(feeList);
		}

		@Override
		public Fragment getItem(int arg0) {
			Fragment ft = null;
            // Each call puts the current static fee list into the shared bundle before returning a
            // fragment.
            fee_bundle.putParcelableArrayList("feeList", feeArrayList);
			switch (arg0) {
			case 0:
				ft = fragmentlist.get(0);
				break;
			case 1:
				ft = fragmentlist.get(1);
				break;
			case 2:
				ft = fragmentlist.get(2);
				break;
			case 3:// 私人律师
				ft = fragmentlist.get(3);
				break;
			// Positions outside 0 to 3 return null.
			default:
				break;
			}
			return ft;
		}

		@Override
		public int getCount() {
			return tabTitle.length;
		}
	}

	/**
	 * 根据expid获取律师评论列表
	 * 
	 * @param page
	 */
	private void getEvaluationlist(int page) {
		// The request sends a fixed c of 1 together with the requested page number.
		int c = 1;
		String url = "";
		url = "https://service.example/usr/CommentList.do?v=1.0.3";
		// E.g. expId 42 and page 0 append "&ei=42&c=1&p=0".
		url = url + "&ei=" + expId + "&c=" + c + "&p=" + page;

		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		try {
			client.get(MyWorkingRoomActivity.this, url, new IJSONCallback() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public void onSuccess(JSONObject response) {
					try {
						// A non-empty "s" array shows the comment block and hides the placeholder,
						// an empty one does the reverse, and a missing "s" leaves both as laid
						// out.
						if (response.has("s")) {
							JSONArray jsonArray = response.getJSONArray("s");
							if (jsonArray.length() > 0) {
								ll_comment.setVisibility(View.VISIBLE);
								tv_no_comments.setVisibility(View.GONE);
								for (int i = 0; i < jsonArray.length(); i++) {// 循环遍历（服务器端可能返回多条评论记录）
									JSONObject object = (JSONObject) jsonArray
											.get(i);
									tvEvaluationContent.setText(object
											.optString("c"));
									// "ts" is read as epoch milliseconds and shown as yyyy-MM-dd
									// in the default time zone.
									tvEvaluationTime.setText(sdf.format(new Date(object
													.optLong("ts"))));
									String user_name = object.optString("n", "");
									// Names starting with "1" are passed through
									// Util.getProtectedMobile before display.
									if(user_name.startsWith("1")){
										user_name = Util.getProtectedMobile(user_name);
									}
									tvEvaluationWho.setText(user_name);
									// Each comment's rating comes from its own "s" field,
									// defaulting to 5 when missing.
									ratingBar.setRating(object
											.optInt("s", 5));
								}
							} else {
								ll_comment.setVisibility(View.GONE);
								tv_no_comments.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Failures are ignored here, so the comment area keeps its layout state.
				@Override
				public void onFailure(int statusCode, String description) {
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

}
