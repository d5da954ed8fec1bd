/*
 * Loads the current user's card from the server into a set of edit fields, checks the phone, email
 * and homepage fields, and posts all fields back to save them. The avatar is changed through a
 * popup, then a camera or gallery result, then a crop, then an upload whose callback reports to a
 * main-thread handler. onCreate wires the views and starts the load. The save button runs check
 * and then submitUserInfo. The upload success callback stores ObjectKey, and the next save sends
 * it as "p", so a save made before any successful upload sends whatever ObjectKey holds at that
 * moment.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.content.PhotoPicker;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.utils.TextUtil;
import com.velvato.common.utils.Util;
import com.velvato.usr.R;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.User;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;
import com.velvato.usr.widget.SelectPicPopupWindow;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class EditMyCardActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_my_card);
		initializeActionBar();
		// The keyboard stays hidden when the screen opens, and the window pans rather than resizes
		// when the keyboard does appear.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		faceImage = (CircleImageView) findViewById(R.id.user_icon);
		faceImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The viewer is opened with the user's mid, while getPersonalDatas loads the
				// avatar file by uid.
				IntentUtils.goAvatarPhotoViewerActivity(EditMyCardActivity.this, 0, AppContext.getCurrentUser().getMid());
			}
		});

		et_name = (EditText) findViewById(R.id.et_card_Name);
		// An empty name field shows the stored phone number, passed through
		// TextUtil.maskPhoneNumber, as its hint.
		et_name.setHint(TextUtil.maskPhoneNumber(User
				.getPhoneNum(getApplicationContext())));

		// On focus the hint is copied into the view's tag and cleared. On blur it is rebuilt from
		// the phone number, not read back from the tag.
		et_name.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					et_name.setHint(TextUtil.maskPhoneNumber(User
							.getPhoneNum(getApplicationContext())));
				} else {
					String s = et_name.getHint().toString();
					et_name.setTag(s);
					et_name.setHint("");
				}
			}
		});
		et_duty = (EditText) findViewById(R.id.et_card_Duty);

		et_telephone = (EditText) findViewById(R.id.et_card_PhoneNum);
		et_email = (EditText) findViewById(R.id.et_card_Email);
		et_address = (EditText) findViewById(R.id.et_card_District);
		et_company = (EditText) findViewById(R.id.et_card_Company);
		et_homepager = (EditText) findViewById(R.id.et_card_companyNetAddr);
		et_sign = (EditText) findViewById(R.id.et_card_Sign);
		// Only the signature field has the length watcher; the other fields accept any length.
		et_sign.addTextChangedListener(mInputTextWatcher);
		getPersonalDatas();
		btn_save_cardInfo = (Button) findViewById(R.id.btn_save_cardInfo);
		btn_save_cardInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (check()) {
					submitUserInfo();// 提交至服务器
				}
			}
		});
		btn_upPic = (Button) findViewById(R.id.btn_up_pic);
		btn_upPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuWindow = new SelectPicPopupWindow(EditMyCardActivity.this,
						itemsOnClick);
				menuWindow.setAnimationStyle(R.anim.push_bottom_in);
				menuWindow.showAtLocation(
						EditMyCardActivity.this.findViewById(R.id.btn_up_pic),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * Holds the signature to 30 units. onTextChanged stores the new text in temp, and
	 * afterTextChanged trims it. Calling setText from inside the watcher fires it again, but the
	 * second pass sees text that is already within the limit, so the trimming stops there.
	 */
	private TextWatcher mInputTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private String temp;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s.toString();
		}

		public void afterTextChanged(Editable s) {
			handler.removeMessages(HD_MSG_UPDATE_HINT);
			if (!TextUtil.isEmpty(temp)) {
				String strNew = getLimitSubstring(temp);
				if (!TextUtil.isEmpty(strNew) 
						&& !strNew.equals(temp)) {
					// Message 4 makes the handler show the "limit exceeded" toast before the text
					// is replaced.
					handler.sendEmptyMessage(4);
					et_sign.setText(strNew);
					et_sign.setSelection(strNew.length());
				}
			}
			// Any pending delayed message is removed at the start of each edit, so only the last
			// edit's 5000 ms message stays queued.
			handler.sendEmptyMessageDelayed(HD_MSG_UPDATE_HINT, HINT_UPDATE_DALEY_TIME);
		}
	};
	
	private static final int HD_MSG_UPDATE_HINT = 100;
	private static final int HINT_UPDATE_DALEY_TIME = 5000;
	
	// 截取不超过30个单位长度的子串（三字节UTF-8字符计2）
	private String getLimitSubstring(String orignStr){
		int orignLen = orignStr.length();
		int resultLen = 0;
		String temp;
		for (int i = 0; i < orignLen; i++) {
			temp = orignStr.substring(i, i+ 1);
			try {
				resultLen += temp.getBytes("utf-8").length == 3 ? 2 : 1;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (resultLen > 30) {
				orignStr = orignStr.substring(0, i);
				break;
			}
		}
		return orignStr;
	}

	/**
	 * Blank fields pass. The first failing field, checked in the order phone, email, homepage,
	 * shows its own toast and returns false. The trimmed values are stored only in the str_
	 * fields, and submitUserInfo reads the edit fields again.
	 */
	private boolean check() {
		boolean result = false;
		str_homepage = et_homepager.getText().toString().trim();
		str_email = et_email.getText().toString().trim();
		str_phone = et_telephone.getText().toString().trim();
		if (str_phone != null && !str_phone.equals("")
				&& !Util.checkPhoTel(str_phone)) {
			Toast.makeText(getApplicationContext(), "联系方式不合法！",
					Toast.LENGTH_SHORT).show();
		} else if (str_email != null && !str_email.equals("")
				&& !Util.checkEmail(str_email)) {
			Toast.makeText(getApplicationContext(), "邮箱地址不合法！",
					Toast.LENGTH_SHORT).show();
		} else if (str_homepage != null && !str_homepage.equals("")
				&& !Util.isNetAddress(str_homepage)) {
			Toast.makeText(getApplicationContext(), "网址不合法！",
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Replaces the action bar with a custom layout. The left view closes the screen and the right
	 * view is hidden.
	 */
	private void initializeActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_chat);
		View actionBarView = actionBar.getCustomView();

		((TextView) actionBarView.findViewById(R.id.action_title))
				.setText("个人资料");

		View actionBarLeft = actionBarView.findViewById(R.id.action_left);
		actionBarLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditMyCardActivity.this.finish();
			}
		});
		actionBarView.findViewById(R.id.action_right).setVisibility(View.GONE);
	}

	/**
	 * Requests the card by uid and loads the matching "u<uid>.png" avatar at the same time. The
	 * success callback fills every field and moves each cursor to the end of its text.
	 */
	private void getPersonalDatas() {
		int id = AppContext.getCurrentUser().getUid();
		String url4CardInfo = "https://api.cardservice.example/usr/UserInfo.do?v=1.0.3&uid="
				+ id;
		Utility.setAvatar(this, "u" + id + ".png", faceImage);
		try {
			GStoneHttpClient.create(true).get(this, url4CardInfo,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							if (json.optString("n") != null
									&& !json.optString("n").equals("")) {
								str_name = json.optString("n");
							} else {
								str_name = json.optString("n");
							}
							// The keys read here for company ("co") and duty ("dt") differ from
							// those sent in submitUserInfo ("c", "d").
							str_company = json.optString("co", "");
							str_duty = json.optString("dt", "");
							str_email = json.optString("e");
							str_phone = json.optString("t", "");
							str_address = json.optString("a", "");
							str_homepage = json.optString("h", "");
							str_signature = json.optString("s", "");
							et_name.setText(str_name);
							et_duty.setText(str_duty);
							et_telephone.setText(str_phone);
							et_email.setText(str_email);
							et_address.setText(str_address);
							et_company.setText(str_company);
							et_homepager.setText(str_homepage);
							et_sign.setText(str_signature);

							et_name.setSelection(et_name.getText().toString()
									.length());
							et_duty.setSelection(et_duty.getText().length());
							et_telephone.setSelection(et_telephone.getText()
									.length());
							et_address.setSelection(et_address.getText()
									.length());
							et_company.setSelection(et_company.getText()
									.length());
							et_email.setSelection(et_email.getText().length());
							et_homepager.setSelection(et_homepager.getText()
									.length());
							et_sign.setSelection(et_sign.getText().length());

						}

						@Override
						public void onFailure(int code, String description) {
							// On failure the numeric code is turned into text by
							// Utility.getErrorCodeDescription.
							Toast.makeText(getApplicationContext(),
									Utility.getErrorCodeDescription(code),
									Toast.LENGTH_LONG).show();
						}
					}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every edit field into the capitalised fields, so the success callback can still read
	 * Name after this method returns. It then posts them with authorization enabled.
	 */
	private void submitUserInfo() {
		String url = "https://api.cardservice.example/usr/ModifyInfo.do?v=1.0.3";
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		RequestParams params = new RequestParams();
		Name = et_name.getText().toString();
		Duty = et_duty.getText().toString();
		Telephone = et_telephone.getText().toString();
		Email = et_email.getText().toString();
		Address = et_address.getText().toString();
		Company = et_company.getText().toString();
		Homepager = et_homepager.getText().toString();
		Signature = et_sign.getText().toString();
		params.put("n", Name);
		// ObjectKey is the key from the last successful avatar upload in getImageToView.
		params.put("p", ObjectKey);
		params.put("e", Email);
		params.put("d", Duty);
		params.put("t", Telephone);
		params.put("c", Company);
		params.put("a", Address);
		params.put("h", Homepager);
		params.put("s", Signature);
		try {
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// Only the name is copied into the stored current user and saved before the
					// screen closes.
					AppUser currentUser = AppContext.getCurrentUser();
					currentUser.setName(Name);
					AppContext.saveCurrentUser(EditMyCardActivity.this);
					Toast.makeText(getApplicationContext(), "修改成功",
							Toast.LENGTH_SHORT).show();
					EditMyCardActivity.this.finish();
				}

				@Override
				public void onFailure(int code, String description) {
					// Unlike the load path, a save failure shows the server's description text
					// directly.
					Toast.makeText(getApplicationContext(), description,
							Toast.LENGTH_SHORT).show();
				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the popup first, then starts the camera or the gallery. The result comes back
	 * through onActivityResult.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				PhotoPicker.startCapture(EditMyCardActivity.this);
				break;
			case R.id.btn_pick_photo:
				PhotoPicker.startPick(EditMyCardActivity.this);
				break;
			default:
				break;
			}
		}

	};

	private EditText et_name;
	private EditText et_duty;
	private EditText et_telephone;
	private EditText et_email;
	private EditText et_address;
	private EditText et_company;
	private EditText et_homepager;
	private EditText et_sign;
	/**
	 * Values last loaded from the server, or, for phone, email and homepage, last trimmed by
	 * check.
	 */
	private String str_name;
	private String str_company;
	private String str_duty;
	private String str_email;
	private String str_phone;
	private String str_address;
	private String str_homepage;
	private String str_signature;
	private Button btn_save_cardInfo;
	private Button btn_upPic;
	private CircleImageView faceImage;
	private Bitmap bm;

	/**
	 * Values captured at submit time for the request and its success callback.
	 */
	private String Name;
	private String Duty;
	private String Telephone;
	private String Email;
	private String Address;
	private String Company;
	private String Homepager;
	private String Signature;
	public static final int TO_SELECT_PHOTO = 3;

	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框

	private String fileType;
	private Uri photoUri;
	/**
	 * 请求拍照
	 */
	private static final int CAMERA_REQUEST_CODE = 1;

	/**
	 * 请求选择图片
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * 请求结果
	 */
	private static final int RESULT_REQUEST_CODE = 2;

	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; 
	protected static final int UPLOAD_FILE_FAILED = 5;
	/**
	 * Created on the main thread as a field initializer, so upload callbacks that post here get
	 * their view updates run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				// bm is assigned by the upload success callback just before this message is sent.
				faceImage.setImageBitmap(bm);
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "下载失败！！",
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_FILE_FAILED:
				// Nothing was saved, so the picture shown goes back to the saved avatar.
				Toast.makeText(getApplicationContext(), "上传失败！",
						Toast.LENGTH_SHORT).show();
				Utility.setAvatar(EditMyCardActivity.this, "u" + AppContext.getCurrentUser().getUid() + ".png",
						faceImage, R.drawable.default_avatar);
				break;
			// No break follows, so this case falls into default, which does nothing.
			case 4:
				Toast.makeText(getApplicationContext(), "字数已超过限制",
						Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		};
	};
	private String ObjectKey;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			// A gallery result supplies its URI in data, while a camera result is read from
			// PhotoPicker's cache URI. Both go on to cropping, and the crop result is uploaded.
			switch (requestCode) {
			// 如果是直接从相册获取
			case PhotoPicker.PHOTO_PICK_REQUEST:
				if (data != null) {
					Uri uri = data.getData();
					PhotoPicker.startZoom(this, uri);
				}
				break;
			// 如果是调用相机拍照时
			case PhotoPicker.PHOTO_CAPTURE_REQUEST:
				Uri uri = PhotoPicker.getCachePhotoUri(this);
				 PhotoPicker.startZoom(this, uri);
				break;
			// 取得裁剪后的图片
			case PhotoPicker.PHOTO_ZOOM_REQUEST:
				getImageToView();
				break;
			default:
				break;
			}
		}
		// Cancelled results skip the switch but still reach the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads the cropped file under the name "<mid>.png". Success stores the returned key and
	 * bitmap, and failure, IOException or OSSException each post UPLOAD_FILE_FAILED so the saved
	 * avatar is restored.
	 */
	private void getImageToView() {
		Uri uri = PhotoPicker.getCacheRectPhotoUri(this);
		AppUser user = AppContext.getCurrentUser();
		AvatarLoader loader = new AvatarLoader();
		String filename = "" + user.getMid() + ".png";
		try {
			loader.uploadAvatar(getApplicationContext(),
					uri, filename, new IBitmapCallback() {
						@Override
						public void OnSuccess(String objectKey, Bitmap bmp) {
							ObjectKey = objectKey;
							System.out.println("bojectKey=" + objectKey);
							bm = bmp;
							handler.sendEmptyMessage(TO_UPLOAD_FILE);
						}

						@Override
						public void OnFailure(String objectKey) {
							handler.sendEmptyMessage(UPLOAD_FILE_FAILED);
						}
					});
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(UPLOAD_FILE_FAILED);
		} catch (OSSException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(UPLOAD_FILE_FAILED);
		}
		// Shows the cropped image from its local URI at once, without waiting for the upload
		// result; a failed upload puts the saved avatar back (UPLOAD_FILE_FAILED).
		faceImage.setImageURI(uri);
	}
}
