/*
 * Shows a service account screen in one of two modes picked by the "isAdvencedCount" intent extra.
 * In basic mode it fetches prices from the server, stores each in the app settings and shows
 * monthly and yearly prices for the service type passed in the intent. In advanced mode it hides
 * the buy entrance and makes the service rows clickable, opening documents, web pages or a new
 * chat group. Two footer texts get clickable red spans that open a specification screen or an
 * explanatory dialog. A RESULT_OK from an activity started for a result switches the screen to
 * advanced mode.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.AppConfig;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.usr.R;
import com.loopj.android.http.RequestParams;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 365基础服务，365高级服务产品购买及体验界面
 * 
 */
public class Account365Activity extends Activity implements
		View.OnClickListener {

	// 基础服务 ui
	// 显示服务价格
	private TextView tvPriceMonth, tvPriceYear;
	// 按月、按年购买的布局
	private LinearLayout llPriceMonth, llPriceYear;
	// 服务项目行
	private RelativeLayout rlSpecialty, rlServiceOnline, rlSaveInCloud,
			rlDoc, rlAdvancedLawExperience, rlStatistics;
	// 购买入口布局
	private LinearLayout llBuyEntrance;
	// ActionBar标题
	private TextView tvActionBarTitle;
	// 底部文字
	private TextView tvRender, tvBottomRender;

	/**
	 * Read from the intent in onCreate and set to true by onActivityResult; nothing here sets it
	 * back to false.
	 */
	private boolean isAdvencedCount;

	public static final int GO_PAYMENT_REQUEST_CODE = 0x1;

	private ImageView ivArrow1, ivArrow2, ivArrow3, ivArrow4, ivArrow5,
			ivArrow6;

	/**
	 * Set while a create-group request is in flight so repeated taps do not start a second one;
	 * each callback path and the catch clear it.
	 */
	private boolean mIsCreateGroup = false;

	/**
	 * From the "service_type_365" extra, -1 when absent, which setPrice handles in its default
	 * case and so shows no price.
	 */
	private int serviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_365);
		// 判断显示哪一种服务
		isAdvencedCount = getIntent().getBooleanExtra("isAdvencedCount", false);
		initActionBar();
		initView();
		getData();
	}

	private void getData() {
		// Set before the request starts so the price callback, which calls setPrice(serviceType),
		// sees the intent's value.
		serviceType = getIntent().getIntExtra("service_type_365", -1);
		if (!isAdvencedCount) {
			get365Price();
		}
	}

	// 设置action bar
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View actionBarLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_my_custom, null);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(actionBarLayout, layout);
		// 返回上一界面的按钮
		View cancelLayout = actionBarLayout
				.findViewById(R.id.actionbar_custom_back);
		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Account365Activity.this.finish();
			}
		});
		tvActionBarTitle = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_custom_tv);
		if (isAdvencedCount) {
			tvActionBarTitle.setText("高级账户");
		} else {
			tvActionBarTitle.setText("基础账户");
		}
		TextView tvRight = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_custom_right_tv);
		tvRight.setVisibility(View.GONE);
	}

	private void initView() {
		// 公用ui

		// 价格行
		llPriceMonth = (LinearLayout) findViewById(R.id.account_365_price_month);
		llPriceYear = (LinearLayout) findViewById(R.id.account_365_price_year);
		// 体验行
		rlAdvancedLawExperience = (RelativeLayout) findViewById(R.id.account_365_advanced_law_expericence_rl);
		rlDoc = (RelativeLayout) findViewById(R.id.account_365_doc_rl);
		rlSaveInCloud = (RelativeLayout) findViewById(R.id.account_365_save_on_cloud_rl);
		rlServiceOnline = (RelativeLayout) findViewById(R.id.account_365_service_online_rl);
		rlSpecialty = (RelativeLayout) findViewById(R.id.account_365_specialty_introduce_rl);
		rlStatistics = (RelativeLayout) findViewById(R.id.account_365_statistics_rl);
		// 底部文字描述
		tvRender = (TextView) findViewById(R.id.account_365_render_tv);
		// 购买入口
		llBuyEntrance = (LinearLayout) findViewById(R.id.account_365_buy_entrance_ll);
		// 服务价格显示
		tvPriceMonth = (TextView) findViewById(R.id.account_365_price_month_tv);
		tvPriceYear = (TextView) findViewById(R.id.account_365_price_year_tv);
		// 底部红色文字描述
		tvBottomRender = (TextView) findViewById(R.id.account_365_bottom_render_tv);
		// Spans are placed at fixed offsets, so after trim this text must be at least 25
		// characters and tvRender's at least 22, or setSpan throws IndexOutOfBoundsException.
		tvBottomRender
				.setText(getSpannableString(tvBottomRender.getText().toString()
						.trim()));
		tvBottomRender.setMovementMethod(LinkMovementMethod.getInstance());
		tvRender.setText(getLinkedStr(tvRender.getText().toString().trim()));
		tvRender.setMovementMethod(LinkMovementMethod.getInstance());

		ivArrow1 = (ImageView) findViewById(R.id.account_365_iv2_1);
		ivArrow2 = (ImageView) findViewById(R.id.account_365_iv2_2);
		ivArrow3 = (ImageView) findViewById(R.id.account_365_iv2_3);
		ivArrow4 = (ImageView) findViewById(R.id.account_365_iv2_4);
		ivArrow5 = (ImageView) findViewById(R.id.account_365_iv2_5);
		ivArrow6 = (ImageView) findViewById(R.id.account_365_iv2_6);

		llPriceMonth.setOnClickListener(this);
		llPriceYear.setOnClickListener(this);

		// Called last because it changes the visibility of rows and arrows found above.
		initAdvencedAccountUi();
	}

	/**
	 * Does nothing in basic mode, so the service rows get no click listener there. Running it
	 * again from onActivityResult only re-sets listeners and visibilities.
	 */
	private void initAdvencedAccountUi() {
		if (isAdvencedCount) {
			tvActionBarTitle.setText("高级账户");
			rlAdvancedLawExperience.setOnClickListener(this);
			rlDoc.setOnClickListener(this);
			rlSaveInCloud.setOnClickListener(this);
			rlServiceOnline.setOnClickListener(this);
			rlSpecialty.setOnClickListener(this);
			rlStatistics.setOnClickListener(this);
			llBuyEntrance.setVisibility(View.GONE);
			rlSpecialty.setVisibility(View.GONE);
			findViewById(R.id.account_365_service_cutting_line).setVisibility(
					View.GONE);
			ivArrow1.setVisibility(View.VISIBLE);
			ivArrow2.setVisibility(View.VISIBLE);
			ivArrow3.setVisibility(View.VISIBLE);
			ivArrow4.setVisibility(View.VISIBLE);
			ivArrow5.setVisibility(View.VISIBLE);
			ivArrow6.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * These settings are written by get365Price under the integer type keys the server sends.
	 */
	private void setPrice(int serviceType) {
		float priceCompanyMonth = AppConfig.getAppSettingFloat(this,
				"18");
		float pricePersonalMonth = AppConfig.getAppSettingFloat(this,
				"20");

		float priceCompanyYear = AppConfig.getAppSettingFloat(this,
				"17");
		float pricePersonalYear = AppConfig.getAppSettingFloat(this,
				"19");

		switch (serviceType) {

		// Shows the cheaper of company and personal with a suffix; company 30.0 and personal 20.0
		// give "￥20.0" then the suffix, since float concatenation prints the decimal.
		case 0:
			// 显示两种价格中较低者
			tvPriceMonth
					.setText("￥"
							+ (priceCompanyMonth > pricePersonalMonth ? pricePersonalMonth
									: priceCompanyMonth) + "起");
			tvPriceYear
					.setText("￥"
							+ (priceCompanyYear > pricePersonalYear ? pricePersonalYear
									: priceCompanyYear) + "起");
			break;

		// 7 shows company prices only and 8 personal only; any other type, including -1, leaves
		// the price texts unchanged.
		case 7:
			tvPriceMonth.setText("￥" + priceCompanyMonth);
			tvPriceYear.setText("￥" + priceCompanyYear);
			break;

		case 8:
			tvPriceMonth.setText("￥" + pricePersonalMonth);
			tvPriceYear.setText("￥" + pricePersonalYear);
			break;

		default:
			break;
		}
	}

	// 价格行的单击事件处理
	private void goPayment365Activity(int whichBtn) {
	}

	// 点击底部文字描述：服务说明，跳转到服务说明页面
	private SpannableStringBuilder getLinkedStr(String str) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		ClickableSpan spanv1 = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Account365Activity.this,
						ProductSpecification365Activity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.red));
				ds.setUnderlineText(false);
			}

		};
		// Covers characters 18 to 21 of the trimmed text; the exclusive flags keep the span from
		// growing when text is inserted at either end.
		ssb.setSpan(spanv1, 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	// 底部文字显示事件处理，点击显示相关说明
	private SpannableStringBuilder getSpannableString(String str) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		ClickableSpan spanv1 = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				showDialog(getResources().getString(
						R.string.account_365_special_service));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.red));
				ds.setUnderlineText(false);
			}

		};
		// Three separate spans over characters 0–6, 18–21 and 23–24, each opening the same dialog
		// with a different string resource.
		ssb.setSpan(spanv1, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ClickableSpan spanv2 = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				showDialog(getResources().getString(
						R.string.account_365_dialog_professional_field));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.red));
				ds.setUnderlineText(false);
			}

		};
		ssb.setSpan(spanv2, 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ClickableSpan spanv3 = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				showDialog(getResources().getString(
						R.string.account_365_dialog_region));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.red));
				ds.setUnderlineText(false);
			}

		};
		ssb.setSpan(spanv3, 23, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	// 单击事件处理
	@Override
	public void onClick(View v) {
		// Checked before the switch, so without a network every click, price rows included, only
		// shows the toast.
		if (!AndroidUtil.isNetworkAvailable(this)) {
			ToastUtils.makeText(this, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
			return;
		}
		switch (v.getId()) {
		// 价格行按键
		case R.id.account_365_price_month:
			goPayment365Activity(1);
			break;
		case R.id.account_365_price_year:
			goPayment365Activity(2);
			break;

		// 点击服务后---进入聊天界面
		case R.id.account_365_service_online_rl:
			if (isAdvencedCount) {

				// A null second member means the group list holds only the current user's URI.
				createChatGroup(AppContext.getCurrentUser().getUri(), null, 4);// 创建365在线服务的聊天组
			}
			break;
		// 点击上传/下载文件--进入我的文档
		case R.id.account_365_save_on_cloud_rl:
			if (isAdvencedCount) {
				Intent documentIntent = new Intent(this,
						MyDocumentActivity.class);
				startActivity(documentIntent);
			}
			break;
		// 高级法律经验
		case R.id.account_365_advanced_law_expericence_rl:
			if (isAdvencedCount) {
				Intent lawExaminationIntent = new Intent(this,
						GstoneWebViewActivity.class);
				lawExaminationIntent.putExtra("web_type",
						"3");// 法律检查
				startActivity(lawExaminationIntent);
			}
			break;
		// 查看统计
		case R.id.account_365_statistics_rl:
			if (isAdvencedCount) {
				Intent statisticsIntent = new Intent(this,
						GstoneWebViewActivity.class);
				statisticsIntent.putExtra("web_type",
						"4");
				startActivity(statisticsIntent);
			}
			break;
		default:
			break;
		}
	}

	private void get365Price() {
		String url = Config.getPlus365ServicePriceUrl();
		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						JSONArray ja = json.getJSONArray("ps");

						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							// Each entry's integer type becomes the setting key and its price the
							// value; setPrice reads those keys back.
							String key = String.valueOf(jo.getInt("t"));
							float value = (float) jo.getDouble("p");
							AppConfig.setAppSettingFloat(
									getApplicationContext(), key, value);
						}

						// Reached only if every entry parsed; a JSONException part way leaves
						// earlier entries stored but skips updating the price texts.
						setPrice(serviceType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {
				}

			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void createChatGroup(String hostUri, String hisUri, int type) {
		if (!mIsCreateGroup) {
			mIsCreateGroup = true;
			String url = "https://api.example/usr/CreateGroup.do?v=2.2.2";
			RequestParams params = new RequestParams();
			// The members go as a JSON array under "ml" with the type under "t"; hisUri is added
			// only when non-empty.
			ArrayList<String> uriList = new ArrayList<String>();
			uriList.add(hostUri);
			if (!TextUtils.isEmpty(hisUri)) {
				uriList.add(hisUri);
			}
			JSONArray jsonArray = new JSONArray(uriList);
			params.put("ml", jsonArray);
			params.put("t", Integer.valueOf(type));
			// Makes the client send the params as a JSON body instead of form fields.
			params.setUseJsonStreamer(true);

			Log.v("url", url);
			Log.v("params", params.toString());

			try {
				GStoneHttpClient.create(true).post(this, url, params,
						new IJSONCallback() {

							@Override
							public void onSuccess(JSONObject json) {
								// optLong yields 0 when "gi" is missing, and that 0 is still
								// passed on as the group id.
								Long groupId = json.optLong("gi");
								Log.v("groupId", String.valueOf(groupId));
								Intent intent = new Intent(Account365Activity.this, ChatActivity.class);
								// With CLEAR_TOP an existing ChatActivity in the task is brought
								// forward and the activities above it are closed instead of
								// stacking another.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("chatType",
										2);
								intent.putExtra("groupId",
										String.valueOf(groupId));
								intent.putExtra("title", "小绿");
								startActivity(intent);
								mIsCreateGroup = false;
							}

							@Override
							public void onFailure(int code, String description) {
								mIsCreateGroup = false;
							}

							@Override
							public void onFailure() {
								mIsCreateGroup = false;
								super.onFailure();
							}

						}, true);
			} catch (Exception e) {
				// Cleared here as well, so an exception thrown by post does not leave the flag set
				// and block later taps.
				mIsCreateGroup = false;
				e.printStackTrace();
			}
		}
	}

	private void showDialog(String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.account_365_dialog, null);
		builder.setView(view);
		TextView textView = (TextView) view
				.findViewById(R.id.account_365_dialog_content_tv);
		textView.setText(content);
		// The listener is empty; the dialog closes through the button's default dismissal.
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is not checked, so RESULT_OK from any activity started for a result
		// switches to advanced mode.
		if (resultCode == Activity.RESULT_OK) {
			isAdvencedCount = true;
			initAdvencedAccountUi();
		}
	}
}
