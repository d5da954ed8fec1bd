/*
 * Shows the conversation history list in a ChatAllHistoryFragment, under a custom action bar with
 * only a back action. While the screen lives it listens at priority 3 for the SDK's new-message
 * broadcast. On each delivery it refreshes the list and aborts the broadcast, so lower-priority
 * receivers of an ordered broadcast never get it. The receiver is removed in onDestroy. Clicks on
 * single and group items both open a chat through IntentUtils. The fragment's search command opens
 * a search screen.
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
import com.easemob.chat.EMConversation;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.activity.ChatAllHistoryFragment;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.usr.R;
import com.velvato.usr.utils.IntentUtils;

public class ChatHistoryActivity extends FragmentActivity implements IChatHistoryActivity {

    private	ChatAllHistoryFragment hisFragment;
    private NewMessageBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        initializeActionBar();
        initialize();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	try {
    		// receiver is null when initialize failed before registration; any error from
    		// unregistering is ignored.
    		if (receiver != null) {
    			unregisterReceiver(receiver);
    		}
    		receiver = null;
    	} catch (Exception e) {}
    }
    
    private void initializeActionBar() {
        ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_chat);
		
		View customView = bar.getCustomView();
		TextView tvTitle = (TextView) customView.findViewById(R.id.action_title);
		tvTitle.setText(R.string.chat_history);
		
		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		View actionRight = customView.findViewById(R.id.action_right);
		// This screen has no right-hand action, so that view is hidden.
		actionRight.setVisibility(View.GONE);
    }
    
    private void initialize() {
		try {
			// The fragment is restored or assigned before the receiver is registered, so onReceive
			// never sees a null hisFragment.
			hisFragment = (ChatAllHistoryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (hisFragment == null) {
				hisFragment = new ChatAllHistoryFragment();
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
    
    private void goChatHistorySearchActivity(Intent data) {
    	Intent intent = new Intent(this, ChatHistorySearchActivity.class);
    	// The "list" extra from the fragment's command is copied unchanged into the search
    	// screen's intent.
    	intent.putExtra("list", data.getStringExtra("list"));
    	startActivity(intent);
    }
    
    /**
	 * 接收消息广播
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			hisFragment.refresh();
			// abortBroadcast stops delivery only for an ordered broadcast; for a normal one the
			// refresh still happens.
			abortBroadcast();
		}
	}
	
    
    /**
     * 好友点击
     */
    @Override
    public void onChatItemClick(EMConversation conversation) {
    	// Single chats also go through goGroupChatActivity, identified by the conversation's user
    	// name.
    	String username = conversation.getUserName();
    	IntentUtils.goGroupChatActivity(this, username);
    }
    
    /**
     * 群聊点击
     */
	@Override
	public void onChatGroupItemClick(ChatGroupInfo group) {
		group.getGroupId();
		IntentUtils.goGroupChatActivity(this, group.getGroupId());
	}
    
    @Override
    public void onCommand(int commandId, Intent data) {
    	switch (commandId) {
			case ChatAllHistoryFragment.COMMAND_SEARCH:
				goChatHistorySearchActivity(data);
				break;
			default:
				break;
		}
    }

}
