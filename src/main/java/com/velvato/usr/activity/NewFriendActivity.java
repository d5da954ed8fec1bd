/*
 * Shows the current user's friend notifications as a sorted list with swipe-to-delete, rebuilt
 * from the chat conversation whose id is "admin". onCreate builds the action bar and the list.
 * onResume registers new-message and offline-message receivers and calls refreshAlertMessage,
 * which the receivers and accept results also call. refreshAlertMessage turns each message into a
 * ContactInfo by its "nt" attribute and keeps the newest per user. It then merges in rows stored
 * through IDao and folds matching entries into one row with an updated tag. The adapter, section
 * lookups, swipe delete and item clicks all index buddyNotifies by position, so they must stay in
 * the same order.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.widget.SwipeMenu;
import com.velvato.common.widget.SwipeMenuCreator;
import com.velvato.common.widget.SwipeMenuItem;
import com.velvato.common.widget.SwipeMenuListView;
import com.velvato.gstonechat.GStoneChatLib;
import com.velvato.gstonechat.NoticeType;
import com.velvato.usr.R;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.db.IDao;
import com.velvato.usr.db.IDaoImpl;
import com.velvato.usr.utils.CharacterParser;
import com.velvato.usr.utils.PinyinComparatorForAddressBook;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "InflateParams" })
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NewFriendActivity extends Activity implements SectionIndexer,View.OnClickListener {
	private Context context;
	private SwipeMenuListView sortListView;
	// Rows shown in the list. It starts empty so initViews can build the adapter before the first
	// refresh, and refreshAlertMessage replaces it with a new list each time.
	private List<ContactInfo> buddyNotifies = new ArrayList<ContactInfo>();
	private SortGroupMemberAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparatorForAddressBook pinyinComparator;
	private OfflineMessageBroadcastReceiver offlineReceiver;
	private NewMessageBroadcastReceiver receiver;
	private IDao dao;
	// Request codes told apart in onActivityResult: contact operations lead to deleteForUri,
	// accepting a request leads to updateState.
	private static final int CONTACTSOPERATIONCODE = 1;
	private static final int NEWFRIEND_ACCEPT_CODE = 2;
	private ActionBar bar;
	// Working lists rebuilt on every refresh: entries of notice type 1000, of type 1001, and of
	// FRIEND_CONFIRM; the last one also receives the remaining type-1000 entries.
	private List<ContactInfo> addBuddys;
	private List<ContactInfo> acceptBuddys;
	private List<ContactInfo> addepteds;
	private LinearLayout mSearchBar;
	private TextView noNewFirend;
	private TextView mTvClear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends);
		context = this;
		// dao must exist before onResume, since refreshAlertMessage reads and writes through it.
		dao = new IDaoImpl(context);
		initActionBar();
		// initViews sets up the parser, comparator, adapter and empty-state view that
		// refreshAlertMessage uses, so it must run before the first onResume.
		initViews();
		
	}
	private void initActionBar(){
		bar = this.getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_address);
		View customView = bar.getCustomView();
		TextView title = (TextView) customView.findViewById(R.id.action_title);
		title.setText("新的朋友");
		View backBtn = customView.findViewById(R.id.action_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View viewById = customView.findViewById(R.id.action_right);
		// The right-hand action is hidden with INVISIBLE, which keeps its space in the custom
		// layout.
		viewById.setVisibility(View.INVISIBLE);
	}
	protected void onDestroy() {
        super.onDestroy();
        // Receivers are registered in onResume but released only here, so they keep refreshing the
        // list while the activity is paused.
        unregisterMsgReceiver();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Search clicks hide the action bar before opening the search screen; showing it here
		// restores it on return.
		if(!bar.isShowing()){
			bar.show();
		}
		registerMsgReceiver();
		// Skipped when not logged in, so the list keeps whatever it last showed.
		if(AppContext.isLogined()){
			refreshAlertMessage();
		}
	}
	private void registerMsgReceiver() {
        try {
        	// Registers only when the chat library reports a login; unregistering first keeps
        	// repeated onResume calls from stacking duplicate receivers.
        	if (GStoneChatLib.getIsLogined()) {
        		unregisterMsgReceiver();
                receiver = new NewMessageBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
                // Priority 10 orders this receiver among other receivers of the same ordered
                // broadcast.
                intentFilter.setPriority(10);
                this.registerReceiver(receiver, intentFilter);

                offlineReceiver = new OfflineMessageBroadcastReceiver();
                IntentFilter offlineMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getOfflineMessageBroadcastAction());
                this.registerReceiver(offlineReceiver, offlineMessageIntentFilter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterMsgReceiver() {
        try {
            // Each receiver is released in its own try, so a failure on one still lets the other
            // be unregistered; the fields are nulled so a second call does nothing.
            if (receiver != null) {
                this.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (offlineReceiver != null) {
                this.unregisterReceiver(offlineReceiver);
                offlineReceiver = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    // Both receivers rebuild the whole list, whatever the message was.
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
    	public void onReceive(Context context, Intent intent) {            
            refreshAlertMessage();
        }
    }
    private class OfflineMessageBroadcastReceiver extends BroadcastReceiver {
    	public void onReceive(Context context, Intent intent) {            
    		refreshAlertMessage();
        }
    }

	// Rebuilds buddyNotifies from scratch and leaves the view untouched when the conversation is
	// missing. Messages whose "nt" is none of the four handled values are skipped.
	private void refreshAlertMessage(){
		buddyNotifies = new ArrayList<ContactInfo>();
		addBuddys = new ArrayList<ContactInfo>();
		acceptBuddys = new ArrayList<ContactInfo>();
		addepteds = new ArrayList<ContactInfo>();
		EMConversation conv = EMChatManager.getInstance().getConversation("admin");
		if(conv!=null){
			// keep only the newest message per user for each notification type
			for(int i = conv.getMsgCount()-1;i>=0;i--){
				EMMessage message = conv.getMessage(i);
				int noticeType = message.getIntAttribute("nt", 0);
				// For notice type 1000 the new entry joins addBuddys, and the scan marks the older
				// of two entries for the same user. Example: addBuddys holds user u7 at time 200
				// and the new u7 entry has time 100, so the new one is marked, dropped from the
				// list and its message deleted from the conversation; with time 300 the stored one
				// would go instead. Equal times mark neither, which also lets the new entry pass
				// its comparison with itself.
				if(noticeType == 1000){
					ContactInfo buddyNotify = initDataForList(message, noticeType);
					addBuddys.add(buddyNotify);
					List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
					for(ContactInfo contactInfo:addBuddys){
						if(contactInfo.getUsr_uri().equals(buddyNotify.getUsr_uri())){
							if(contactInfo.getMsgTime()<buddyNotify.getMsgTime()){
								contactInfos.add(contactInfo);
							}else if(contactInfo.getMsgTime()>buddyNotify.getMsgTime()){
								contactInfos.add(buddyNotify);
							}
						}
					}
					// The deletion is permanent: older duplicates are removed from the
					// conversation, not only from this view.
					for(ContactInfo contactInfo:contactInfos){
						conv.removeMessage(contactInfo.getMsgId());
					}
					addBuddys.removeAll(contactInfos);
					// Every remaining type-1000 entry is passed to dao.addContactInfo each time a
					// type-1000 message is handled.
					for(ContactInfo contactInfo:addBuddys){
						if(contactInfo.getTradeType() == 1000){
							dao.addContactInfo(contactInfo);
						}
					}
				}else if(noticeType == 1001){
					ContactInfo buddyNotify = initDataForList(message, noticeType);
					acceptBuddys.add(buddyNotify);
					List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
					for(ContactInfo contactInfo:acceptBuddys){
						if(contactInfo.getUsr_uri().equals(buddyNotify.getUsr_uri())){
							if(contactInfo.getMsgTime()<buddyNotify.getMsgTime()){
								contactInfos.add(contactInfo);
							}else if(contactInfo.getMsgTime()>buddyNotify.getMsgTime()){
								contactInfos.add(buddyNotify);
							}
						}
					}
					for(ContactInfo contactInfo:contactInfos){
						conv.removeMessage(contactInfo.getMsgId());
					}
					acceptBuddys.removeAll(contactInfos);
					for(ContactInfo contactInfo:acceptBuddys){
						if(contactInfo.getTradeType() == 1000){
							dao.addContactInfo(contactInfo);
						}
					}
				}else if(noticeType == NoticeType.FRIEND_APPLY){
					ContactInfo buddyNotify = initDataForBuddyNotifies(message, noticeType);
					buddyNotifies.add(buddyNotify);
					List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
					for(ContactInfo contactInfo:buddyNotifies){
						if(contactInfo.getUsr_uri().equals(buddyNotify.getUsr_uri())){
							if(contactInfo.getMsgTime()<buddyNotify.getMsgTime()){
								contactInfos.add(contactInfo);
							}else if(contactInfo.getMsgTime()>buddyNotify.getMsgTime()){
								contactInfos.add(buddyNotify);
							}
						}
					}
					for(ContactInfo contactInfo:contactInfos){
						conv.removeMessage(contactInfo.getMsgId());
					}
					buddyNotifies.removeAll(contactInfos);
				}else if(noticeType == NoticeType.FRIEND_CONFIRM){
					ContactInfo buddyNotify = initDataForBuddyNotifies(message, noticeType);
					addepteds.add(buddyNotify);
					List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
					for(ContactInfo contactInfo:addepteds){
						if(contactInfo.getUsr_uri().equals(buddyNotify.getUsr_uri())){
							if(contactInfo.getMsgTime()<buddyNotify.getMsgTime()){
								contactInfos.add(contactInfo);
							}else if(contactInfo.getMsgTime()>buddyNotify.getMsgTime()){
								contactInfos.add(buddyNotify);
							}
						}
					}
					for(ContactInfo contactInfo:contactInfos){
						conv.removeMessage(contactInfo.getMsgId());
					}
					addepteds.removeAll(contactInfos);
				}
			}
			// A stored add entry whose uri matches a fresh one from the conversation is deleted
			// from the DAO and dropped, so the fresh entry wins; the rest are appended to
			// addBuddys.
			List<ContactInfo> cInfos =  dao.findAllAddContactInfos();
			if(cInfos.size()>0){
				List<ContactInfo> infos = new ArrayList<ContactInfo>();
				for(ContactInfo contactInfo:cInfos){
					for(ContactInfo contactInfo2:addBuddys){
						if(contactInfo.getUsr_uri().equals(contactInfo2.getUsr_uri())){
							infos.add(contactInfo);
							dao.deleteContactInfo(contactInfo);
						}
					}
				}
				cInfos.removeAll(infos);
			}
			addBuddys.addAll(cInfos);
			// Iterates a toArray snapshot because the loop removes and re-adds the confirm entry
			// in addepteds; iterating the list itself would throw ConcurrentModificationException.
			// A confirm for a user who also has an add entry replaces it: the add entry is
			// dropped, and the confirm moves to the end with tag 2 and both flags set.
			for(Object contactInfo:addepteds.toArray()){
				List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
				for(ContactInfo buddyNotify : addBuddys){
					if(((ContactInfo) contactInfo).getUsr_uri().equals(buddyNotify.getUsr_uri())){
						contactInfos.add(buddyNotify);
						addepteds.remove((ContactInfo) contactInfo);
						((ContactInfo) contactInfo).setTag(2);
						((ContactInfo) contactInfo).setInFriendList(true);
						((ContactInfo) contactInfo).setRegistered(true);
						addepteds.add((ContactInfo) contactInfo);
					}
				}
				addBuddys.removeAll(contactInfos);
			}
			// Add entries with no matching confirm stay as their own rows with their own tags.
			addepteds.addAll(addBuddys);

			// The accept side repeats the same merge: stored accept entries lose to fresh ones
			// with the same uri, and each application whose user has an accept entry becomes tag 3
			// and absorbs it.
			List<ContactInfo> cInfos2 =  dao.findAllAceptContactInfos();
			if(cInfos2.size()>0){
				List<ContactInfo> infos = new ArrayList<ContactInfo>();
				for(ContactInfo contactInfo:cInfos2){
					for(ContactInfo contactInfo2:acceptBuddys){
						if(contactInfo.getUsr_uri().equals(contactInfo2.getUsr_uri())){
							infos.add(contactInfo);
							dao.deleteContactInfo(contactInfo);
						}
					}
				}
				cInfos2.removeAll(infos);
			}
			acceptBuddys.addAll(cInfos2);
			for(Object buddyNotify : buddyNotifies.toArray()){
				List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
				for(ContactInfo buddyNotify2 : acceptBuddys){
					if(((ContactInfo)buddyNotify).getUsr_uri().equals(buddyNotify2.getUsr_uri())){
						contactInfos.add(buddyNotify2);
						buddyNotifies.remove((ContactInfo)buddyNotify);
						((ContactInfo)buddyNotify).setTag(3);
						((ContactInfo)buddyNotify).setInFriendList(true);
						((ContactInfo)buddyNotify).setRegistered(true);
						buddyNotifies.add((ContactInfo)buddyNotify);
					}
				}
				acceptBuddys.removeAll(contactInfos);
			}
			buddyNotifies.addAll(acceptBuddys);
			// An application that shares both uri and message id with a confirm row is also marked
			// tag 3 and moved to the end of the list.
			for(Object buddyNotify : buddyNotifies.toArray()){
				for(ContactInfo buddyNotify2 : addepteds){
					if((((ContactInfo)buddyNotify).getUsr_uri().equals(buddyNotify2.getUsr_uri()))&&((ContactInfo)buddyNotify).getMsgId().equals(buddyNotify2.getMsgId())){
						buddyNotifies.remove((ContactInfo)buddyNotify);
						((ContactInfo)buddyNotify).setTag(3);
						((ContactInfo)buddyNotify).setInFriendList(true);
						((ContactInfo)buddyNotify).setRegistered(true);
						buddyNotifies.add((ContactInfo)buddyNotify);
					}
				}
			}
			
			// Confirm rows are dropped for a user who already has a tag-3 application row, so that
			// user appears once. Example: an application for u9 marked tag 3 above plus a confirm
			// for u9 leaves only the application row.
			for(Object buddyNotify : buddyNotifies.toArray()){
				List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
				for(ContactInfo buddyNotify2 : addepteds){
					if((((ContactInfo)buddyNotify).getUsr_uri().equals(buddyNotify2.getUsr_uri()))&&((ContactInfo)buddyNotify).getTag() == 3){
						contactInfos.add(buddyNotify2);
					}
				}
				addepteds.removeAll(contactInfos);
			}
			buddyNotifies.addAll(addepteds);
			// Sorting with pinyinComparator before handing the list over keeps list positions,
			// section lookups and the swipe and click handlers on the same order.
			if(buddyNotifies.size()>0){
				sortListView.setVisibility(View.VISIBLE);
				noNewFirend.setVisibility(View.GONE);
				Collections.sort(buddyNotifies, pinyinComparator);
				adapter.updateListView(buddyNotifies);
			}else{
				sortListView.setVisibility(View.GONE);
				noNewFirend.setVisibility(View.VISIBLE);
			}
		}
	}
	// Builds a row for a friend application or confirmation. An application gets tag 0, which the
	// list shows with the accept action; a confirmation gets tag 3 and the in-friend-list flag.
	// The ContactInfo is created first inside the try, so an EaseMobException while reading
	// attributes returns a partly filled object rather than null.
	private ContactInfo initDataForBuddyNotifies(EMMessage message, int tradeType) {
		ContactInfo buddyNotify = null;
        try {
        	buddyNotify = new ContactInfo();
        	buddyNotify.setTradeType(tradeType);
        	int currentUri = AppContext.getCurrentUser().getUid();
			buddyNotify.setCurrentUsrUid(currentUri);
	        String msgId = message.getMsgId();
	        buddyNotify.setMsgId(msgId);
	        long msgTime = message.getMsgTime();
			buddyNotify.setMsgTime(msgTime);
			TextMessageBody body = (TextMessageBody)message.getBody();
			String messages = body.getMessage().toString();
			buddyNotify.setMessage(messages);
			String uri = message.getStringAttribute("u");
			buddyNotify.setUsr_uri(uri);
			String name = message.getStringAttribute("nm");
			if (tradeType == NoticeType.FRIEND_APPLY) {
				buddyNotify.setTag(0);
			}else if (tradeType == NoticeType.FRIEND_CONFIRM) {
				buddyNotify.setTag(3);
				buddyNotify.setInFriendList(true);
			}
			buddyNotify.setRegistered(true);
			buddyNotify.setName(name);
			// The sort letter is the first letter of the name's pinyin, upper-cased, so the name
			// must give a non-empty pinyin string. Example: a pinyin beginning "li" gives "L", and
			// one beginning with a digit gives "#".
			String switchTopy = characterParser.converterToPinYin(name).substring(0,1).toUpperCase();
			if (switchTopy.matches("[A-Z]")) {
				buddyNotify.setSortLetters(switchTopy.toUpperCase());
			}else {
				buddyNotify.setSortLetters("#");
			}
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
		return buddyNotify;
	}
	// Builds a row for notice types 1000 and 1001 with the same fields and sort letter as
	// initDataForBuddyNotifies, but without the message text. Type 1000 gets tag 1; any other type
	// gets tag 3 and the in-friend-list flag.
	private ContactInfo initDataForList(EMMessage message, int tradeType) {
		ContactInfo buddyNotify = new ContactInfo();
		try {
			String msgId = message.getMsgId();
			int currentUri = AppContext.getCurrentUser().getUid();
			buddyNotify.setTradeType(tradeType);
			buddyNotify.setCurrentUsrUid(currentUri);
			buddyNotify.setMsgId(msgId);
			buddyNotify.setMsgTime(message.getMsgTime());
			String uri = message.getStringAttribute("u");
			buddyNotify.setUsr_uri(uri);
			String name = message.getStringAttribute("nm");
			if (tradeType == 1000) {
				buddyNotify.setTag(1);
			}else {
				buddyNotify.setTag(3);
				buddyNotify.setInFriendList(true);
			}
			buddyNotify.setRegistered(true);
			buddyNotify.setName(name);
			String switchTopy = characterParser.converterToPinYin(name).substring(0,1).toUpperCase();
			if (switchTopy.matches("[A-Z]")) {
				buddyNotify.setSortLetters(switchTopy.toUpperCase());
			}else {
				buddyNotify.setSortLetters("#");
			}
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		return buddyNotify;
	}

	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorForAddressBook();
		sortListView = (SwipeMenuListView) findViewById(R.id.country_lvcountry);
		// The list is still empty here; the adapter is created over it and later receives
		// replacements through updateListView.
		Collections.sort(buddyNotifies, pinyinComparator);
		adapter = new SortGroupMemberAdapter(context, buddyNotifies);
		sortListView.setAdapter(adapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// Converts 90 dp to pixels; at a density of 2.0 that is 180 px.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		sortListView.setMenuCreator(creator);
		sortListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							// The position indexes buddyNotifies, which is the list the adapter
							// shows after every refresh or delete.
							ContactInfo contactInfo = buddyNotifies.get(position);
							String msgId = contactInfo.getMsgId();
							int tradeType = contactInfo.getTradeType();
							IDao dao = new IDaoImpl(context);
							List<ContactInfo> contactInfos = dao.findAllContactInfos();
							// Only types 1000 and 1001 have DAO rows. Every stored row with this
							// message id is deleted, so the row is not merged back on the next
							// refresh.
							if(tradeType == 1000 || tradeType == 1001){
								for(ContactInfo contact : contactInfos){
									if(contact.getMsgId().equals(msgId)){
										dao.deleteContactInfo(contact);
									}
								}
							}
							EMConversation conversation = EMChatManager.getInstance().getConversation("admin");
							// Removing the message from the conversation keeps refreshAlertMessage
							// from rebuilding the row later.
							conversation.removeMessage(msgId);
							buddyNotifies.remove(position);
							Collections.sort(buddyNotifies, pinyinComparator);
							adapter.updateListView(buddyNotifies);
							// An emptied list switches to the no-new-friend text, as
							// refreshAlertMessage does.
							if(buddyNotifies.size() == 0){
								sortListView.setVisibility(View.GONE);
								noNewFirend.setVisibility(View.VISIBLE);
							}
							break;

						}
						return false;
					}
				});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (buddyNotifies != null && buddyNotifies.size() > 0) {
					ContactInfo contactInfo = buddyNotifies.get(position);
					// Tag 0 rows (friend applications) open the verification screen; every other
					// row opens the contact operations screen. Both are started for a result that
					// onActivityResult handles.
					if (contactInfo.getTag() == 0) {
						gotoContactPassVerificationActivity(contactInfo);
					}else{
						gotoContactsOperationActivity(contactInfo);
					}
				}
			}
		});
		mSearchBar = (LinearLayout) findViewById(R.id.filter_edit);
		mSearchBar.setOnClickListener(this);
		mTvClear = (TextView)findViewById(R.id.tv_filter);
		mTvClear.setOnClickListener(this);
		// Looked up before any refresh, because refreshAlertMessage toggles its visibility.
		noNewFirend = (TextView)findViewById(R.id.tv_no_new_friend);
	}

	// Keeps rows whose name contains filterStr or whose pinyin starts with it; an empty filter
	// shows the whole list. Example: "wa" keeps a name whose pinyin starts with "wang".
	private void filterData(String filterStr) {
		List<ContactInfo> filterDateList = new ArrayList<ContactInfo>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = buddyNotifies;
		} else {
			filterDateList.clear();
			for (ContactInfo sortModel : buddyNotifies) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.converterToPinYin(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	// Returns the first index whose upper-cased sort letter equals the section character, or -1 if
	// none does. Example: section 'K' (75) matches the first row with sort letter "K".
	@Override
	public int getPositionForSection(int section) {
		if (buddyNotifies != null) {
			for (int i = 0; i < buddyNotifies.size(); i++) {
				String sortStr = buddyNotifies.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	// The section is the character code of the row's sort letter, for example 35 for "#".
	@Override
	public int getSectionForPosition(int position) {
		return buddyNotifies.get(position).getSortLetters().charAt(0);
	}

	// Renders ContactInfo rows and handles clicks on each row's state label; it indexes whatever
	// list it was last given through updateListView.
	public class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer,View.OnClickListener {
		private List<ContactInfo> list;
		private Context mContext;

		public SortGroupMemberAdapter(Context mContext,
				List<ContactInfo> list) {
			this.mContext = mContext;
			this.list = list;
		}

		/**
		 * Stores the reference, not a copy, so changes made to buddyNotifies appear on the next
		 * notifyDataSetChanged.
		 */
		public void updateListView(List<ContactInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list == null ? 0 : this.list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row's ViewHolder when a recycled view is passed in. The state label's tag
		 * holds the position, which onClick reads; the title's tag holds the ContactInfo, which
		 * the network callbacks compare.
		 */
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_new_friend_item, null);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_friend_name);
				viewHolder.tvPhoneNumber = (TextView) convertView.findViewById(R.id.tv_friend_message);
				viewHolder.civPhoneAvator = (CircleImageView)convertView.findViewById(R.id.civ_phone_contacts);
				viewHolder.tvState = (TextView) convertView.findViewById(R.id.tv_friend_state);
				viewHolder.tvState.setOnClickListener(this);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvState.setTag(position);
			viewHolder.civPhoneAvator.setTag(position);
			if(list.size()!=0){
				final ContactInfo groupMember = list.get(position);
				String usr_uri = groupMember.getUsr_uri();
				// The part of the uri after its first character is the id sent, URL-encoded, in
				// the request.
				String s = usr_uri.substring(0,1);
				final String id = usr_uri.substring(1);
				viewHolder.tvTitle.setTag(groupMember);
				// uris starting with "u" are plain users; for others the expert title is fetched
				if (s.equals("u")) {
					viewHolder.tvTitle.setText(groupMember.getName());
				}else {
					GStoneHttpClient httpClient = new GStoneHttpClient();
					httpClient.setEnableAuthorization(true);
					try {
						String url = "https://service.example/usr/ExpertInfo.do?v=1.0.3&ei="+URLEncoder.encode(id, "UTF-8");
						final ViewHolder holder = viewHolder;
						// The plain name is shown at once, so the row is never blank while the
						// request runs.
						holder.tvTitle.setText(groupMember.getName());
						httpClient.get(mContext, url, new IJSONCallback() {
							@Override
							public void onSuccess(JSONObject json) {
								// If the view was recycled for another row in the meantime, its
								// title tag no longer holds this member, and the stale response is
								// ignored.
								if (holder.tvTitle.getTag() != groupMember) {
									return;
								}
								// Values 1 to 3 of "t" append a suffix to the name; any other
								// value, including a missing one that optInt reads as 0, shows the
								// plain name.
								int type = json.optInt("t");
								switch (type) {
								case 1:
									holder.tvTitle.setText(groupMember.getName()+"律师");
									break;
								case 2:
									holder.tvTitle.setText(groupMember.getName()+"会计师");
									break;
								case 3:
									holder.tvTitle.setText(groupMember.getName()+"保荐人");
									break;
								default:
									holder.tvTitle.setText(groupMember.getName());
									break;
								}
							}
							@Override
							public void onFailure(int code, String description) {
								if (holder.tvTitle.getTag() != groupMember) {
									return;
								}
								// On failure the plain name stays.
								holder.tvTitle.setText(groupMember.getName());
							}
						});
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				// The tag picks the state label, its color and background, and the prefix on the
				// second line. Tag 0 gets the highlighted button background; tags 1 to 3 get grey
				// text and no background. Tags 0 and 3 share one prefix, 1 and 2 another. Any
				// other tag leaves the recycled view's previous state text.
				int tag = groupMember.getTag();
				switch (tag) {
				case 0:
					viewHolder.tvState.setText("接受");
					viewHolder.tvPhoneNumber.setText("蓝海用户: "+groupMember.getName());
					viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.white));
					viewHolder.tvState.setBackgroundResource(R.drawable.btn_invite_selector);
					break;
				case 1:
					viewHolder.tvState.setText("等待验证");
					viewHolder.tvPhoneNumber.setText("手机联系人: "+groupMember.getName());
					viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.textgray));
					viewHolder.tvState.setBackgroundResource(0);
					break;
				case 2:
					viewHolder.tvState.setText("已添加");
					viewHolder.tvPhoneNumber.setText("手机联系人: "+groupMember.getName());
					viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.textgray));
					viewHolder.tvState.setBackgroundResource(0);
					break;
				case 3:
					viewHolder.tvState.setText("已添加");
					viewHolder.tvPhoneNumber.setText("蓝海用户: "+groupMember.getName());
					viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.textgray));
					viewHolder.tvState.setBackgroundResource(0);
					break;
				default:
					break;
				}
				// The avatar is looked up by the uri plus ".png".
				Utility.setAvatar((Activity) context, groupMember.getUsr_uri()+".png", viewHolder.civPhoneAvator);
				
			}
			return convertView;
		}

		final class ViewHolder {
			TextView tvTitle;
			TextView tvPhoneNumber;
			TextView tvState;
			CircleImageView civPhoneAvator;
		}

		@Override
		public int getSectionForPosition(int position) {
			return list.get(position).getSortLetters().charAt(0);
		}

		/**
		 * Same lookup as the activity's, but over the adapter's own list.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		/**
		 * Only tag-0 rows react to the state label, opening the verification screen; the position
		 * comes from the tag set in getView.
		 */
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			ContactInfo contactInfo = list.get(position);
			if (contactInfo.getTag() == 0) {
				gotoContactPassVerificationActivity(contactInfo);
			}
		}

	}
	
	// Sends the row under the "ContactInfo" extra; its result comes back with
	// NEWFRIEND_ACCEPT_CODE.
	private void gotoContactPassVerificationActivity(ContactInfo contactInfo) {
		Intent intent = new Intent(context, ContactPassVerificationActivity.class);
		intent.putExtra("ContactInfo", contactInfo);
		startActivityForResult(intent, NEWFRIEND_ACCEPT_CODE);
	}
	private void gotoContactsOperationActivity(ContactInfo groupMember){
		Intent intent = new Intent(context, ContactsOperationActivity.class);
		intent.putExtra("ContactInfo", groupMember);
		startActivityForResult(intent,CONTACTSOPERATIONCODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, leaving the list unchanged.
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
			case CONTACTSOPERATIONCODE:
				deleteForUri(data);
				break;
			case NEWFRIEND_ACCEPT_CODE:
				updateState(data);
				break;
			}
		}
	}

	// A missing "operation" extra reads as -1 and skips the rebuild; any other value rebuilds the
	// whole list from the conversation and the DAO.
	private void updateState(Intent data) {
		int state = data.getIntExtra("operation", -1);
		if(state!=-1){
			refreshAlertMessage();
		}
		
	}
	// Removes every row for the returned uri through the iterator, which allows removal while
	// looping. Neither the conversation nor the DAO is touched here.
	private void deleteForUri(Intent data) {
		String uri = data.getStringExtra("uri");
		Iterator<ContactInfo> iterator = buddyNotifies.iterator();
		while(iterator.hasNext()){
			ContactInfo contactInfo= iterator.next();
			if(uri.equals(contactInfo.getUsr_uri())){
				iterator.remove();
			}
		}
		Collections.sort(buddyNotifies, pinyinComparator);
		adapter.updateListView(buddyNotifies);
	}
	
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

	// Both the search bar and its text open the same search screen, hiding the action bar first;
	// onResume shows it again.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_edit:
			if(bar.isShowing()){
				bar.hide();
			}
			gotoSearchNewFriendsActivity();
			break;
		case R.id.tv_filter:
			if(bar.isShowing()){
				bar.hide();
			}
			gotoSearchNewFriendsActivity();
			break;

		default:
			break;
		}
		
	}
	// Passes the current buddyNotifies list as a Serializable extra under "list"; the cast holds
	// because the list is an ArrayList.
	private void gotoSearchNewFriendsActivity(){
		Intent intent = new Intent(context, SearchNewFriendsActivity.class);
		Serializable serializable=(Serializable) buddyNotifies;
		intent.putExtra("list", serializable);
		startActivity(intent);
	}
}
