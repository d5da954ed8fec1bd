/*
 * Shows one contact's details, taken from a serialized ContactInfo in the launching Intent, and
 * offers one main action chosen from whether the contact is registered and already a friend: an
 * SMS invitation, a friend request, or a group chat. onCreate binds the views, then getDate picks
 * the mode, starts an HTTP fetch of user or expert details based on the uri's first letter, and
 * sets up the buttons. Only after that does initActionBar pick the title from the mode. Friend add
 * and delete both go through contactsOperation, which cleans local contact rows and
 * admin-conversation notices and then finishes. Fields such as uri, usrType, phoneNumber and
 * jsonObject are shared by click handlers and network callbacks, and the callbacks overwrite some
 * of them.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.config.Config;
import com.velvato.usr.config.Constant;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.db.IDao;
import com.velvato.usr.db.IDaoImpl;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;
import com.velvato.usr.widget.TipsDialog;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the whole class, including the inflate calls with a null root in
 * initActionBar and both dialogs.
 */
@SuppressLint("InflateParams")
// 联系人详情页面
public class ContactsOperationActivity extends Activity implements
		View.OnClickListener {

	// 增加、删除、备注、
	private ImageButton ibOperation, ibDelete, ibRemark;
	private CircleImageView cImageView;
	private TextView tvName, tvPhone1, tvCard, tvNotRegister;
	private LinearLayout llNotRegister, llMore;
	// 突显手机号
	private LinearLayout llCall;
	// 简介
	private RelativeLayout rlSynopsis;
	/**
	 * tvCall is filled only from an expert reply in add mode, as the expert's name followed by the
	 * phone number.
	 */
	private TextView tvCall, tvCompany, tvIntroduction, tvRegion, tvSignature;
	private TextView tvSignatures, tvPhone2;
	/**
	 * Hidden in send mode; getExpData shows it again only when the expert's phone is already in
	 * the local phone list.
	 */
	private RelativeLayout rlPhone2;
	// 操作号（-1,初始化,0:删除,1：增加,2:邀请使用）
	private int operation_num, usrType = -1;
	// 手机号码、姓名、uri、消息ID
	private String phoneNumber, name, uri, msgID = "";
	// 从哪个界面过来的
	private int fromWhichPage;
	/**
	 * True only when uri starts with "u". It picks the title text and whether the remark button
	 * shows in send mode.
	 */
	private boolean isUser = false;
	// 常量对象，从消息推荐页面过来
	final private int fromNotify = 1;
	// 选中项信息（详情页面）
	private ContactInfo contactInfo;
	/**
	 * Holds the last server reply from getUsrInfo or getExpData and stays null until one succeeds.
	 * For user uris, goMyCardForPersonalActivity does nothing while it is null.
	 */
	private JSONObject jsonObject;
	// 删除确认弹窗
	TipsDialog tip_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_operation);
		// 初始化组件
		initView();
		// 获取页面跳转传过来的信息
		getDate();

		// Must run after getDate, because the title reads operation_num and isUser, which getDate
		// sets; initView must come first because getDate writes to the views.
		initActionBar();

	}

	// 获取页面跳转传过来的信息
	private void getDate() {

		// Defaults to 0 and is only compared with fromNotify (1) when the delete button is
		// pressed.
		fromWhichPage = getIntent().getIntExtra("fromWhere", 0);
		// With a ContactInfo present, the branches below cover every registered/friend combination
		// and always replace this value, so the "state" extra only matters when ContactInfo is
		// missing.
		operation_num = getIntent().getIntExtra("state", -1);

		contactInfo = (ContactInfo) getIntent().getSerializableExtra(
				"ContactInfo");

		// Without a ContactInfo nothing is fetched or filled, and the buttons keep their layout
		// defaults.
		if (contactInfo != null) {
			Log.v("contactInfo", contactInfo.toString());
			boolean isfriend = contactInfo.isInFriendList();
			boolean registered = contactInfo.isRegistered();
			// Unregistered maps to invite, registered non-friend to add, and registered friend to
			// the send mode, whose main button opens a chat and whose delete button removes the
			// friend.
			if (registered == false) {
				// 未注册：邀请
				operation_num = Constant.CONTACTS_OPERATION_INVITE;
			} else if (registered == true && isfriend == false) {
				// 注册，未成为好友：增加
				operation_num = Constant.CONTACTS_OPERATION_ADD;
			} else if (registered == true && isfriend == true) {
				// 注册且成为好友：删除
				operation_num = Constant.CONTACTS_OPERATION_SEND;
			}

			uri = contactInfo.getUsr_uri();
			// The prefix tells the contact kind: "u123" gives isUser true, while "e45" or a null
			// uri gives false.
			if (uri != null && uri.startsWith("u")) {
				isUser = true;
			} else {
				isUser = false;
			}
			phoneNumber = contactInfo.getPhoneNumber();
			name = contactInfo.getName();
			// msgID stays "" unless the contact carries a non-empty message id;
			// insertEMMessageIntoDB only adds a local notice when it is "".
			if (contactInfo.getMsgId() != null
					&& !"".equals(contactInfo.getMsgId())) {
				msgID = contactInfo.getMsgId();
			}

			// 如果是增加、已是好友，网络获取用户信息
			if ((operation_num == Constant.CONTACTS_OPERATION_ADD || operation_num == Constant.CONTACTS_OPERATION_SEND)
					&& (uri != null && !"".equals(uri))) {
				// A "u" uri shows the more-info block and fetches user data; an "e" uri hides it,
				// shows the synopsis and company, and fetches expert data. Any other prefix
				// fetches nothing but still gets an avatar.
				if (uri.startsWith("u")) {
					llMore.setVisibility(LinearLayout.VISIBLE);
					getUsrInfo(uri);
				} else if (uri.startsWith("e")) {
					llMore.setVisibility(LinearLayout.GONE);
					rlSynopsis.setVisibility(RelativeLayout.VISIBLE);
					tvCompany.setVisibility(TextView.VISIBLE);
					getExpData(uri);
				}

				// The avatar key is the uri plus ".png", for example "e45" becomes "e45.png".
				// Invite mode never reaches here, so it shows no avatar.
				String imageUri = uri + ".png";
				Utility.setAvatar(this, imageUri, cImageView);
			}

			// 初始化按钮状态
			initOperationBtn();

			// This runs before any fetch returns, so the name shown first is the local one; a
			// non-empty "nn" in the reply replaces it later.
			feedData();
		}
	}

	private void initActionBar() {
		// getActionBar returns null under themes without an action bar, and then there is neither
		// a back button nor a title.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			// getSystemService
			LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
			View actionBarLayout = inflater.inflate(
					R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);

			// back button
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
			// center title
			TextView textView = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_tv);
			// Invite mode gets the add-to-contacts title. The other two branches choose the same
			// way: the user-info title for users and the profile title for everyone else.
			if (operation_num == Constant.CONTACTS_OPERATION_INVITE) {
				textView.setText("添加到通讯录");
			} else if (operation_num == Constant.CONTACTS_OPERATION_SEND) {
				if (isUser) {
					textView.setText("用户信息");
				} else {
					textView.setText("个人简介");
				}

			} else {
				if (isUser) {
					textView.setText("用户信息");
				} else {
					textView.setText("个人简介");
				}

			}

		}
	}

	/**
	 * Looks up every view and registers this activity as click listener for the call row,
	 * synopsis, remark, main, delete, card and avatar views; onClick dispatches on their ids.
	 */
	private void initView() {
		cImageView = (CircleImageView) findViewById(R.id.contact_operation_civ);
		tvName = (TextView) findViewById(R.id.contact_operation_name_tv);
		tvPhone1 = (TextView) findViewById(R.id.contact_operation_phone1_tv);
		tvNotRegister = (TextView) findViewById(R.id.contact_operation_not_register_render_tv);
		tvRegion = (TextView) findViewById(R.id.contact_operation_region_tv);
		tvSignature = (TextView) findViewById(R.id.contact_operation_signature);
		tvCard = (TextView) findViewById(R.id.contact_operation_card_tv);
		tvCall = (TextView) findViewById(R.id.contact_pass_verfication_phone_tv);
		tvSignatures = (TextView) findViewById(R.id.tv_contacts_operation_signature);

		tvPhone2 = (TextView) findViewById(R.id.contact_operation_phone2_tv);
		rlPhone2 = (RelativeLayout) findViewById(R.id.contact_operation_phone2_rl);

		tvCompany = (TextView) findViewById(R.id.contact_pass_verfication_company_tv);
		tvIntroduction = (TextView) findViewById(R.id.contact_pass_verfication_brief_intro_tv);

		llNotRegister = (LinearLayout) findViewById(R.id.contact_operation_not_register_ll);
		llMore = (LinearLayout) findViewById(R.id.contact_operation_more_ll);

		llCall = (LinearLayout) findViewById(R.id.contact_pass_verfication_phone_ll);
		llCall.setOnClickListener(this);

		rlSynopsis = (RelativeLayout) findViewById(R.id.rl_exp_synopsis);
		rlSynopsis.setOnClickListener(this);

		ibRemark = (ImageButton) findViewById(R.id.contact_operation_remark_ib);
		ibOperation = (ImageButton) findViewById(R.id.contact_operation_imageButton);
		ibDelete = (ImageButton) findViewById(R.id.contact_operation_imageButton_delete);
		ibDelete.setOnClickListener(this);
		ibOperation.setOnClickListener(this);
		ibRemark.setOnClickListener(this);
		tvCard.setOnClickListener(this);
		cImageView.setOnClickListener(this);
	}

	private void feedData() {
		// The type comes from the local ContactInfo. getExpData later replaces usrType with the
		// server's "t" but does not call this again, so the suffix stays as chosen here.
		usrType = contactInfo.getType();
		if (-1 == usrType || "".equals(usrType)) {
			usrType = -1;
		}

		// Type 1 appends the lawyer suffix and type 2 the accountant suffix, so a name "X" with
		// type 1 shows "X律师"; every other type shows the plain name.
		switch (usrType) {
		case 0:
			tvName.setText(contactInfo.getName());
			break;
		// 律师
		case 1:
			tvName.setText(contactInfo.getName() + "律师");
			break;
		// 会计师
		case 2:
			tvName.setText(contactInfo.getName() + "会计师");
			break;
		default:
			tvName.setText(contactInfo.getName());
		}
	}

	/**
	 * Sets the visible controls per mode. Add shows the phone and hides the remark button. Send
	 * shows the card link and delete button, hides the second phone row, and shows the remark
	 * button only for users. Invite shows the not-registered block with the phone.
	 */
	private void initOperationBtn() {
		switch (operation_num) {
		// 1:增加
		case Constant.CONTACTS_OPERATION_ADD:
			tvPhone2.setText(phoneNumber);
			ibOperation.setBackgroundResource(R.drawable.contact_operation_add_selector);
			ibRemark.setVisibility(Button.GONE);

			break;
		// 0:已是好友
		case Constant.CONTACTS_OPERATION_SEND:
			// 如果是用户 备注可见，若是律师，没有备注
			if (isUser) {
				ibRemark.setVisibility(Button.VISIBLE);
			} else {
				ibRemark.setVisibility(Button.GONE);
			}

			tvPhone2.setText(phoneNumber);
			rlPhone2.setVisibility(RelativeLayout.GONE);
			tvCard.setVisibility(TextView.VISIBLE);
			ibDelete.setVisibility(ImageButton.VISIBLE);
			ibOperation.setBackgroundResource(R.drawable.contact_operation_send_selector);

			break;
		// 2:邀请
		case Constant.CONTACTS_OPERATION_INVITE:
			tvNotRegister.setText(name + "还未开通云帆");
			tvPhone1.setText(phoneNumber);
			llMore.setVisibility(LinearLayout.GONE);
			llNotRegister.setVisibility(LinearLayout.VISIBLE);
			// 操作按钮
			ibRemark.setVisibility(Button.GONE);
			tvPhone1.setVisibility(TextView.VISIBLE);
			ibOperation.setBackgroundResource(R.drawable.contact_operation_invite_selector);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The avatar and the card text lead to the same place.
		switch (v.getId()) {
		// 打电话
		case R.id.contact_pass_verfication_phone_ll:
			gotoCallPhtone();
			break;
		// 名片个人头像
		case R.id.contact_operation_civ:
			// 如果是个人
			goMyCardForPersonalActivity();
			break;
		// 备注
		case R.id.contact_operation_remark_ib:
			showRemarkDialog();
			break;
		// 专家简介
		case R.id.rl_exp_synopsis:
			gotoLawyerActivity();
			break;
		// 名片
		case R.id.contact_operation_card_tv:
			// 如果是个人
			goMyCardForPersonalActivity();
			break;
		// 主按钮（发消息、加好友、邀请）
		case R.id.contact_operation_imageButton:
			// 如果是未开通的 邀请
			if (operation_num == Constant.CONTACTS_OPERATION_INVITE) {
				inviteBySMS(phoneNumber, name);
				// 如果是删除 发消息
			} else if (operation_num == Constant.CONTACTS_OPERATION_SEND) {
				// Passes the signed-in user's id and the contact's uri; sendMsg refuses when they
				// are equal.
				sendMsg(AppContext.getCurrentUser().getMid(), uri);
				// 如果是增加 加好友
			} else if (operation_num == Constant.CONTACTS_OPERATION_ADD) {
				// Compares the contact's uri with the signed-in user's id, so a user cannot send a
				// friend request to themselves.
				if (uri
						.equals(AppContext.getCurrentUser().getMid())) {
					Toast.makeText(getApplicationContext(), "抱歉，你不能添加自己为好友",
							Toast.LENGTH_SHORT).show();
				} else {
					showAddFriendDialog();
				}

			}
			break;
		// 删除按钮
		case R.id.contact_operation_imageButton_delete:
			// When opened from the notification page, delete only removes that admin-conversation
			// message locally and closes, with no server call. Otherwise it asks for confirmation,
			// and the dialog's OK sends operation 2.
			if (fromWhichPage == fromNotify) {
				// 删除Notification
				removeNotification(contactInfo.getMsgId());
				finish();
			} else {
				String tip = "确定删除该好友?";
				tip_dialog = new TipsDialog(this, R.style.PayStyleDialog, tip,
						true, itemsOnClick);
				tip_dialog.show();
			}
			break;

		default:
			break;
		}
	}

	// 专家简介
	private void gotoLawyerActivity() {
		// The expert id is the uri without its first letter, so "e45" passes 45. The type passed
		// may already be the server's value from getExpData.
		Intent intent = new Intent(this, LawyerActivity.class);
		// 获取专家ID（去掉前缀e）
		int eid = Integer.valueOf(uri.substring(1));
		intent.putExtra("expert_type", usrType);
		intent.putExtra("expert_id", eid);
		startActivity(intent);
	}

	// 打电话
	private void gotoCallPhtone() {
		// ACTION_CALL dials at once instead of opening the dialer, which needs the CALL_PHONE
		// permission. For experts, phoneNumber may already be the reply's "m" value.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNumber));
		startActivity(intent);
	}

	// 个人用户
	private void goMyCardForPersonalActivity() {
		// An expert uri opens the expert page just as gotoLawyerActivity does. A user uri opens
		// the personal card only after the user reply has arrived, passing it as a JSON string.
		// Null or other uris do nothing.
		if (uri != null) {
			if (uri.startsWith("e") == true) {
				Intent intent = new Intent(this, LawyerActivity.class);
				intent.putExtra("expert_id", Integer.valueOf(uri.substring(1)));
				intent.putExtra("expert_type", usrType);
				Log.v("info", "eid:" + uri.substring(1) + " type: " + usrType);
				startActivity(intent);
			} else {
				if (uri.startsWith("u") && jsonObject != null) {
					Intent intent = new Intent(this,
							MyCardForPersonalActivity.class);
					intent.putExtra("jsonString", jsonObject.toString());
					intent.putExtra("uri", uri);
					startActivity(intent);
				}
			}
		}

	}

	// SMS邀请
	private void inviteBySMS(String phoneNum, String name) {
		// This local uri shadows the field; the smsto scheme opens an SMS composer addressed to
		// phoneNum.
		Uri uri = Uri.parse("smsto:" + phoneNum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// The message body starts with the contact's name and is prefilled through the sms_body
		// extra.
		String content = name
				+ ",您好!云帆让我在手机端就能咨询和解决法律和财税问题,还能转网页版,挺好用的,你也来试试吧。下载地址【www.app.example】";
		intent.putExtra("sms_body", content);
		startActivity(intent);
	}

	// 增加好友
	private void showAddFriendDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		// The add-friend dialog reuses the delete-doc layout and shows its hidden EditText as the
		// verification message.
		View view = View.inflate(this, R.layout.dialog_del_doc, null);

		TextView textView = (TextView) view.findViewById(R.id.dialog_del_doc);
		final EditText ReMark = (EditText) view
				.findViewById(R.id.et_reMarkName);
		ReMark.setVisibility(View.VISIBLE);
		textView.setText("需要发送验证申请，等待通过");
		ReMark.setHint("请求添加你为好友");

		dialog.setView(view);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The text may be empty; it is sent as the "m" field of the add request as it
				// stands.
				String reMarkName = ReMark.getText().toString();

				// 1：增加
				contactsOperation(1, usrType,
						uri, reMarkName);
			}
		}).setNegativeButton("取消", null);

		dialog.create().show();
	}

	// 备注
	private void showRemarkDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		// Reuses the same layout, this time with the EditText holding the new remark name.
		View view = View.inflate(this, R.layout.dialog_del_doc, null);

		TextView textView = (TextView) view.findViewById(R.id.dialog_del_doc);
		final EditText ReMark = (EditText) view
				.findViewById(R.id.et_reMarkName);
		ReMark.setVisibility(View.VISIBLE);
		textView.setText("备注名");

		dialog.setView(view);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String reMarkName = ReMark.getText().toString();

				// An empty remark only shows a toast and sends no request.
				if (reMarkName == null || reMarkName.equals("")) {

					Toast.makeText(getApplicationContext(), "请输入备注名称",
							Toast.LENGTH_SHORT).show();
				} else
					setMark(reMarkName);
			}
		}).setNegativeButton("取消", null);

		dialog.create().show();
	}

	// 设置备注名
	private void setMark(final String name) {

		// POSTs the contact's uri as "u" and the new name as "n" with authorization on. On success
		// only the shown name changes; the local ContactInfo is not updated.
		String url = Config.getBuddySetUrl();
		final GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		RequestParams params = new RequestParams();
		params.put("u", uri);
		params.put("n", name);

		try {
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					tvName.setText(name);
				}

				@Override
				public void onFailure(int code, String description) {
					Toast.makeText(getApplicationContext(),
							Utility.getErrorCodeDescription(code),
							Toast.LENGTH_SHORT).show();
				}

			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void getUsrInfo(final String uri) {
		// Strips the prefix, so "u123" requests uid=123.
		String usr_id = uri.substring(1);

		String url = "https://api.example/usr/UserInfo.do?v=1.0.3&uid=" + usr_id;

		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// Keeping the reply lets the card screen open; the card link is shown only
					// after a successful reply.
					jsonObject = json;
					tvCard.setVisibility(TextView.VISIBLE);
					// optString turns a missing region "a" or signature "s" into an empty string
					// instead of throwing.
					tvRegion.setText(json.optString("a"));
					tvSignature.setText(json.optString("s"));
					// The nickname "nn" replaces the shown name only when it is non-empty.
					if (json.has("nn")) {
						try {
							if (!json.getString("nn").equals("")) {
								tvName.setText(json.getString("nn"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int code, String description) {
					// Failures are only logged, so the views keep their layout defaults.
					Log.v("get_usr_info_err",
							description + String.valueOf(code));
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void getExpData(final String uri) {
		// Strips the prefix, so "e45" requests ei=45.
		String exp_id = uri.substring(1);

		String url = "https://api.example/usr/ExpertInfo.do?v=1.0.3&ei=" + exp_id;
		try {
			GStoneHttpClient.create(true).get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					jsonObject = json;
					// 类型
					usrType = json.optInt("t");
					// 手机号
					phoneNumber = json.optString("m");
					// The expert's phone row is shown only when that number is already in
					// SearchContactActivity's static local phone list.
					if (SearchContactActivity.localPhoneList
							.contains(phoneNumber)) {
						rlPhone2.setVisibility(RelativeLayout.VISIBLE);
						tvPhone2.setText(phoneNumber);
					}
					// The call row is shown only in add mode and only when the reply has a phone
					// number.
					if (!TextUtils.isEmpty(phoneNumber)
							&& operation_num == Constant.CONTACTS_OPERATION_ADD) {
						llCall.setVisibility(LinearLayout.VISIBLE);
						tvCall.setText(json.optString("n") + phoneNumber);
					}

					// 公司名
					tvCompany.setText(json.optString("cn"));

					String introduction = json.optString("ed");

					// An empty "ed" shows a placeholder that the other side has not filled in an
					// introduction.
					if (TextUtils.isEmpty(introduction)) {
						tvIntroduction.setText("对方未填写简介！");
					} else {
						tvIntroduction.setText(introduction);
					}

					JSONArray plArray;
					try {
						if (json.has("pl")) {
							plArray = json.getJSONArray("pl");
							CharSequence[] regionSequences = getResources()
									.getStringArray(R.array.region);
							// The first entry of "pl" indexes R.array.region, except that 0 shows
							// the China text: [3] shows regionSequences[3].
							if (Integer.valueOf(plArray.getInt(0)) == 0) {
								tvRegion.setText("中国");
							} else {
								tvRegion.setText(regionSequences[Integer
										.valueOf(plArray.getInt(0))]);
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					String signature = json.optString("s");

					// The second signature view appears only when the signature is non-empty,
					// while tvSignature is always overwritten, possibly with "".
					if (!TextUtils.isEmpty(signature)) {
						tvSignatures.setVisibility(TextView.VISIBLE);
						tvSignatures.setText(signature);
					}

					tvSignature.setText(signature);
					if (json.has("nn")) {
						try {
							if (!json.getString("nn").equals("")) {
								tvName.setText(json.getString("nn"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int code, String description) {
					Log.v("get_usr_info_err",
							description + String.valueOf(code));
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/* operation 1：增加， 2：删除 */
	private void contactsOperation(final int operation, final int type,
			final String uri, final String msg) {
		// Both add (1) and delete (2) POST the operation "o", uri "u", type "t" and message "m" to
		// the buddy endpoint.
		String url = Config.getBuddyUrl();
		RequestParams params = new RequestParams();
		params.put("o", operation);
		params.put("u", uri);
		params.put("t", type);
		params.put("m", msg);
		// setUseJsonStreamer makes the loopj client send the parameters as a JSON body rather than
		// form fields.
		params.setUseJsonStreamer(true);

		try {
			GStoneHttpClient.create(true).post(this, url, params,
					new IJSONCallback() {

						@Override
						public void onSuccess(JSONObject json) {

							// On success, every local ContactInfo row whose uri matches is
							// deleted, for add as well as delete.
							IDao dao = new IDaoImpl(
									ContactsOperationActivity.this);
							List<ContactInfo> contactInfos = dao
									.findAllContactInfos();
							for (ContactInfo contactInfo : contactInfos) {
								if (contactInfo.getUsr_uri().equals(uri)) {
									dao.deleteContactInfo(contactInfo);
								}
							}
							// A friend request also inserts a local "request sent" notice unless
							// the page was opened for an existing message.
							if (operation == 1) {
								Toast.makeText(getApplicationContext(), "请求已发送",
										Toast.LENGTH_SHORT).show();
								insertEMMessageIntoDB(msgID);
							} else if (operation == 2) {
								Toast.makeText(getApplicationContext(), "已删除",
										Toast.LENGTH_SHORT).show();
								// Deletion in send or add mode removes this uri's type 1000 and
								// 1001 notices; invite mode keeps them.
								if (operation_num == Constant.CONTACTS_OPERATION_SEND) {
									// 删除1001
									removeNoteification1001(uri);
								}
								if (operation_num == Constant.CONTACTS_OPERATION_ADD) {
									// 删除1001
									removeNoteification1001(uri);
								}
								// Returns the deleted uri with RESULT_OK so the caller can drop
								// that contact.
								Intent intent = new Intent(
										ContactsOperationActivity.this,
										AddressBookActivity.class);
								intent.putExtra("uri", uri);
								ContactsOperationActivity.this.setResult(
										RESULT_OK, intent);
							}

							// Both operations close the page on success; on failure it is only
							// logged and the page stays open.
							finish();
						}

						@Override
						public void onFailure(int code, String description) {
							Log.v("operation_err：",
									description + String.valueOf(code));
						}
					});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	// 发消息
	private void sendMsg(String hostUri, String hisUri) {
		// Compares the signed-in user's id with the contact's uri, so chatting with oneself only
		// shows a toast.
		if (hostUri.equals(hisUri)) {
			Toast.makeText(this, "抱歉，您不能与自己对话！", Toast.LENGTH_LONG).show();
		} else {
			// 与会计师，律师对话
			// get group ID from server
			String url = "https://api.example/usr/CreateGroup.do?v=1.0.3";
			RequestParams params = new RequestParams();
			// The group has both members, sent as the JSON array "ml", and the fixed type 99 in
			// "t".
			ArrayList<String> uriList = new ArrayList<String>();
			uriList.add(hostUri);
			uriList.add(hisUri);
			JSONArray jsonArray = new JSONArray(uriList);
			params.put("ml", jsonArray);
			params.put("t", Integer.valueOf(99));
			params.setUseJsonStreamer(true);
			Log.v("url", url);
			Log.v("params", params.toString());
			try {
				GStoneHttpClient.create(true).post(
						ContactsOperationActivity.this, url, params,
						new IJSONCallback() {

							@Override
							public void onSuccess(JSONObject json) {

								// optLong gives 0 when "gi" is missing; the chat screen is then
								// opened with that id and the contact's name.
								Long groupId = json.optLong("gi");
								Log.v("groupId", String.valueOf(groupId));
								IntentUtils.goGroupChatActivity(
										ContactsOperationActivity.this,
										String.valueOf(groupId), name);
							}

							@Override
							public void onFailure(int code, String description) {
								Log.v("get_groupID_err",
										description + String.valueOf(code));
							}
						});
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	// 构造通知消息
	private EMMessage makeRepresentMessage(int notify_type, String contactName,
			String itsnname, String uri) {
		// Builds a text message that is imported locally rather than sent. The body is
		// contactName, and the attributes are "nm" for the display name, "nt" for the notice type
		// and "u" for the uri.
		final EMMessage message = EMMessage
				.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);

		// 消息扩展属性
		message.setAttribute("nm", itsnname);
		message.setAttribute("nt", notify_type);
		message.setAttribute("u", uri);

		// 消息text
		TextMessageBody txtBody = new TextMessageBody(contactName);
		message.addBody(txtBody);

		return message;

	}

	// 发送好友请求后，插入通知消息
	private void insertEMMessageIntoDB(String msgID) {
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation("admin");// 此Admin为设定系统发送者身份
		// Only when not opened from a message: adds a type 1000 notice from the current user to
		// the admin conversation. importMessage persists it and addMessage shows it in the open
		// conversation.
		if (msgID.equals("")) {// 添加好友
			EMMessage message = makeRepresentMessage(1000, "MY_CONTACT", name,
					uri);

			message.setFrom(AppContext.getCurrentUser().getMid());
			message.setReceipt("admin"); // 永远是admin
			EMChatManager.getInstance().importMessage(message, false);// 添加至message，文件里
			conversation.addMessage(message);// 添加显示
		}
	}

	// 操作完成物理删除1001
	private void removeNoteification1001(String uri) {
		EMConversation conv = EMChatManager.getInstance().getConversation(
				"admin");// 此Admin为设定系统发送者身份
		EMConversation temp = conv;
		if (conv != null) {
			// Walks from the last index down, so removing a message only shifts entries already
			// visited. Notices of type 1001 and 1000 for this uri are both removed.
			for (int i = temp.getMsgCount() - 1; i >= 0; i--) {
				EMMessage message = temp.getMessage(i);
				try {
					if (message.getStringAttribute("u").equals(uri)
							&& message.getIntAttribute("nt") == 1001) {
						conv.removeMessage(message.getMsgId());
					}
					if (message.getStringAttribute("u").equals(uri)
							&& message.getIntAttribute("nt") == 1000) {
						conv.removeMessage(message.getMsgId());

					}
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes the single admin message with the given id; any exception is printed and the caller
	 * still finishes.
	 */
	private void removeNotification(String msgID) {
		try {
			EMConversation conv = EMChatManager.getInstance().getConversation(
					"admin");// 此Admin为设定系统发送者身份
			if (conv != null) {
				conv.removeMessage(msgID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// dialog 弹窗操作事件
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancel dismisses the confirmation. OK sends delete operation 2 with an empty message
			// and does not dismiss here, because a successful reply finishes the activity.
			switch (v.getId()) {
			// 取消
			case R.id.btn_tip_cancle:
				tip_dialog.dismiss();
				break;
			// 确定
			case R.id.btn_tip_ok:
				// 2：删除
				contactsOperation(2, usrType,
						uri, "");
				break;
			}

		}

	};
}
