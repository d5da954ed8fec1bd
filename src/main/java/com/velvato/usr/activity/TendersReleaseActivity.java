/*
 * Screen for creating or editing a tender. It collects a title, description, sponsor, bid
 * deadline, images and the type, region, bid-content and grade choices, then posts them to the
 * server. When started with a tenderId, it first loads that tender and fills the form with it.
 * Images come from the camera or from onNewIntent and are uploaded to file storage; the handler
 * then rebuilds the image strip on the main thread. A successful save stores the server id and
 * sets isSaved, which forwarding, the web view and later updates require. After a successful
 * confirm, the handler opens a dialog that leads to pubTender.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.LocalFile;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.utils.StringUtil;
import com.velvato.common.utils.Util;
import com.velvato.common.widget.CustomProgressDialog;
import com.velvato.usr.R;
import com.velvato.usr.adapter.HorizontalScrollViewAdapter;
import com.velvato.usr.config.Config;
import com.velvato.usr.utils.DateUtil;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.ToastUtil;
import com.velvato.usr.widget.MyHorizontalScrollView;
import com.velvato.usr.widget.ReleaseDialog;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the form buttons and for taps on items in the image
 * strip; onClick(View, int) handles the strip taps.
 */
@SuppressLint({ "UseSparseArrays", "HandlerLeak", "InflateParams", "SimpleDateFormat",
		"ClickableViewAccessibility" })
public class TendersReleaseActivity extends Activity implements
		View.OnClickListener, MyHorizontalScrollView.OnItemClickListener {

	public static final int REQUEST_IMAGE_ALBUM = 0;
	// Request code for the camera intent. onActivityResult tests it in its own branch, before the
	// RESULT_OK switch that handles the scan, forward and advance codes.
	private static final int TAKE_PICTURE = 0;
	// Request code passed by startPhotoZoom when it launches the crop intent.
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int QR_SCAN_REQUEST = 3;
	private static final int LOGIN_WEB_REQUEST = 4;
	private static final int FORWARD_DOC = 5;
	private static final int GOADVANCECODE = 6;
	public static final int RELEASE = 1021;

	private LinearLayout mBtSave;
	private EditText mEtTitle, mEtDescription, mEtSponsor;
	// Trimmed form text. inspectTender fills these and submitTenders sends them, so validation
	// must run before every submit.
	private String description, title, sponsor;
	private TextView mEtTendersTime;
	private HorizontalScrollViewAdapter mAdapter;
	private MyHorizontalScrollView horizontalScrollView;
	private LinearLayout mConfirm, mTranspond;
	private PopupWindow popupWindow;
	private Context context;
	private ActionBar actionBar;
	private ViewGroup actionBarLayout;

	private LinearLayout mLLUpload, mLLSelectDate, mLLAdvance, rlRelease;

	// Local image paths from the camera and from onNewIntent. The list is never cleared, so each
	// upload sends every path gathered so far; camera adds stop at 50.
	private ArrayList<String> photosArrayList = new ArrayList<String>();
	// Integer choices sent as bl, t and al. initView seeds type and region with 0, which
	// creatDialog uses as its unrestricted choice.
	private List<Integer> radioList = new ArrayList<Integer>();
	private List<Integer> typeList = new ArrayList<Integer>();
	private List<Integer> regionList = new ArrayList<Integer>();

	// Checked state per dialog position, recreated each time creatDialog runs, so it holds only
	// the clicks from the current dialog.
	private Map<Integer, Boolean> listMaps;
	// Today's year, month and day strings from setTime. creatDate uses them as the picker's start
	// values, so setTime must run first.
	private String[] dates;
	// Deadline in epoch milliseconds. It is set from the server detail or the date picker, and
	// getBidTime recomputes it from the date text just before a submit.
	private long bidTime;
	private long proclaimTime;
	// -1 while creating a new tender. It becomes the server id after a load or save, and
	// submitTenders sends it as ti only once isSaved is true.
	private int tenderId;
	// True after a detail load or a successful save. It gates forwarding, the web view and sending
	// ti.
	private boolean isSaved;
	// Which button started the submit: true for save, which shows a toast; false for confirm,
	// which leads to the publish dialog.
	private boolean isSave;
	private int flag;
	// Grade sent as g. It comes from the detail response or from the advance screen, where -1
	// means no grade was returned.
	private int grade;
	// Whether the choice lists hold values worth passing to the advance screen.
	private boolean haveData;
	// Images shown in the strip and preferred by submit and the viewer. It is cleared when a new
	// upload starts, so both then fall back to lisenceList.
	private List<String> listimage = new ArrayList<String>();
	// Created on the main thread, so its messages run there. The two checks are independent: what
	// 2 follows a successful confirm submit and opens the publish dialog, and arg1 1 follows the
	// last successful upload and rebuilds the strip from lisenceList.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				commitReminde();
				break;
			}
			if (msg.arg1 == 1) {
				mAdapter = new HorizontalScrollViewAdapter(context,
						lisenceList);
				horizontalScrollView.initDatas(mAdapter, lisenceList.size());
			}
			super.handleMessage(msg);
		}
	};
	// Camera output file path. takePhoto sets it and onActivityResult reads it when the camera
	// returns.
	private String path = "";
	// Storage paths returned by upload callbacks. uploadLienceImg replaces this list on every
	// call.
	private ArrayList<String> lisenceList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_invitetenders);
		// The popup is built before context is assigned, but its listeners read context only when
		// clicked, which is after onCreate.
		initPopWindow();
		context = this;
		// The custom action bar replaces the title. Its right area closes the screen, the more
		// icon toggles the popup under the bar, and a tap elsewhere on the bar only dismisses the
		// popup.
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tenders_release_ationbar, null);
		actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		// Logs the bar height before layout and again from a posted runnable, which runs after the
		// view has been laid out.
		Log.e("height", actionBar.getHeight() + "-----height");
		actionBarLayout.post(new Runnable() {
			@Override
			public void run() {
				Log.e("height", actionBar.getHeight() + "-----height");
			}
		});
		actionBarLayout.findViewById(R.id.ll_tenders_actionbar_right)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TendersReleaseActivity.this.finish();
					}
				});
		actionBarLayout.findViewById(R.id.iv_tenders_release_more)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							popupWindow.showAsDropDown(getActionBar()
									.getCustomView());
						}
					}
				});
		actionBarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		initView();
		// -1 means a new tender; any other id loads that tender for editing.
		tenderId = getIntent().getIntExtra("tenderId", -1);
		if (tenderId != -1) {
			addData();
		}
		// addData is asynchronous, so setTime's text for today is shown first and the server's bid
		// time replaces it when the detail arrives.
		setTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("height", actionBar.getHeight() + "-----height2");
	}

	private void addData() {
		// Fetches the tender detail with ti appended to the query. The lists, grade and isSaved
		// are set inside the callback, and a failure leaves the form empty.
		GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
		gStoneHttpClient.setEnableAuthorization(true);
		String url = "https://tenders.example/usr/TenderDetail.do?v=1.0.3";
		url += ("&ti=" + tenderId);
		try {
			gStoneHttpClient.get(context, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					// Set before parsing, so it stays true even if a JSONException stops parsing
					// partway through.
					haveData = true;
					try {
						String tenderTitle = response.optString("tt");
						String desc = response.optString("td");
						grade = response.optInt("g");
						String tenderSponsor = response.optString("tn");

						int count = response.optInt("i");
						String bidTimeText = response.optString("bt");

						List<String> phoneNums = new ArrayList<String>();
						JSONArray arrayPhoneNums = response.optJSONArray("tl");
						// optJSONArray returns null for a missing key, so a missing tl or il is
						// skipped.
						for (int index = 0; arrayPhoneNums != null && index < arrayPhoneNums.length(); index++) {
							String string = arrayPhoneNums.getString(index);
							phoneNums.add(string);
						}
						JSONArray arraytypes = response.optJSONArray("t");
						// The server lists replace the lists seeded by initView, including their 0
						// entries.
						typeList = Util.toListForJson(arraytypes);
						JSONArray arrayerregions = response.optJSONArray("al");
						regionList = Util.toListForJson(arrayerregions);
						JSONArray arraycontent = response.optJSONArray("bl");
						radioList = Util.toListForJson(arraycontent);
						JSONArray arrayimage = response.optJSONArray("il");
						List<String> imageList = new ArrayList<String>();
						for (int index = 0; arrayimage != null && index < arrayimage.length(); index++) {
							String string = arrayimage.getString(index);
							imageList.add(string);
						}
						dataSynchroniz(tenderTitle, desc, 
								 tenderSponsor, count,
								bidTimeText, imageList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A loaded tender counts as saved, so later submits update it by id and
					// forwarding is allowed.
					isSaved = true;
				}

				@Override
				public void onFailure(int code, String description) {
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	private void dataSynchroniz(String tenderTitle, String desc,
			String tenderSponsor, int count,
			String bidTimeText, List<String> imagelist) {
		// bidTimeText must be a decimal millisecond count for Long.valueOf. The images are
		// appended and the strip rebuilt only when the server returned some.
		mEtTitle.setText(tenderTitle);
		mEtDescription.setText(desc);
		mEtSponsor.setText(tenderSponsor);
		bidTime = Long.valueOf(bidTimeText);
		mEtTendersTime.setText(DateUtil.formatEnDate(bidTime));
		if (imagelist.size()!=0) {
			listimage.addAll(imagelist);
			mAdapter = new HorizontalScrollViewAdapter(context,
					listimage);
			horizontalScrollView.initDatas(mAdapter, listimage.size());
		}
	}

	/**
	 * <p>
	 * 初始化actionBar的菜单View
	 * </p>
	 */
	private void initPopWindow() {
		// The popup fills the screen and takes focus; tapping its background dismisses it. The web
		// item starts a QR scan only after a save, and the other item opens the prefecture screen.
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_release_pop, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		View web = view.findViewById(R.id.ll_release_pop_web);
		web.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The web view needs a server-side tender id, which exists only once isSaved is
				// true.
				if (isSaved) {
					goQRScanActivity();
					popupWindow.dismiss();
				} else {
					Toast.makeText(context, "保存成功后才能浏览网页版", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		View pref = view.findViewById(R.id.ll_release_pop_pref);
		pref.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goActivity(TendersPrefectureActivity.class);
				popupWindow.dismiss();
			}
		});

		/*
		 * 设置PopWinodw弹出窗体可点击
		 */
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	/**
	 * <p>
	 * 前往二维码扫描界面
	 * </p>
	 */
	private void goQRScanActivity() {
		// The result comes back to onActivityResult as QR_SCAN_REQUEST, which passes the scanned
		// text to finishScan.
		Intent intent = new Intent(this, MipcaActivityCapture.class);
		startActivityForResult(intent, QR_SCAN_REQUEST);
	}

	/**
	 * <p>
	 * 前往登陆网页版界面
	 * </p>
	 */
	private void goWebLoginActivity(String QRString) {
		// Type 2 and the tender id as a string tell the web login screen which item to open.
		Intent intent = new Intent(this, LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		intent.putExtra("type", 2);
		intent.putExtra("value", String.valueOf(tenderId));
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}

	// Posts the scanned string as si. Only a success continues to the web login screen; a failure
	// shows the server's description.
	private void finishScan(final String QRString) {
		try {
			String url = Config.getScanFinishUrl();

			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			RequestParams params = new RequestParams();
			params.put("si", QRString);
			client.post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					goWebLoginActivity(QRString);
				}

				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(context, description, Toast.LENGTH_SHORT)
							.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		rlRelease = (LinearLayout) findViewById(R.id.ll_release_layout_scroll);
		// A touch on the scroll container takes focus away from the text fields. Returning false
		// lets the touch continue to scroll.
		rlRelease.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				requestFocus();
				return false;
			}
		});
		mTranspond = (LinearLayout) findViewById(R.id.ll_bitdetails_bottom_zhuanfa);
		mTranspond.setOnClickListener(this);

		mConfirm = (LinearLayout) findViewById(R.id.ll_bitdetails_bottom_queren);
		mConfirm.setOnClickListener(this);

		mEtSponsor = (EditText) findViewById(R.id.et_release_sponsor);

		mEtTendersTime = (TextView) findViewById(R.id.tv_tenders_release_enddate);

		mBtSave = (LinearLayout) findViewById(R.id.ll_bitdetails_bottom_save);
		mBtSave.setOnClickListener(this);

		mEtTitle = (EditText) findViewById(R.id.et_release_title);
		setEditTextEvent(mEtTitle, R.id.et_release_title);

		mEtDescription = (EditText) findViewById(R.id.et_release_task_describe);
		setEditTextEvent(mEtDescription, R.id.et_release_task_describe);
		horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		// The strip starts from the empty listimage so it exists before any load or upload fills
		// it.
		mAdapter = new HorizontalScrollViewAdapter(context, listimage);
		horizontalScrollView.initDatas(mAdapter, listimage.size());
		horizontalScrollView.setOnItemClickListener(this);

		mLLUpload = (LinearLayout) findViewById(R.id.ll_tender_release_uploadlicense);
		mLLUpload.setOnClickListener(this);

		mLLSelectDate = (LinearLayout) findViewById(R.id.ll_tender_release_date);
		mLLSelectDate.setOnClickListener(this);

		mLLAdvance = (LinearLayout) findViewById(R.id.ll_tender_release_advance);
		mLLAdvance.setOnClickListener(this);
		// Default choice 0 for type and region, used when the advance screen is never opened.
		typeList.add(0);
		regionList.add(0);
	}

	private void setEditTextEvent(EditText editText, final int viewId) {
		// While a finger is on the field, the parent is asked not to intercept, so the multi-line
		// field scrolls its own text. ACTION_UP releases this. ACTION_MASK strips the pointer
		// index bits. Returning false keeps the EditText's normal handling.
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				if (view.getId() == viewId) {
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						view.getParent()
								.requestDisallowInterceptTouchEvent(false);
						break;
					}
				}

				return false;
			}
		});
	}

	public void creatDialog(String hint, final String[] strings, int id,
			final List<Integer> list) {
		// Example with strings {"不限","A","B"}: checking 1 and 2 then OK appends 1 and 2 to list
		// and shows "A B ". If position 0 is checked, the text becomes the unrestricted label and
		// list is reset to [0].
		listMaps = new HashMap<Integer, Boolean>();
		String dialogTitle = "请选择" + hint;
		final EditText editText = (EditText) findViewById(id);

		new AlertDialog.Builder(this)
				.setTitle(dialogTitle)
				.setMultiChoiceItems(strings, null,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								if (isChecked) {
									listMaps.put(which, true);// 如果被选中则将其设置为true
								} else {
									listMaps.put(which, false);// 如果没有被选中则将其设置为false
								}
							}
						})
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuilder builder = new StringBuilder();
						for (Integer integer : listMaps.keySet()) {
							int i = integer;
							if (listMaps.get(i) != null && listMaps.get(i)) {// 如果是true
								builder.append(strings[i] + " ");
								// Checked positions are appended to the caller's list without
								// clearing it first.
								list.add(i);
							}
						}
						if (editText.getText() != null) {
							editText.setText("");
						}
						if (listMaps.get(0) != null && listMaps.get(0)) {
							editText.setText("不限");
							list.clear();
							list.add(0);
						} else {
							editText.setText(builder.toString());
						}
					}
				}).show();
	}

	public void setTime() {
		// Today's date formatted as yyyy-MM-dd becomes both the default text and the dates array
		// for the picker. bidTime is not set here.
		long time = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date(time));
		dates = date.split("-");
		mEtTendersTime.setText(date);
	}

	/**
	 * <p>
	 * 各个控件的监听事件
	 * </p>
	 */

	@Override
	public void onClick(View v) {
		// Clears focus from the text fields before any action. Save and confirm both validate,
		// then submit; isSave tells the success callback which one ran.
		requestFocus();
		switch (v.getId()) {
		case R.id.ll_tender_release_uploadlicense:
			setImageBitmap(1);
			break;
		case R.id.ll_tender_release_date:
			creatDate(R.id.tv_tenders_release_enddate);
			break;
		case R.id.ll_tender_release_advance:
			gotoAdvance();
			break;
		case R.id.ll_bitdetails_bottom_save:
			isSave = true;
			if (inspectTender()) {
				submitTenders();
			}
			break;
		case R.id.ll_bitdetails_bottom_zhuanfa:
			if (isSaved) {
				forwardDoc();
			} else {
				Toast.makeText(context, "请保存成功后再转发", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_bitdetails_bottom_queren:
			isSave = false;
			if (inspectTender()) {
				submitTenders();
			}
			break;
		default:
			break;
		}
	}

	private void gotoAdvance() {
		// The current lists and grade are passed only when haveData is true. The result returns as
		// GOADVANCECODE.
		Intent intent = new Intent(context, TendersReleaseAdvance.class);
		if (haveData) {
			intent.putExtra("typeList", (Serializable) typeList);
			intent.putExtra("regionList", (Serializable) regionList);
			intent.putExtra("radioList", (Serializable) radioList);
			intent.putExtra("grade", grade);
		}
		startActivityForResult(intent, GOADVANCECODE);
	}

	/**
	 * <p>
	 * 点击非当前的其他控件，让当前的放弃当前焦点(EditText)
	 * </p>
	 */
	private void requestFocus() {
		// The container must be focusable in touch mode to take focus away from an EditText.
		rlRelease.setFocusable(true);
		rlRelease.setFocusableInTouchMode(true);
		rlRelease.requestFocus();
	}

	/**
	 * <p>
	 * 前往转发界面
	 * </p>
	 */
	private void forwardDoc() {
		// The contact picker returns its selection under selectLinkman with FORWARD_DOC.
		Intent intent = new Intent(this, PhoneContactsActivity.class);
		startActivityForResult(intent, FORWARD_DOC);
	}

	/**
	 * <p>
	 * 转发文档给某些人员
	 * </p>
	 */
	private void doForwardDoc(ArrayList<String> selection) {
		try {
			// Sends the selected contacts as a JSON array rl, with t 1 and the tender id as ri. On
			// success the returned gi opens a group chat; a failure is silent.
			JSONArray arr = new JSONArray();
			for (int i = 0; i < selection.size(); i++) {
				arr.put(selection.get(i));
			}

			String url = Config.getInviteReviewUrl();
			RequestParams params = new RequestParams();
			params.put("t", 1);
			params.put("ri", String.valueOf(tenderId));
			params.put("rl", arr);

			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(TendersReleaseActivity.this, url, params,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								IntentUtils.goGroupChatActivity(
										(Activity) context,
										json.getString("gi"));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int code, String description) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 得到投标时间的标准时间格式
	 * </p>
	 */
	public void getBidTime() {
		// Parses the date text as local midnight, replacing any time the picker set. Publish time
		// is taken as now.
		String startTime = mEtTendersTime.getText().toString();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = null;
		try {
			startDate = sdf.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		bidTime = startDate.getTime();
		proclaimTime = System.currentTimeMillis();
	}

	/**
	 * <p>
	 * 检查项目的相关信息(标题,内容等)
	 * </p>
	 */
	private boolean inspectTender() {
		// Checks run in order and only the first failure is reported, with focus moved to that
		// field. For a new tender, bidTime stays 0 until a date is picked, so it fails the
		// deadline check.
		boolean valid = false;
		title = mEtTitle.getText().toString().trim();
		description = mEtDescription.getText().toString().trim();
		sponsor = mEtSponsor.getText().toString().trim();
		long currenttimetest = System.currentTimeMillis();

		if (title.isEmpty()) {
			Toast.makeText(this, "任务标题不能为空", Toast.LENGTH_SHORT).show();
			mEtTitle.requestFocus();
		} else if (description.isEmpty()) {
			Toast.makeText(this, "任务描述不能为空", Toast.LENGTH_SHORT).show();
			mEtDescription.requestFocus();
		} else if (sponsor.isEmpty()) {
			Toast.makeText(this, "请输入发布单位或人", Toast.LENGTH_SHORT).show();
			mEtSponsor.requestFocus();
		} else if (bidTime < currenttimetest) {
			Toast.makeText(this, "投标截止日期不能小于发布时间", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * <p>
	 * 保存或提交数据到服务器
	 * </p>
	 */
	public void submitTenders() {
		// getBidTime runs before bt is read. ti is included only after a save, so the first submit
		// creates the tender and later submits update it.
		GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
		gStoneHttpClient.setEnableAuthorization(true);
		String url = "https://tenders.example/usr/Tender.do?v=1.0.3";
		RequestParams params = new RequestParams();
		getBidTime();

		if (isSaved == true) {
			Integer taskId = tenderId;
			params.put("ti", taskId);
		}
		params.put("tt", title);
		params.put("d", description);
		// listimage is preferred; otherwise lisenceList is used, and if both are empty, il is
		// omitted.
		if (listimage.size() != 0) {
			JSONArray imagelist = new JSONArray(listimage);
			params.put("il", imagelist);
		}else if (lisenceList.size() != 0) {
			JSONArray imagelist = new JSONArray(lisenceList);
			params.put("il", imagelist);
		}
		params.put("g", grade);
		JSONArray bidContent = new JSONArray(radioList);
		params.put("bl", bidContent);
		JSONArray typeArray = new JSONArray(typeList);
		params.put("t", typeArray);
		JSONArray regionArray = new JSONArray(regionList);
		params.put("al", regionArray);
		params.put("tn", sponsor);
		params.put("bt", bidTime); // 投标时间
		params.put("pt", proclaimTime); // 发布时间
		try {
			gStoneHttpClient.post(context, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					isSaved = true;
					try {
						// The returned id replaces tenderId, so later submits, forwarding and
						// pubTender use it.
						tenderId = json.getInt("ti");
						Message message = new Message();
						if (isSave) {
							ToastUtil.toast(TendersReleaseActivity.this, "保存成功",
									"s", R.drawable.dialog_success);
						} else {
							// A confirm submit goes through the handler, which opens commitReminde
							// on the main thread.
							message.what = 2;
							handler.sendMessage(message);
						}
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

	// 设置图片
	public void setImageBitmap(int type) {

		// The type selects the dialog's variant. Its three options take a photo, open the picture
		// screen with ID 1, or open the certificate screen; the last two start without a request
		// code.
		final ReleaseDialog dialog = new ReleaseDialog(this, type);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnConfirmListener1(new ReleaseDialog.OnConfirmListener1() {

			@Override
			public void confirm1() {
				takePhoto();
				dialog.dismiss();
			}
		});
		dialog.setOnConfirmListener2(new ReleaseDialog.OnConfirmListener2() {

			@Override
			public void confirm2() {
				Intent intent = new Intent(context, TestPicActivity.class);
				int ID = 1;
				intent.putExtra("ID", ID);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setOnConfirmListener3(new ReleaseDialog.OnConfirmListener3() {

			@Override
			public void confirm3() {
				Intent intent = new Intent(TendersReleaseActivity.this,
						MyCertificateActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.showMyDialog();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this new intent.
		setIntent(intent);

		flag = getIntent().getIntExtra("set", 0);
		// With set 1, the photos are added to the accumulated list. listimage is cleared so the
		// strip and the submit use the freshly uploaded paths.
		if (flag == 1) {
			photosArrayList.addAll(getIntent().getStringArrayListExtra(
					"photos"));
			if (photosArrayList.size()!=0) {
				listimage.clear();
				uploadLienceImg(photosArrayList);
			}
		}
	}

	// 拍照
	public void takePhoto() {
		// The camera writes to a file in /myimage/ under external storage, named by the current
		// time in milliseconds. The parent directory is created if needed, and path keeps the file
		// for onActivityResult.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra("set", 1);
		File imageFile = new File(
				Environment.getExternalStorageDirectory() + "/myimage/",
				"" + System.currentTimeMillis() + ".jpg");
		if (!imageFile.exists()) {
			File parentDir = imageFile.getParentFile();
			parentDir.mkdirs(); // 如果父文件夹不存在，先创建父文件夹
		} else if (imageFile.exists()) {
			imageFile.delete();
		}
		path = imageFile.getPath();
		Uri cameraUri = Uri.fromFile(imageFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three independent checks. Request 3010 with STUTRES "ok" publishes. The camera code
		// uploads once the list holds fewer than 50 paths. Other codes are handled only on
		// RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3010 && resultCode == RESULT_OK
				&& "ok".equals(data.getStringExtra("STUTRES"))) {
			pubTender();
		}
		if (requestCode == TAKE_PICTURE && photosArrayList.size() < 50
				&& resultCode == RESULT_OK) {
			if (!TextUtils.isEmpty(path)) {
				photosArrayList.add(path);
				if (photosArrayList.size()!=0) {
					listimage.clear();
				}
				uploadLienceImg(photosArrayList);
			}
		}
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case QR_SCAN_REQUEST:
				finishScan(data.getStringExtra("result"));
				break;
			case FORWARD_DOC:
				doForwardDoc(data.getStringArrayListExtra("selectLinkman"));
				break;
			case GOADVANCECODE:
				// -1 means the advance screen returned no grade, so the current lists are kept.
				// Otherwise the lists are cleared and refilled from the result.
				grade = data.getIntExtra("grade", -1);
				if (grade != -1) {
					haveData = true;
					listCliean();
					typeList.addAll(data.getIntegerArrayListExtra("typeList"));
					regionList.addAll(data
							.getIntegerArrayListExtra("regionList"));
					radioList.addAll(data.getIntegerArrayListExtra("radioList"));
				}
				break;
			}
		}
	}

	private void listCliean() {
		// Clears the lists in place, so the addAll calls after it refill the same list objects.
		typeList.clear();
		regionList.clear();
		radioList.clear();
	}

	// 调用系统的裁剪功能
	public void startPhotoZoom(final Uri uri) {
		// Asks the system crop action for a square 320 by 320 crop with the bitmap returned in the
		// result data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void uploadLienceImg(final ArrayList<String> photos) {
		// Each file's upload name is its MD5 plus ".png", so the same file always gets the same
		// name. The strip refreshes only when the success count equals the number of photos. For
		// example, with 3 photos and 1 failure, only 2 succeed and the dialog closes with no
		// refresh.
		final CustomProgressDialog customProgressDialog = new CustomProgressDialog(
				context, "正在上传...");
		customProgressDialog.show();
		lisenceList = new ArrayList<String>();
		for (int i = 0; i < photos.size(); i++) {
			try {
				String filePath = photos.get(i);
				File file = new File(filePath);
				Uri uri = Uri.fromFile(file);
				String filename = LocalFile.getFileMD5(this, uri) + ".png";

				MyFileStorage.uploadDocument(context, uri, filename,
						new SaveCallback() {

							@Override
							public void onProgress(String uploadedFilePath,
									int currentSize, int totalSize) {
							}

							@Override
							public void onFailure(String uploadedFilePath,
									OSSException exception) {
								// A failure only closes the dialog; the count can no longer reach
								// photos.size, so no refresh message is sent.
								customProgressDialog.dismiss();
							}

							@Override
							public void onSuccess(String uploadedFilePath) {
								lisenceList.add(uploadedFilePath);
								if (lisenceList.size() == photos.size()) {
									customProgressDialog.dismiss();
									Message message = handler.obtainMessage();
									message.arg1 = 1;
									handler.sendMessage(message);
								}
							}
						});
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OSSException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * <p>
	 * 跳转界面
	 * </p>
	 */
	public void goActivity(Class<?> target) {
		Intent intent = new Intent(this, target);
		startActivity(intent);
	}

	/**
	 * <p>
	 * 创建时间选择框并设置文本内容
	 * </p>
	 *
	 * @param viewId
	 */
	public void creatDate(final int viewId) {

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						TextView textView = (TextView) findViewById(viewId);
						// 返回的月份从0开始，需加1
						String yearString = String.valueOf(year);
						// Month and day are padded to two digits, so monthOfYear 2 and day 7 give
						// "03" and "07".
						String monthOfYearString = (monthOfYear + 1 < 10) ? "0"
								+ (monthOfYear + 1) : String
								.valueOf((monthOfYear + 1));
						String dayOfMonthString = (dayOfMonth < 10) ? "0"
								+ (dayOfMonth) : String.valueOf(dayOfMonth);
						textView.setText(new StringBuilder()
								.append(yearString).append("-")
								.append(monthOfYearString).append("-")
								.append(dayOfMonthString).toString());
						// The digits plus "0000" are parsed into bidTime, which gives the deadline
						// a time of day.
						String dateDigits = yearString + monthOfYearString
								+ dayOfMonthString + "0000";
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddhhmm");
						try {
							bidTime = sdf.parse(dateDigits).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}, Integer.parseInt(dates[0]), // 年
				Integer.parseInt(dates[1]) - 1, // 月：选择框的月份从0开始
				Integer.parseInt(dates[2])); // 日
		datePickerDialog.show();
	}

	public void pubTender() {
		// Publishes the saved tender by id. On success it opens the manage screen and finishes on
		// the UI thread; every failure path closes the progress dialog.
		final CustomProgressDialog customProgressDialog = new CustomProgressDialog(
				context, "");
		customProgressDialog.show();
		GStoneHttpClient gStoneHttpClient = new GStoneHttpClient();
		gStoneHttpClient.setEnableAuthorization(true);
		String url = "https://tenders.example/usr/PubTender.do?v=1.0.3";
		url += ("&ti=" + tenderId);
		try {
			gStoneHttpClient.get(context, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					customProgressDialog.dismiss();
					Activity activity = (Activity) context;
					activity.runOnUiThread(new Runnable() {

						public void run() {
							goTenderManageActivity();
							finish();
						}
					});
				}

				@Override
				public void onFailure(int code, String description) {
					customProgressDialog.dismiss();
					Toast.makeText(context, description, Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onFailure() {
					customProgressDialog.dismiss();
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void goTenderManageActivity() {
		Intent intent = new Intent(context, MyTendersManageActivity.class);
		// fragmentNum 1 selects which page the manage screen opens on.
		intent.putExtra("fragmentNum", 1);
		startActivity(intent);
	}

	private void commitReminde() {
		// Confirmation dialog shown after a confirm submit. Confirm publishes and closes it;
		// cancel only closes it, leaving the tender saved but not published.
		View view = View.inflate(this,
				R.layout.layout_release_policy_dialog2, null);
		TextView tvtitle = (TextView) view
				.findViewById(R.id.tv_general_dialog_title);
		String str = getResources().getString(R.string.release_comfirm);
		tvtitle.setText(StringUtil.ToDBC(str));
		TextView confirm = (TextView) view
				.findViewById(R.id.tv_release_policy_confirm);
		TextView cancel = (TextView) view
				.findViewById(R.id.tv_release_policy_cancel);
		final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(
				this).create();
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.setView(view);

		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		confirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pubTender();
				builder.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onClick(View view, int pos) {
		// pos is the tapped item's index in the strip.
		gotoPhotoViewActivity(pos);
	}

	private void gotoPhotoViewActivity(int position) {
		Log.v("position", position + "----");
		// Uses the same image source as submitTenders, listimage first and then lisenceList, so
		// the viewer shows the images that would be sent.
		Intent intent = new Intent(context, PhotoViewerActivity.class);
		intent.putExtra("pos", position);
		if (listimage.size()!=0) {
			intent.putExtra("photos", (Serializable) listimage);
		}else if (lisenceList.size()!=0) {
			intent.putExtra("photos", lisenceList);
		}
		startActivity(intent);
	}
}
