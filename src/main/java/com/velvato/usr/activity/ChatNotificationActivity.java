/*
 * Shows chat notifications in a ChatNotificationUsrFragment and keeps the list current. A receiver
 * for the chat SDK's new-message broadcast is registered once the fragment exists; it refreshes
 * the list and stops the broadcast, and onDestroy removes it. Tapping a notification marks it read
 * and routes it by its "nt" attribute to a payment detail, a friend-request check or a contact
 * screen. The last two are given a ContactInfo built from the message's attributes.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.velvato.gstonechat.IChatNotificationActivity;
import com.velvato.gstonechat.NoticeType;
import com.velvato.gstonechat.activity.ChatNotificationFragment;
import com.velvato.usr.R;
import com.velvato.usr.data.ContactInfo;

public class ChatNotificationActivity extends FragmentActivity implements IChatNotificationActivity {

	/**
	 * Its type is ChatNotificationUsrFragment, not the imported ChatNotificationFragment, and the
	 * cast in initialize needs the container to hold that type.
	 */
	private ChatNotificationUsrFragment notificationFragment;
	private NewMessageBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_notification);
		initializeActionBar();
		initialize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregisterReceiver is dropped so that destruction finishes; in that
		// case receiver keeps its value.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			receiver = null;
		} catch (Exception ex) {
		}
	}

	private void initializeActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_chat);
		View customView = bar.getCustomView();
		TextView tv = (TextView) customView.findViewById(R.id.action_title);
		tv.setText(R.string.chat_notification);

		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeWindow();
			}
		});

		View actionRight = customView.findViewById(R.id.action_right);
		actionRight.setVisibility(View.GONE);
	}

	private void initialize() {
		try {
			// The fragment is restored or created before the receiver is registered, because
			// onReceive refreshes it.
			notificationFragment = (ChatNotificationUsrFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (notificationFragment == null) {
				notificationFragment = new ChatNotificationUsrFragment();
				showChatHistoryView();
			}
			registerMsgReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeWindow() {
		finish();
	}

	private void registerMsgReceiver() {
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 10 is above the 3 used by ChatHistorySearchActivity, so this receiver gets an
		// ordered new-message broadcast first, and its abortBroadcast keeps the message from going
		// further.
		intentFilter.setPriority(10);
		registerReceiver(receiver, intentFilter);
	}

	private void showChatHistoryView() {
		try {
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			tran.add(R.id.fragment_container, notificationFragment).show(notificationFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goChargingDetailActivity(String tradeNo) {
		Intent intent = new Intent(this, PaymentDetailActivity.class);
		intent.putExtra("trade_no", tradeNo);
		startActivity(intent);
	}

	/**
	 * Builds a ContactInfo from the message's "u" and "nm" attributes and its id, with an empty
	 * phone number and type -1. An EaseMobException from reading these attributes is printed, and
	 * then no screen opens.
	 */
	private void goContactPassVerificationActivity(EMMessage msg) {
		ContactInfo contactInfo = new ContactInfo();
		try {
			contactInfo.setUsr_uri(msg.getStringAttribute("u"));
			contactInfo.setPhoneNumber("");
			contactInfo.setType(-1);
			contactInfo.setName(msg.getStringAttribute("nm"));
			contactInfo.setMsgId(msg.getMsgId());
			Intent intent = new Intent(this, ContactPassVerificationActivity.class);
			intent.putExtra("ContactInfo", contactInfo);
			startActivity(intent);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills in the same fields as the verification path, marks the contact as a registered friend,
	 * and passes "fromWhere" = 1 to the contacts screen.
	 */
	private void goContactsOperationActivity(EMMessage msg) {
		ContactInfo contactInfo = new ContactInfo();
		int fromNotify = 1;
		try {
			contactInfo.setUsr_uri(msg.getStringAttribute("u"));
			contactInfo.setPhoneNumber("");
			contactInfo.setType(-1);
			contactInfo.setName(msg.getStringAttribute("nm"));
			contactInfo.setMsgId(msg.getMsgId());
			contactInfo.setInFriendList(true);
			contactInfo.setRegistered(true);
			Intent intent = new Intent(this, ContactsOperationActivity.class);
			intent.putExtra("ContactInfo", contactInfo);
			intent.putExtra("fromWhere", fromNotify);
			startActivity(intent);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChatItemClick(EMMessage con) {
		try {
			// A missing "nt" reads as 0. The message is marked read before the switch, so a type
			// that matches none of the three cases only marks it read.
			int noticeType = con.getIntAttribute("nt", 0);
			con.setUnread(false);
			switch (noticeType) {
			case NoticeType.TRADE:
				// A missing "tn" gives an empty trade number instead of an exception.
				goChargingDetailActivity(con.getStringAttribute("tn", ""));
				break;
			case NoticeType.FRIEND_APPLY:// 申请普通联系人
				goContactPassVerificationActivity(con);
				break;
			case NoticeType.FRIEND_CONFIRM:
				goContactsOperationActivity(con);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			notificationFragment.refresh();
			// Stops the ordered broadcast here, so receivers of lower priority, such as the search
			// screen's, do not also get it.
			abortBroadcast();
		}
	}

}
