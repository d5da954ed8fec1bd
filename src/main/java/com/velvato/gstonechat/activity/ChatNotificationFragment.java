/*
 * Lists system notices, newest first, taken from the chat SDK conversation whose id is "admin".
 * loadNotifications fetches that conversation's messages and resets its unread count. It then
 * keeps only messages whose int attribute "nt" is one of three NoticeType values and sorts them by
 * message time. refresh rebuilds the adapter from a fresh load; it runs when the fragment is shown
 * again and on resume while visible. Deleting from the context menu removes the message from the
 * conversation, then reloads.
 */
package com.velvato.gstonechat.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.velvato.gstonechat.IChatNotificationActivity;
import com.velvato.gstonechat.NoticeType;
import com.velvato.gstonechat.R;
import com.velvato.gstonechat.adapter.ChatNotificationAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatNotificationFragment extends Fragment {
	public RelativeLayout errorItem;
	public TextView errorText;
	private ListView listView;
	/**
	 * Set by every loadNotifications call; the delete action removes messages through it.
	 */
	private EMConversation conv;

	private ChatNotificationAdapter adapter;
	/**
	 * Filtered in place: the loop in loadNotifications removes entries from the list that
	 * getAllMessages returned.
	 */
	private List<EMMessage> conversationList;	
	private boolean hidden;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_notification, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		 errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		 errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		  
    	 conversationList = loadNotifications();
    	    	
      	 listView = (ListView)getView().findViewById(R.id.list);
      	 adapter = new ChatNotificationAdapter(getActivity(), 1, conversationList);
	     listView.setAdapter(adapter);
	      
	     listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	           @Override
	           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	           	  EMMessage message = adapter.getItem(position);
		          // Hosts that do not implement IChatNotificationActivity simply ignore clicks.
		          if (getActivity() instanceof IChatNotificationActivity) {
	        		IChatNotificationActivity activity = (IChatNotificationActivity) getActivity();
	        		activity.onChatItemClick(message);	        		
		          }
	          	}
	          });         
	      
	      registerForContextMenu(listView);		
	}
	
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu1, View v,  android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu1, v, menuInfo);
		this.getActivity().getMenuInflater().inflate(R.menu.delete_message, menu1);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_message) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// This list has no header, so info.position indexes the adapter directly.
			EMMessage tobeDeleteMsg = adapter.getItem(info.position);
			conv.removeMessage(tobeDeleteMsg.getMsgId());
			// Reloading rebuilds the list from the conversation, so the deleted row disappears.
			refresh();
		} else if (item.getItemId() == R.id.cancel) {

		} else {
			return super.onContextItemSelected(item);
		}
		// Cancel is reported as handled and does nothing more.
		return true;
	}

	public void refresh() {
		 // Each refresh builds a new adapter from a fresh load instead of updating the old one.
		 adapter = new ChatNotificationAdapter(getActivity(), R.layout.row_chat_history, loadNotifications());
		 listView.setAdapter(adapter);	
	     adapter.notifyDataSetChanged();
	}
	
	private List<EMMessage> loadNotifications()
	{
		conv = EMChatManager.getInstance().getConversation("admin");
		if (conv != null) {
			conversationList = conv.getAllMessages();
            // Every load, including every refresh, marks the whole conversation as read.
            conv.resetUnreadMsgCount();
		}		
		
		// Notice types kept in this list
		Set<Integer> set = new HashSet<Integer>();		
		set.add(NoticeType.TRADE);
		set.add(NoticeType.FRIEND_APPLY);
		set.add(NoticeType.FRIEND_CONFIRM);		
		
		// Walking from the end means a removal never shifts an index the loop has yet to visit.
		// For example, with size 3, removing index 2 and then 1 leaves index 0 untouched. A
		// message without "nt" reads as 0 and is kept only if 0 is in the set.
		for(int num = conversationList.size()-1;num>=0;num--)
		{
			EMMessage item = conversationList.get(num);
			int type = item.getIntAttribute("nt", 0);		
			if(!set.contains(type))
			{
				conversationList.remove(num);
			}
		}

		sortNotificationsByLastChatTime(conversationList);
		
		return conversationList;
	}	
	
	private void sortNotificationsByLastChatTime(List<EMMessage> conversationList) {
		// Sorts newest first. With msg1 at time 100 and msg2 at 200, compare returns 1, so msg1
		// goes after msg2. Equal times return 0, and the stable sort keeps their existing order.
		Collections.sort(conversationList, new Comparator<EMMessage>() {
			@Override
			public int compare(final EMMessage msg1, final EMMessage msg2) {				
                long lastMessageTime1 = msg1.getMsgTime();
                long lastMessageTime2 = msg2.getMsgTime();
                if (lastMessageTime2 == lastMessageTime1) {
                    return 0;
                } else if (lastMessageTime2 > lastMessageTime1) {
                    return 1;
                } else {
                    return -1;
                }
			}
		});
	}
	
	
	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	    this.hidden = hidden;
		if (!hidden) {
			refresh();
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
   	 	// Only a visible fragment reloads on resume; a hidden one waits for
   	 	// onHiddenChanged(false).
   	 	if(!hidden) {
	        refresh();
	        }
	 }	
}
