/*
 * Hosts a chat-history search screen in which every edit of the search box is passed to a
 * ChatAllHistorySearchFragment, while an empty box shows a layer over the results. initialize
 * wires the views, reuses or adds the fragment, and then registers a receiver for the chat SDK's
 * new-message broadcast. That receiver refreshes the fragment and stops the broadcast, and
 * onDestroy unregisters it. Taps on results come back through the IChatHistoryActivity callbacks
 * and open a group chat.
 */
package com.velvato.usr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.activity.ChatAllHistorySearchFragment;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.usr.R;
import com.velvato.usr.utils.IntentUtils;

public class ChatHistorySearchActivity extends FragmentActivity implements IChatHistoryActivity {

	private EditText txtSearch;
	private ChatAllHistorySearchFragment hisFragment;
	private View vBackground;
	private View vLayer;
	/**
	 * Set in registerMsgReceiver and cleared in onDestroy; the null check there keeps a second
	 * unregister from being attempted.
	 */
	private NewMessageBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history_search);
		initialize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// An exception from unregisterReceiver, such as for a receiver whose registration failed,
		// is swallowed so that destruction finishes.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * All setup sits in one try, so a failure at any step skips every later step, including the
	 * receiver registration, and only prints the trace.
	 */
	private void initialize() {
		try {
			txtSearch = (EditText) findViewById(R.id.txtSearch);
			txtSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// This watcher uses vLayer, vBackground and hisFragment, which are assigned
				// further down in initialize, so it depends on initialize having run to the end.
				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString();
					// Empty text shows the layer and makes the container transparent; any other
					// text hides the layer and paints the container white. The fragment is
					// searched in both cases, including with "".
					if (null == text || "".equals(text)) {
						vLayer.setVisibility(View.VISIBLE);
						vBackground.setBackgroundColor(Color.TRANSPARENT);
					} else {
						vLayer.setVisibility(View.GONE);
						vBackground.setBackgroundColor(Color.WHITE);
					}
					hisFragment.search(s.toString());
				}
			});

			View vCancel = findViewById(R.id.tvCancel);
			vCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			vBackground = findViewById(R.id.fragment_container);
			vLayer = findViewById(R.id.vLayer);
			// Tapping the layer shown over an empty search closes the screen, just as Cancel does.
			vLayer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The fragment must be restored or created before the receiver is registered, because
			// onReceive refreshes it.
			hisFragment = (ChatAllHistorySearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			// The fragment manager gives back a fragment it restored into the container, so a new
			// one is added only when none exists; this keeps two fragments out of the container.
			if (hisFragment == null) {
				hisFragment = new ChatAllHistorySearchFragment();
				showChatHistoryView();
			}
			registerMsgReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerMsgReceiver() {
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 3 is below the 10 used by ChatNotificationActivity. When both are registered
		// for an ordered broadcast, that screen receives the message first and its abortBroadcast
		// keeps it from reaching this one.
		intentFilter.setPriority(3);
		registerReceiver(receiver, intentFilter);
	}

	private void showChatHistoryView() {
		try {
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			tran.add(R.id.fragment_container, hisFragment).show(hisFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChatItemClick(EMConversation con) {
		String username = con.getUserName();
		IntentUtils.goGroupChatActivity(this, username);
	}

	@Override
	public void onChatGroupItemClick(ChatGroupInfo gg) {
		String groupId = gg.getGroupId();
		IntentUtils.goGroupChatActivity(this, gg.getGroupId(), gg.getGroupName());
	}

	@Override
	public void onCommand(int commandId, Intent data) {
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新聊天历史记录列表
			hisFragment.refresh();
			// Stops the ordered new-message broadcast from going on to receivers of lower
			// priority.
			abortBroadcast();
		}
	}
}
