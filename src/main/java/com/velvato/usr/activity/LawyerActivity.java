/*
 * Shows one expert's profile page: basic details, qualifications, badges for free consultation,
 * honours and languages, a four-tab pager of paid services, and the newest review. onCreate reads
 * the expert id from the intent, falling back to the current user's uid, then starts three
 * separate loads (avatar, profile JSON, reviews) whose callbacks fill the views. The profile
 * callback builds the service pager before fee data is applied to it. The activity also acts as
 * the ConsultationFragment listener, keeping feeList in step and posting the whole fee list on
 * each change, and while resumed a chat broadcast receiver reloads info or avatar when told to.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.velvato.common.DialogStyle;
import com.velvato.common.config.Config;
import com.velvato.common.content.PhotoPicker;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.net.NetCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.MessageDialog;
import com.velvato.gstonechat.GStoneChatLib;
import com.velvato.gstonechat.NoticeType;
import com.velvato.usr.R;
import com.velvato.usr.adapter.LawyerServiceAdapter;
import com.velvato.usr.adapter.ReviewsAdapter;
import com.velvato.usr.controller.LawyerController;
import com.velvato.usr.data.Fee;
import com.velvato.usr.data.ReviewInfo;
import com.velvato.usr.utils.HttpUtility;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.widget.SelectPicPopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides handling every click on the page itself, it answers ConsultationFragment's listener
 * calls, which read editable and expertType and report fee edits.
 */
public class LawyerActivity extends FragmentActivity implements
		ConsultationFragment.SavePraminfoListener, View.OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them alongside the
	 * PhotoPicker request codes, so the values must stay distinct from those.
	 */
	private static final int EDIT_BASIC_INFO_REQUEST = 1;
	private static final int EIDT_OVERVIEW_REQUEST = 2;
	private static final int EIDT_HORNOR_REQUEST = 3;
	/**
	 * Public so other screens can start a purchase with this code; a RESULT_OK answer opens a chat
	 * with the expert for the bought service.
	 */
	public static final int BUY_SERVICE_REQUEST = 4;

	private TextView tvTitle;
	private TextView tvName;
	private TextView tvLevel;
	private EditText tvCompany;
	private EditText tvCertNO;
	private TextView tvMood;
	private TextView tvOverview;
	private TextView tvAsk;
	private TextView tvWinning;
	private TextView tvLanguage;

	private ImageView ivPhoto;
	private TextView itemAsk;
	private TextView itemDocument;
	private TextView itemAgency;
	private TextView itemPrivate;
	private ViewPager pagerService;
	private View tabStrip;
	private ViewGroup listQulification;
	private ViewGroup vgReviewContainer;
	private ImageView iv_dialog;

	/**
	 * Width of one service tab in pixels, a quarter of the screen width; both the indicator
	 * strip's width and its translation are derived from it.
	 */
	private int itemWidth;

	/**
	 * Set once a non-empty review list is shown; until then tapping the reviews header does
	 * nothing.
	 */
	private boolean hasReviews;

	private LawyerServiceAdapter pagerAdapter;
	private View vBasicInfo;
	/**
	 * Expert id whose page is shown; used in every request URL, the avatar file name and the
	 * extras passed to other screens.
	 */
	private int eid;

	/**
	 * Guards photo replacement and the basic-info click target; it is read by initialize, so
	 * initializeActionBar must set it first.
	 */
	private boolean editable;
	private String expName;
	/**
	 * Expert type from field "t" of the profile JSON; it stays 0 until that response arrives.
	 */
	private int expertType;
	/**
	 * Local copy of the expert's fee list; saveServiceFee edits it in place and sends it in full,
	 * so it must match what the server last returned.
	 */
	private ArrayList<Fee> feeList;	
	private RefreshNewInfoBroadcastReceiver receiver;
	/**
	 * Language codes from "ll" and their display strings, rebuilt in parallel on every profile
	 * load.
	 */
	private ArrayList<String> languageStrList=new ArrayList<String>();
    private ArrayList<Integer> LanguageList=new ArrayList<Integer>();
    /**
     * Display strings joined with "、"; both the language dialog text and its colour span depend on
     * it.
     */
    private String languageStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_lawyer);
		// Must run before initialize, because it sets eid, editable and tvTitle, which initialize
		// and the load callbacks use.
		initializeActionBar();		
		initialize();
	}

	private void initializeActionBar() {

		eid = getIntent().getIntExtra("expert_id", AppContext.getCurrentUser().getUid());
		// expertType is still its default 0 at this point, since it is only filled from the
		// profile response.
		Log.v("info", "eid:"+eid+" type: "+expertType);
		editable = false;
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone);

		View customView = bar.getCustomView();
		tvTitle = (TextView) customView.findViewById(R.id.action_title);

		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View actionRight = customView.findViewById(R.id.action_right);
		// The right action button is hidden, so only the back action and the title are active.
		actionRight.setVisibility(View.GONE);
	}

	/**
	 * Binds the views, attaches this activity as click listener, and only then starts the loads,
	 * so every callback finds its target views in place.
	 */
	private void initialize() {

		View basicView = findViewById(R.id.container_basic_info);

		if (editable) {
			vBasicInfo = basicView.findViewById(R.id.tvBasicInfo);
			vBasicInfo.setOnClickListener(this);
		}

		ivPhoto = (ImageView) basicView.findViewById(R.id.ivPhoto);
		ivPhoto.setOnClickListener(this);

		tvName = (TextView) basicView.findViewById(R.id.tvName);
		tvLevel = (TextView) basicView.findViewById(R.id.tvLevel);
		tvCompany = (EditText) basicView.findViewById(R.id.tvCompany);
		tvCertNO = (EditText) basicView.findViewById(R.id.tvCertNO);
		tvMood = (TextView) basicView.findViewById(R.id.tvMood);
		tvOverview = (TextView) basicView.findViewById(R.id.tvOverview);
		tvOverview.setOnClickListener(this);
		listQulification = (ViewGroup) basicView
				.findViewById(R.id.container_qualification);

		tvAsk = (TextView) findViewById(R.id.tvAsk);
		tvAsk.setOnClickListener(this);
		tvWinning = (TextView) findViewById(R.id.tvWinning);
		tvWinning.setOnClickListener(this);
		tvLanguage = (TextView) findViewById(R.id.tvLanguage);
		tvLanguage.setOnClickListener(this);
		iv_dialog = (ImageView)findViewById(R.id.iv_dialog);
		iv_dialog.setOnClickListener(this);

		itemAsk = (TextView) findViewById(R.id.itemAsk);
		itemAsk.setOnClickListener(this);
		itemDocument = (TextView) findViewById(R.id.itemDocument);
		itemDocument.setOnClickListener(this);
		itemAgency = (TextView) findViewById(R.id.itemAgency);
		itemAgency.setOnClickListener(this);
		itemPrivate = (TextView) findViewById(R.id.itemPrivate);
		itemPrivate.setOnClickListener(this);
		findViewById(R.id.tvReviews).setOnClickListener(this);

		pagerService = (ViewPager) findViewById(R.id.pagerService);
		vgReviewContainer = (ViewGroup) findViewById(R.id.item_review_container);

		tabStrip = findViewById(R.id.indicator);

		// Created before any load so displayService and saveServiceFee never meet a null list.
		feeList = new ArrayList<Fee>();
		
		loadAvatar();
		loadLawyerInfo();
		loadReviews();
	}

	/**
	 * Called from displayBasicInfo on every profile load, so a reload replaces the pager adapter;
	 * the bundle carries the id, type and name the service fragments need.
	 */
	private void initializeService() {
		int width = getResources().getDisplayMetrics().widthPixels;
		// For a 1080-pixel-wide screen this gives 270 pixels per tab.
		itemWidth = width / 4;

		// Keeps all four service pages alive, the current one plus three others.
		pagerService.setOffscreenPageLimit(3);
		pagerService
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						// Moves the indicator with the finger: page 1 scrolled halfway (offset
						// 0.5) at 270 pixels per tab gives a translation of 405 pixels.
						float tranX = (arg0 + arg1) * itemWidth;
						tabStrip.setTranslationX(tranX);
					}

					@Override
					public void onPageSelected(int arg0) {

					}
				});

		Bundle bundle = new Bundle();
		bundle.putInt("expert_id", eid);
		bundle.putInt("expert_type", expertType);
		bundle.putString("expName", expName);
		
		Log.v("bundle",bundle.toString());

		pagerAdapter = new LawyerServiceAdapter(getSupportFragmentManager(),
				bundle);
		pagerService.setAdapter(pagerAdapter);

		tabStrip.getLayoutParams().width = itemWidth;
	}

	/**
	 * Jumps to a tab and snaps the indicator; index 2 with 270-pixel tabs sets a translation of
	 * 540.
	 */
	private void chagePager(int index) {
		int tranX = itemWidth * index;

		pagerService.setCurrentItem(index);
		tabStrip.setTranslationX(tranX);
	}

	/**
	 * Avatar objects for experts are named "e" plus the id, so expert 42 loads "e42.png".
	 */
	private void loadAvatar() {
		String filename = String
				.format("e%1$s.png", eid);
		
		AvatarLoader loader = new AvatarLoader();
		try {
			loader.loadAvatar(this, filename, new IBitmapCallback() {

				@Override
				public void OnSuccess(String objectKey, final Bitmap bmp) {
					// The bitmap callback may arrive off the UI thread, so the view update is
					// posted to it.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the expert's profile JSON; on success everything is drawn by displayLawyerInfo, on
	 * failure the server's description is shown as a toast.
	 */
	private void loadLawyerInfo() {
		try {

			String url = Config.getExpertInfoUrl(eid);
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(final JSONObject json) {
					Log.v("json", json.toString());
					displayLawyerInfo(json);
				}

				@Override
				public void onFailure(int code, final String description) {
					Toast.makeText(LawyerActivity.this, description,
							Toast.LENGTH_SHORT).show();
				}
			}, true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * getReviews may return a list directly as well as deliver one to the callback; both paths go
	 * through displayReviews, which replaces the shown item each time.
	 */
	private void loadReviews() {
		try {
			LawyerController biz = new LawyerController();
			List<ReviewInfo> reviews = biz.getReviews(this, eid, new NetCallback<List<ReviewInfo>>() {

				@Override
				public void onSuccess(List<ReviewInfo> reviews) {
					displayReviews(reviews);
				}

				@Override
				public void onFailure(int code, final String description) {
					Toast.makeText(LawyerActivity.this, description,
							Toast.LENGTH_SHORT).show();
				}
			});
			if (reviews != null)
				displayReviews(reviews);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Order matters: displayBasicInfo creates pagerAdapter, which displayService then fills with
	 * fees from "f"; a missing "f" passes null and leaves the fee list untouched.
	 */
	private void displayLawyerInfo(final JSONObject json) {
		if (json != null) {
			try {				
				displayBasicInfo(json);
				

				displayLawyerHonor(json);

				JSONArray feeArr = null;
				if (json.has("f"))
					feeArr = json.getJSONArray("f");
				displayService(feeArr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads profile fields by short keys; optString and optInt give an empty string or 0 when a
	 * key is missing, so absent fields blank the matching view.
	 */
	private void displayBasicInfo(final JSONObject json) {
		try {
			String name = json.optString("n");
			expertType=json.optInt("t");
			String level = json.optString("g");
			String company = json.optString("cn");
			String certNO = json.optString("ln");
			String mood = json.optString("s");
			String overview = json.optString("ed");
			
			// The title is the expert's name followed by a fixed suffix.
			tvTitle.setText(String.format("%1$s%2$s", name,"工作室"));			
			this.expName=name;
			// Type 2 experts get different labels on the second and fourth service tabs; other
			// types keep the layout's labels.
			if(expertType==2){
				itemDocument.setText("业务委托");
				itemPrivate.setText("财税顾问");
			}
			

			tvName.setText(name);
			tvLevel.setText(level);
			tvCompany.setText(company);
			tvCertNO.setText(getString(R.string.certificate_format, certNO));
			tvMood.setText(mood);
			tvOverview.setText(overview);

			JSONArray ql = null;
			if (json.has("ql")) {
				ql = json.getJSONArray("ql");
			}
			
			// Built here rather than in initialize because the fragments need expertType and
			// expName from this response.
			initializeService();

			displayQualification(ql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null array clears all qualification rows; otherwise each string is written into the row at
	 * its index.
	 */
	private void displayQualification(JSONArray arr) {
		if (arr == null) {
			listQulification.removeAllViews();
		} else {
			try {
				for (int i = 0; i < arr.length(); i++) {
					String text = arr.getString(i);
					loadQualificationItem(i, text);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses the existing child at this index, or inflates and appends a new row: with two rows
	 * present and three items, rows 0 and 1 are reused and a third is added.
	 */
	private void loadQualificationItem(int index, String text) {
		View v = null;

		if (index > -1 && listQulification.getChildCount() > index) {
			v = listQulification.getChildAt(index);
		} else {
			LayoutInflater inflater = LayoutInflater.from(this);
			v = inflater.inflate(R.layout.list_item_qualification_front, listQulification, false);
			listQulification.addView(v);
		}
		
		TextView tvName = (TextView)v.findViewById(R.id.item_name);
		tvName.setText(text);
	}

	/**
	 * Applies edited basic info returned by the edit screen; unlike displayBasicInfo it titles the
	 * page from the signed-in user's name and type name and leaves overview, type and services
	 * alone.
	 */
	private void updateBasicInfo(JSONObject json) {

		String name = json.optString("n");
		String level = json.optString("g");
		String company = json.optString("cn");
		String certNO = json.optString("ln");
		String mood = json.optString("s");

		AppUser user = AppContext.getCurrentUser();
		tvTitle.setText(String.format("%1$s%2$s", user.getName(),
				user.getUserTypeName()));

		tvName.setText(name);
		tvLevel.setText(level);
		tvCompany.setText(company);
		tvCertNO.setText(getString(R.string.certificate_format, certNO));
		tvMood.setText(mood);

		JSONArray ql = null;
		if (json.has("ql")) {
			try {
				ql = json.getJSONArray("ql");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		displayQualification(ql);
	}

	/**
	 * Badge rules: "ft" equal to 1 selects the free-consultation badge, any "h" key selects
	 * honours, and "ll" selects languages only when its array is non-empty.
	 */
	private void displayLawyerHonor(final JSONObject json) {
		try {
			int greenAsk = json.optInt("ft");
			boolean hasHonor = json.has("h");
			boolean hasLanguage = json.has("ll");

			tvAsk.setSelected(1 == greenAsk);
			tvWinning.setSelected(hasHonor);
			tvLanguage.setSelected(hasLanguage);
			
			if(hasLanguage){  
				JSONArray ja=json.getJSONArray("ll");
				if(ja.length()==0){
					tvLanguage.setSelected(false);
				}else{
					// the info can be reloaded, so start from empty lists
					LanguageList.clear();
					languageStrList.clear();
					for(int i=0;i < ja.length(); i++){
						LanguageList.add(ja.getInt(i));
						// Each code is mapped to its display string; codes [a, b] yield a
						// languageStr of their two strings joined by "、".
						languageStrList.add(Util.getLanguageString(ja.getInt(i)));
					}
					if(languageStrList.size()>0){
						StringBuilder builder=new StringBuilder();
						for(int i=0;i < languageStrList.size(); i++){
							builder.append(languageStrList.get(i));
							if(i<languageStrList.size()-1)
								builder.append("、");
						}
						languageStr=builder.toString();
						Log.v("languageStr", languageStr);
					}
					tvLanguage.setSelected(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds feeList from "fn" and "p" and hands it to the pager; "p" is parsed through its
	 * string form, so a missing or non-numeric price throws and the adapter is not updated for
	 * that load.
	 */
	private void displayService(JSONArray feeArr) {
		if (feeArr != null) {
			try {
				feeList.clear();
				if (feeArr.length() > 0) {
					for (int i = 0; i < feeArr.length(); i++) {
						JSONObject object = feeArr.getJSONObject(i);
						Fee fee = new Fee();
						fee.setFee_name(object.optString("fn"));
						fee.setPrice(Float.parseFloat(object.opt("p").toString()));
						feeList.add(fee);
					}
				}
				pagerAdapter.updateDate(feeList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty or null list leaves the container and hasReviews unchanged.
	 */
	private void displayReviews(List<ReviewInfo> reviews) {
		if (reviews == null || reviews.size() == 0) {

		} else {
			hasReviews = true;
			ReviewsAdapter adapter = new ReviewsAdapter(LawyerActivity.this, reviews);
			vgReviewContainer.removeAllViews();
			
			// Only the first review is rendered, by asking the adapter for position 0 directly
			// instead of binding it to a list view.
			View v = adapter.getView(0, null, vgReviewContainer);
			vgReviewContainer.addView(v);
		}
	}
	
	/**
	 * Used for the reviews screen; it passes the id under "expId".
	 */
	private void goActivity(Class<?> target){
		Intent intent = new Intent(LawyerActivity.this, target);
		intent.putExtra("expId", eid);
		startActivity(intent);
	}
	/**
	 * Opens the honours screen with the id and the type, the latter under the extra key
	 * "exper_type"; the result arrives with EIDT_HORNOR_REQUEST, which onActivityResult does not
	 * handle.
	 */
	private void goHonorActivity(){
		Intent intent = new Intent(LawyerActivity.this, MyAwardsActivity.class);
		intent.putExtra("expert_id",eid);
		intent.putExtra("exper_type", expertType);
		startActivityForResult(intent, EIDT_HORNOR_REQUEST);
	}
	/**
	 * The edited overview text comes back under "text" and is shown by onActivityResult.
	 */
	private void goIntroduceActivity(){
		Intent intent = new Intent(LawyerActivity.this,IntroductionActivity.class);
		intent.putExtra("expId", eid);	
		startActivityForResult(intent,EIDT_OVERVIEW_REQUEST);
	}

    private SelectPicPopupWindow menuWindow;
	/**
	 * Handles the photo popup's two buttons; the popup is dismissed first and the chosen picker
	 * result then returns through onActivityResult.
	 */
	private View.OnClickListener itemsOnClick=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:  // 拍照上传
				PhotoPicker.startCapture(LawyerActivity.this);
				break;
			case R.id.btn_pick_photo:  // 从相册中选择上传
				PhotoPicker.startPick(LawyerActivity.this);
				break;
			}
		}
    	
    };
	/**
	 * Uploads the cropped photo from the picker's cache, named by the signed-in user's mid plus
	 * ".png", and shows the bitmap once the upload reports success.
	 */
	private void saveMyPhoto() {
		Uri imgUri= PhotoPicker.getCacheRectPhotoUri(LawyerActivity.this);

		AppUser user = AppContext.getCurrentUser();	      
		AvatarLoader avatarLoader = new AvatarLoader();
		String filename = String.valueOf(user.getMid())+".png";
		try {
			avatarLoader.uploadAvatar(this, imgUri, filename, new IBitmapCallback() {
				
				@Override
				public void OnSuccess(String objectKey, final Bitmap bmp) {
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
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OSSException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 保存律所/律师信息, 并更新律所信息
	 * 
	 * @param json
	 */
	private void saveExpertInfo(final JSONObject json, final boolean showLoading) {
		try {

			String url = Config.getEditExpertInfoUrl();
			GStoneHttpClient client = GStoneHttpClient.create(true);
			// Both callbacks are empty, so a failed save leaves the locally edited feeList out of
			// step with the server without any notice.
			client.post(this, url, json, new IJSONCallback() {

				@Override
				public void onSuccess(final JSONObject json) {

				}

				@Override
				public void onFailure(int code, final String description) {

				}
			}, showLoading);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the incoming fee by name: a price of -1 removes that entry, any other price replaces
	 * the old one, and a name not found is appended as given. The whole list is then sent as "f";
	 * with [A:100] and A at -1 the request carries an empty array.
	 */
	private void saveServiceFee(Fee fee) {
		try {
			JSONObject json = new JSONObject();

			int index = -1;
			for (int i = 0; i < feeList.size(); i++) {
				Fee feeItem = feeList.get(i);

				if (feeItem.getFee_name().equals(fee.getFee_name())) {
					index = i;
					break;
				}
			}

			if (index > -1) {
				if (((float) -1) == fee.getPrice()) {
					feeList.remove(index);
				} else {
					Fee oldFee = feeList.get(index);
					oldFee.setPrice(fee.getPrice());
				}
			}else{
				feeList.add(fee);
			}

			JSONArray arr = new JSONArray();
			for (Fee feeItem : feeList) {
				JSONObject feeObj = new JSONObject();
				feeObj.put("fn", feeItem.getFee_name());
				feeObj.put("p", feeItem.getPrice());

				arr.put(feeObj);
			}

			json.put("f", arr);

			saveExpertInfo(json, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Read by ConsultationFragment to decide whether fees can be edited.
	 */
	@Override
	public boolean getIsEditable() {
		return editable;
	}

	@Override
	public void OnEditPranminfo() {

	}

	@Override
	public int getExpType() {	
		return expertType;
	}

	/**
	 * Fee edits from the service fragments are saved right away with a loading indicator.
	 */
	@Override
	public void onFeeChanged(Fee fee) {
		saveServiceFee(fee);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_dialog:		
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("客户点击您所设置的服务和价格可完成支付，"+"随后打开与您的对话框。在咨询对话页面中，"+"您也可以随时开具收费窗口，请客户完成线上支付和/或签订有关业务委托协议。");
			builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			});
			AlertDialog alertDialog=builder.create();
			alertDialog.show();
			break;
		// When editable, a popup offers camera or gallery; otherwise the avatar viewer opens with
		// the same "e" plus id key used when loading.
		case R.id.ivPhoto:
			if (editable) {
				menuWindow = new SelectPicPopupWindow(LawyerActivity.this,
						itemsOnClick);
				menuWindow.showAtLocation(v, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {				
				IntentUtils.goAvatarPhotoViewerActivity(this, 0, "e"+String.valueOf(eid));
			}
			break;
		case R.id.tvAsk:
			// The selected state mirrors "ft" from the profile, so only experts offering free
			// consultation get the confirm dialog that opens a chat with no service name.
			if (tvAsk.isSelected()) {			
				MessageDialog dialog=new MessageDialog(DialogStyle.OK_CANCEL);
				dialog.setTitle("提示");
				dialog.setMessage("提供初步咨询");
				dialog.setOnOKClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HttpUtility.getGroupDataAndChat(LawyerActivity.this,AppContext.getCurrentUser().getUid(), eid,null);
					}
				});
				dialog.show(getFragmentManager(), null);
			} else {
				showDialog1(R.drawable.lhp_free_call_no, "未开通初步问询");
			}
			break;
		case R.id.tvWinning:
			goHonorActivity();
			break;
		case R.id.tvLanguage:
			// Selected only after a non-empty "ll", which is also when languageStr is set;
			// showDialog relies on that.
			if (tvLanguage.isSelected()) {
				showDialog(R.drawable.lhp_free_call_yes,"能熟练使用"+languageStr+"工作");
			} else {
				showDialog1(R.drawable.lhp_free_call_no, "尚未设置其它语言！");
			}
			break;

		case R.id.tvOverview:
			goIntroduceActivity();
			break;

		// The four tab labels map in order to pager pages 0 to 3.
		case R.id.itemAsk:
			chagePager(0);
			break;
		case R.id.itemDocument:
			chagePager(1);
			break;
		case R.id.itemAgency:
			chagePager(2);
			break;
		case R.id.itemPrivate:
			chagePager(3);
			break;
			
		case R.id.tvReviews:
			if(hasReviews)
				goActivity(CommentActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same as showDialog1 but colours the language part black: the text starts with a
	 * five-character prefix, so the span runs from index 5 over languageStr's length.
	 */
	private void showDialog(int src,String text){
		AlertDialog.Builder builder=new AlertDialog.Builder(LawyerActivity.this);
		final View diview=LayoutInflater.from(LawyerActivity.this).inflate(R.layout.lawyer_homepage_dialog, null);
		builder.setView(diview);
		// The custom view is looked up on the inflated layout, so wiring it after show() still
		// reaches the displayed widgets.
		final AlertDialog dialog=builder.create();
		dialog.show();
		Button btn=(Button)diview.findViewById(R.id.lawyer_homepage_dialog_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
			}
		});
		ImageView iv=(ImageView)diview.findViewById(R.id.lawyer_homepage_dialog_imageview);
		iv.setBackgroundResource(src);
		TextView tv=(TextView)diview.findViewById(R.id.lawyer_homepage_dialog_tv);	
		SpannableStringBuilder ssb=new SpannableStringBuilder(text);
		ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 5, 5+languageStr.length() , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(ssb);	
	}
	
	private void showDialog1(int src,String text){
		AlertDialog.Builder builder=new AlertDialog.Builder(LawyerActivity.this);
		final View diview=LayoutInflater.from(LawyerActivity.this).inflate(R.layout.lawyer_homepage_dialog, null);
		builder.setView(diview);
		final AlertDialog dialog=builder.create();
		dialog.show();
		Button btn=(Button)diview.findViewById(R.id.lawyer_homepage_dialog_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
			}
		});
		ImageView iv=(ImageView)diview.findViewById(R.id.lawyer_homepage_dialog_imageview);
		iv.setBackgroundResource(src);
		TextView tv=(TextView)diview.findViewById(R.id.lawyer_homepage_dialog_tv);	
		tv.setText(text);	
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for all request codes.
		if (RESULT_OK == resultCode) {
			Log.v("requestCode", String.valueOf(requestCode));
			switch (requestCode) {
			case EDIT_BASIC_INFO_REQUEST:
				try {
					JSONObject basicInfo = new JSONObject(
							data.getStringExtra("data"));
					updateBasicInfo(basicInfo);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case EIDT_OVERVIEW_REQUEST:
				try {
					tvOverview.setText(data.getStringExtra("text"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case BUY_SERVICE_REQUEST:
				try {
					String serviceName = data.getStringExtra("serviceName");
					// A completed purchase opens a chat with the expert, passing the bought
					// service's name.
					HttpUtility.getGroupDataAndChat(LawyerActivity.this,AppContext.getCurrentUser().getUid(), eid,serviceName);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Photo flow runs capture or pick, then crop (PHOTO_ZOOM_REQUEST), then upload in
			// saveMyPhoto.
			case PhotoPicker.PHOTO_CAPTURE_REQUEST: // photo taken with the camera
				try {
					Uri imgUri= PhotoPicker.getCachePhotoUri(LawyerActivity.this);
					PhotoPicker.startZoom(this, imgUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PhotoPicker.PHOTO_PICK_REQUEST: // photo picked from the gallery
				try {
					// The gallery result carries its image in the intent data, so a null intent
					// skips cropping.
					if (data != null) {
						Uri imgUri = data.getData();
						PhotoPicker.startZoom(this, imgUri);
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PhotoPicker.PHOTO_ZOOM_REQUEST: // photo cropped
				try {
					saveMyPhoto();	
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Registered on every resume and removed on every pause, so refresh notices are only
		// handled while the page is visible.
		registerRefreshNewInfoReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterRefreshNewInfoReceiver();
	}

	private void registerRefreshNewInfoReceiver() {
		try {
			// Without a chat login no receiver is created, and unregister then does nothing
			// because receiver stays null.
			if(GStoneChatLib.getIsLogined()) {
		        receiver = new RefreshNewInfoBroadcastReceiver();
		        IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		        // A non-zero priority on the chat library's new-message action sets this
		        // receiver's place among ordered receivers of that broadcast.
		        filter.setPriority(9);
		        registerReceiver(receiver, filter);
		    }
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void unregisterRefreshNewInfoReceiver() {
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				// Cleared so a second pause without a new registration does not unregister twice.
				receiver = null;
			}
		}
		catch(Exception ex) {
		}
	}

	/**
	 * Looks only at the last message of the "admin" conversation; "nt" defaults to 0, which
	 * matches neither notice, so other messages cause no reload. If that last message is still an
	 * update notice, any later new-message broadcast reloads again.
	 */
	private void refreshInfo() {
		EMConversation conv = EMChatManager.getInstance().getConversation("admin");
		if (conv != null) {
			try {
		        if(conv.getMsgCount()!=0){
		        	int notify_type = conv.getLastMessage().getIntAttribute("nt", 0);
		        	// 11: basic info changed
		        	if(notify_type==NoticeType.INFO_UPDATE){
		        		loadLawyerInfo();
			        }
		        	// 13: avatar changed
		        	if(notify_type==NoticeType.AVATAR_UPDATE){
		        		loadAvatar();
			        }
		        }				
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}			
		}
	}

	/**
	 * 新消息广播接收者
	 *
	 */
	private class RefreshNewInfoBroadcastReceiver extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	refreshInfo();	        
	    }
	}
	
}
