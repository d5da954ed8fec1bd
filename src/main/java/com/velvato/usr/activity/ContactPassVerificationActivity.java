/*
 * Shows the profile of a contact who sent a request and lets the user accept it, dismiss it, call
 * the contact or open the full profile. onCreate builds the action bar and views first; getData
 * then reads the ContactInfo extra, and feedDate fills in the name and phone and fetches the rest
 * from the server: the user endpoint when type is 0, the expert endpoint otherwise. Accepting
 * posts operation 4 to the buddy endpoint. On success, or at once when deleting, the notice with
 * msgID is removed from the "admin" chat conversation. The activity then finishes with RESULT_OK
 * and an intent carrying the uri and an operation code for the caller.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.usr.R;
import com.velvato.usr.config.Config;
import com.velvato.usr.content.PhonebookMgr;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactPassVerificationActivity extends Activity implements
		OnClickListener {

	private CircleImageView circleImageView;
	private TextView tvName, tvPhone, tvCompany, tvSignature, tvGrade,
			tvIntroduction;
	private LinearLayout llphone;
	private RelativeLayout rlDetail;
	private ImageButton ibAgree;
	private ImageButton ibDelete;
	/**
	 * Contact identifier from the intent. Its first character is dropped to form the id sent to
	 * the info endpoints, and the full value is sent as the "u" parameter and returned as the
	 * "uri" result extra.
	 */
	private String uri;
	/**
	 * 0 selects the user info request; any other value selects the expert info request.
	 */
	private int type;
	private String name;
	/**
	 * Set from the intent, but replaced by the "m" field when expert data arrives, so the
	 * phonebook check and the call both use the server's number.
	 */
	private String phoneNumber;
	/**
	 * Id of the notification message to remove; it stays empty when the intent carries a null or
	 * empty id.
	 */
	private String msgID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_pass_verification);
		initActionBar();
		initView();
		// getData must run after initView because feedDate writes into the views that initView
		// looks up.
		getData();
	}

	private void getData() {
		Intent intent = getIntent();
		// Requires the caller to put a ContactInfo under the key "ContactInfo"; without it member
		// is null and the next line throws.
		ContactInfo member = (ContactInfo) intent
				.getSerializableExtra("ContactInfo");
		phoneNumber = member.getPhoneNumber();
		uri = member.getUsr_uri();
		name = member.getName();
		if (member.getMsgId() != null && !"".equals(member.getMsgId()))
			msgID = member.getMsgId();
		type = member.getType();
		feedDate();
	}

	private void feedDate() {
		// The avatar is looked up by the uri plus a ".png" suffix.
		Utility.setAvatar(this, uri + ".png", circleImageView);
		tvName.setText(name);
		tvPhone.setText(name + " " + phoneNumber);
		if (type == 0) {
			getUsrInfo(uri);
		} else {
			getExpData(uri);
		}
	}

	private void initActionBar() {
		// actionbar
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// 设置是否显示应用程序图标
			actionBar.setDisplayShowHomeEnabled(false);
			// 设置是否显示应用程序标题
			actionBar.setDisplayShowTitleEnabled(false);
			// 设置是否显示自定义视图
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.actionbar_my_custom,
					null);
			android.app.ActionBar.LayoutParams layout = new android.app.ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(customView, layout);
			customView.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			TextView tvTitle = (TextView) customView
					.findViewById(R.id.actionbar_custom_tv);
			tvTitle.setText("个人简介");
		}
	}

	private void initView() {
		circleImageView = (CircleImageView) findViewById(R.id.contact_pass_verification_civ);
		Utility.setAvatar(this, uri + ".png", circleImageView);
		tvName = (TextView) findViewById(R.id.contact_pass_verfication_name_tv);
		tvGrade = (TextView) findViewById(R.id.contact_pass_verfication_grade_tv);
		tvCompany = (TextView) findViewById(R.id.contact_pass_verfication_company_tv);
		tvSignature = (TextView) findViewById(R.id.contact_pass_verfication_signature);
		tvIntroduction = (TextView) findViewById(R.id.contact_pass_verfication_brief_intro_tv);
		tvPhone = (TextView) findViewById(R.id.contact_pass_verfication_phone_tv);
		rlDetail = (RelativeLayout) findViewById(R.id.contact_pass_verifiction_rl);
		llphone = (LinearLayout) findViewById(R.id.contact_pass_verfication_phone_ll);
		ibAgree = (ImageButton) findViewById(R.id.contact_pass_verfication_btn);
		ibDelete = (ImageButton) findViewById(R.id.contact_pass_verfication_delete_btn);
		rlDetail.setOnClickListener(this);
		llphone.setOnClickListener(this);
		ibAgree.setOnClickListener(this);
		ibDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.contact_pass_verifiction_rl:
			IntentUtils.goFriendInfoActivity(this, uri);
			break;
		case R.id.contact_pass_verfication_btn:
			contactsOperation(4, uri, "");
			break;
		case R.id.contact_pass_verfication_phone_ll:
			phoneCall(phoneNumber);
			break;
		case R.id.contact_pass_verfication_delete_btn:
			/**
			 * 只删除通知，不必发送删除请求
			 */
			removeNotification(msgID);
			// Result operation 3 tells the caller the request was dismissed; the same code is
			// returned after a successful operation 5 in contactsOperation.
			intent = new Intent();
			intent.putExtra("uri", uri);
			intent.putExtra("operation", 3);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void getUsrInfo(String uri) {

		// Drops the first character of uri, so "x42" becomes uid "42".
		String usr_id = uri.substring(1);
		String usrInfoUrl = "https://app.example/usr/UserInfo.do?";
		usrInfoUrl += "v=1.0.3&uid=" + usr_id;
		try {
			GStoneHttpClient.create(true).get(this, usrInfoUrl,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject jObject) {
							Log.v("usr_info", jObject.toString());
							tvSignature.setText(jObject.optString("s"));
							tvCompany.setText(jObject.optString("co"));
							// The server's name overrides the intent's name only when "nn" is
							// present and non-empty.
							if (jObject.has("nn")) {
								try {
									if (!jObject.getString("nn").equals(""))
										tvName.setText(jObject.getString("nn"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The phone row is made visible only when the number appears among the
							// device's phonebook mobile numbers.
							if (getLocalPhoneList().contains(phoneNumber))
								llphone.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFailure(int statusCode, String error_msg) {
							Log.v("get_usr_info_err", error_msg + statusCode);

						}
					});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a fresh list of phonebook mobile numbers on every call by letting PhonebookMgr fill a
	 * ContactInfo list, so each check rereads the phonebook and the contains lookup scans
	 * linearly.
	 */
	private ArrayList<String> getLocalPhoneList() {
		ArrayList<ContactInfo> memberList = new ArrayList<ContactInfo>();
		ArrayList<String> phoneList = new ArrayList<String>();
		PhonebookMgr.getPhonebookMobile(this, memberList);
		for (int i = 0; i < memberList.size(); i++) {
			phoneList.add(memberList.get(i).getPhoneNumber());
		}
		return phoneList;
	}

	private void getExpData(String uri) {
		String exp_id = uri.substring(1);
		String expertInfoUrl = "https://app.example/usr/ExpertInfo.do?";
		expertInfoUrl += "v=1.0.3&ei=" + exp_id;
		try {
			GStoneHttpClient.create(true).get(this, expertInfoUrl,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject jObject) {
							Log.v("exp_info", jObject.toString());
							// The expert's number replaces the one from the intent before the
							// phonebook check, so both the visibility test and a later call use
							// it.
							phoneNumber = jObject.optString("m");
							if (getLocalPhoneList().contains(phoneNumber))
								llphone.setVisibility(View.VISIBLE);
							tvGrade.setText(jObject.optString("g"));
							tvCompany.setText(jObject.optString("cn"));
							tvIntroduction.setText(jObject.optString("ed"));
							tvSignature.setText(jObject.optString("s"));
							if (jObject.has("nn")) {
								try {
									if (!jObject.getString("nn").equals(""))
										tvName.setText(jObject.getString("nn"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, String error_msg) {
							Log.v("get_usr_info_err", error_msg + statusCode);

						}
					}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the operation code, uri and message to the buddy URL. On success it shows a toast and
	 * finishes with a result: operation 5 removes the notice and returns 3; operation 4 removes
	 * the notice, inserts a local contact message and returns 4; any other code returns only the
	 * uri. On failure it only logs, and the screen stays open.
	 */
	private void contactsOperation(final int operation, final String uri,
			String msg) {
		String setUrl = Config.getBuddyUrl();
		RequestParams params = new RequestParams();
		params.put("o", operation);
		params.put("u", uri);
		params.put("m", msg);
		// Sends the params as a JSON body rather than as form fields.
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient.create(true).post(this, setUrl, params,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject jObject) {
							// A duration of 0 is Toast.LENGTH_SHORT.
							Toast.makeText(
									ContactPassVerificationActivity.this
											.getApplicationContext(), "成功", 0)
									.show();
							Intent intent = new Intent();
							intent.putExtra("uri", uri);
							if (operation == 5) {
								removeNotification(msgID);
								intent.putExtra("operation", 3);
							} else if (operation == 4) {
								removeNotification(msgID);
								// 在本地插入一条消息
								insertEMMessageIntoDB(msgID);
								intent.putExtra("operation", 4);
							}
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void onFailure(int statusCode, String error_msg) {
							Log.v("get_extp_info_err", error_msg + statusCode);

						}
					});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private void phoneCall(String number) {
		// ACTION_CALL places the call directly without a dialer confirmation and needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + number);
		intent.setData(data);
		startActivity(intent);

	}

	/**
	 * 删除之前的通知消息
	 */
	private void removeNotification(String msgID) {
		// Notices live in the conversation named "admin" and are removed by message id; this runs
		// both on delete and after a successful accept.
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation("admin");
		conversation.removeMessage(msgID);
	}

	/**
	 * Builds an outgoing single-chat text message whose body is contactName and whose attributes
	 * carry the display name (nm), the notify type (nt) and the uri (u).
	 */
	private EMMessage makeRepresentMessage(int notify_type, String contactName,
			String itsName, String uri) {
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.setChatType(EMMessage.ChatType.Chat);
		msg.setAttribute("nm", itsName);
		msg.setAttribute("nt", notify_type);
		msg.setAttribute("u", uri);
		TextMessageBody txtBody = new TextMessageBody(contactName);
		// 设置消息body
		msg.addBody(txtBody);
		return msg;
	}

	/**
	 * 在本地插入一条消息
	 */
	private void insertEMMessageIntoDB(String msgID) {
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation("admin");
		// Type 1001 with body "MY_CONTACT" carries this contact's name and uri. The message is
		// imported through the chat manager and also added to the admin conversation object.
		EMMessage msg = makeRepresentMessage(1001, "MY_CONTACT", name, uri);
		EMChatManager.getInstance().importMessage(msg, false);
		conversation.addMessage(msg);
	}

}
