/*
 * Shows the signed-in user's contacts, sorted and grouped by the uppercase first letter of each
 * name's pinyin, under a header that summarizes pending friend notices read from the chat
 * conversation "admin". Each resume, and each new or offline chat message broadcast, calls
 * refreshAlertMessage to rebuild the notice lists from that conversation, then getNetData to fetch
 * the buddy list. The fetch callback fills SourceDateList, sorts it with the pinyin comparator and
 * hands it to the inner SortGroupMemberAdapter. The side bar jumps to a letter through the
 * adapter's section lookup, and header taps and action bar buttons open the search, new-friend and
 * add-friend screens with the current SourceDateList.
 */
package com.velvato.usr.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.velvato.gstonechat.GStoneChatLib;
import com.velvato.gstonechat.NoticeType;
import com.velvato.usr.R;
import com.velvato.usr.adapter.HorizontalScrollCirViewAdapter;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.utils.CharacterParser;
import com.velvato.usr.utils.PinyinComparatorForAddressBook;
import com.velvato.usr.utils.Utility;
import com.velvato.usr.widget.CircleImageView;
import com.velvato.usr.widget.MyHorizontalScrollCirView;
import com.velvato.usr.widget.SideBar;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "UseSparseArrays", "InflateParams", "CutPasteId" })
public class AddressBookActivity extends Activity implements SectionIndexer,
		View.OnClickListener, MyHorizontalScrollCirView.OnItemClickListener {
	// Contact rows under the header, replaced wholesale by filledData on every fetch; list
	// position minus one indexes into it because the header takes position 0.
	private List<ContactInfo> SourceDateList = new ArrayList<ContactInfo>();
	// Rebuilt from scratch on every refreshAlertMessage call, so it is null until the first
	// refresh and never carries entries over from a previous refresh.
	private List<ContactInfo> acceptBuddys;
	// Pending request notices left after de-duplication; its size drives the header count and it
	// backs the horizontal strip.
	private List<ContactInfo> buddyNotifies;

	/** 联系操作requestcode */
	private static final int CONTACTSOPERATIONCODE = 1;
	
	/** 上下文 */
	private Context context;

	/** 字符解析 */
	private CharacterParser characterParser;
	
	/** 比较联系人 */
	private PinyinComparatorForAddressBook pinyinComparator;

	/** 侧边栏 */
	private SideBar sideBar;

	/** 列表 */
	private ListView sortListView;

	/** 侧边字母 */
	private TextView dialog;

	/** 头视图 */
	private View headView;

	/** 搜索控件 */
	private LinearLayout mSearchBar;
	
	/**搜索文字控件*/
	private TextView mTvClear;

	/** 新的朋友 */
	private TextView tvNewFriend;
	
	/** 新朋友列表数量 */
	private TextView tvNewFriendNum;
	
	/** 新的朋友滚动视图 */
	private MyHorizontalScrollCirView mScrollView;
	
	/** 横向滚动适配器 */
	private HorizontalScrollCirViewAdapter cirViewAdapter;
	
	/** 头像 */
	private CircleImageView mCirImageView;
	
	/** 新朋友姓名*/
	private TextView tvOneFriendName;
	
	/** 新朋友验证消息*/
	private TextView tvOneFriendMessage;
	
	/** 只有一个朋友布局*/
	private View oneNewFriend;
	
	/**新的朋友列表（一个或多个的父类）*/
	private LinearLayout mLLNewFired;
	
	/**只有一个新朋友*/
	private LinearLayout mLLOneFriend;
	
	/**列表适配器*/
	private SortGroupMemberAdapter adapter;

	/** 接受消息广播接收者 */
	private NewMessageBroadcastReceiver receiver;
	
	// Listens for offline-message broadcasts; null whenever it is not registered, which lets
	// unregisterMsgReceiver skip it.
	private OfflineMessageBroadcastReceiver offlineReceiver;
	
	// Set in initActionBar during onCreate; onResume and onClick dereference it, so they rely on
	// onCreate having run first.
	private ActionBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends2);
		context = this;
		// Views are bound before the action bar is set up, and both happen before onResume touches
		// them.
		initViews();
		initActionBar();
	}

	/** 注册广播接收者 */
	private void registerMsgReceiver() {
		try {
			// Receivers are registered only while the chat library reports a login. Unregistering
			// first keeps repeated onResume calls from stacking duplicate receivers.
			if (GStoneChatLib.getIsLogined()) {
				unregisterMsgReceiver();
				receiver = new NewMessageBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(EMChatManager
						.getInstance().getNewMessageBroadcastAction());
				// Priority 9 is set on the new-message filter only; the offline filter keeps the
				// default priority.
				intentFilter.setPriority(9);
				registerReceiver(receiver, intentFilter);
				
				offlineReceiver = new OfflineMessageBroadcastReceiver();
				IntentFilter offlineFilter = new IntentFilter(EMChatManager
						.getInstance().getOfflineMessageBroadcastAction());
				registerReceiver(offlineReceiver, offlineFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Receivers are released here and at the start of each re-registration.
		super.onDestroy();
		// 注销广播接收者
		unregisterMsgReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Search clicks hide the bar, so returning from search shows it again here.
		if(!bar.isShowing()){
			bar.show();
		}
		registerMsgReceiver();
		// Both refreshes run only when AppContext reports a login, which is a separate check from
		// the chat-library login used for the receivers.
		if (AppContext.isLogined()) {
			refreshAlertMessage();// 从广播接收者中获取联系消息
			getNetData();// 获取网络数据
		} 
	}

	/**
	 * 从广播接收者中获取联系消息
	 */
	private void refreshAlertMessage() {
		// Fresh lists on each call keep counts from piling up across resumes and broadcasts.
		buddyNotifies = new ArrayList<ContactInfo>();
		acceptBuddys = new ArrayList<ContactInfo>();
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation("admin");
		// With no such conversation the lists stay empty and the header views are left as they
		// were.
		if (conversation != null) {
			for (int i = conversation.getMsgCount() - 1; i >= 0; i--) {
				EMMessage message = conversation.getMessage(i);
				// The "nt" attribute defaults to 0 when missing, so such messages match neither
				// branch and are ignored.
				int noticeType = message.getIntAttribute("nt", 0);
				// 已同意的好友
				if(noticeType==1001){
					// The new entry is compared with every entry for the same usr_uri, itself
					// included; its own equal time is skipped. Example: the list holds an entry at
					// time 200 for uri x and the new one has time 100, so the new entry is marked.
					// Had it been 300, the old one would be marked. Marked entries leave both the
					// list and the conversation, so only the newest notice per uri survives. Two
					// entries with equal times are both kept.
					ContactInfo buddyNotify = initDataForList(message, noticeType);
					acceptBuddys.add(buddyNotify);
					List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
					for (ContactInfo contactInfo : acceptBuddys) {
						if (contactInfo.getUsr_uri().equals(buddyNotify.getUsr_uri())) {
							if (contactInfo.getMsgTime()<buddyNotify.getMsgTime()) {
								contactInfos.add(contactInfo);
							}else if (contactInfo.getMsgTime()>buddyNotify.getMsgTime()) {
								contactInfos.add(buddyNotify);
							}
						}
					}
					for (ContactInfo contact : contactInfos) {
						conversation.removeMessage(contact.getMsgId());
					}
					acceptBuddys.removeAll(contactInfos);
					
					// 好友申请
				} else if (noticeType == NoticeType.FRIEND_APPLY) {
					// Same newest-per-uri pruning as above, applied to request notices built by
					// initDataForBuddyNotifies.
					ContactInfo buddyNotify = initDataForBuddyNotifies(message, noticeType);
					buddyNotifies.add(buddyNotify);
					List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
					for (ContactInfo contactInfo : buddyNotifies) {
						if (contactInfo.getUsr_uri().equals(buddyNotify.getUsr_uri())) {
							if (contactInfo.getMsgTime()<buddyNotify.getMsgTime()) {
								contactInfos.add(contactInfo);
							}else if (contactInfo.getMsgTime()>buddyNotify.getMsgTime()) {
								contactInfos.add(buddyNotify);
							}
						}
					}
					for (ContactInfo contact : contactInfos) {
						conversation.removeMessage(contact.getMsgId());
					}
					buddyNotifies.removeAll(contactInfos);
				}
			}
			//移除未读好友申请中已同意的好友
			for (Object buddyNotify : buddyNotifies.toArray()) {
				for (ContactInfo acceptBuddy : acceptBuddys) {
					if (((ContactInfo)buddyNotify).getUsr_uri().equals(acceptBuddy.getUsr_uri())) {
						 buddyNotifies.remove(((ContactInfo)buddyNotify));
					}	
				}
			}
			// Header state by count: above 99 shows "99+" with the scroll strip, exactly 1 shows
			// the single-friend row with avatar, name and message, and 2 to 99 show the strip with
			// the number. For example, 150 gives "99+" and 5 gives "5".
			int unreadNotifyCount = buddyNotifies.size();
			if (unreadNotifyCount > 0) {
				// 如果有未读好友请求，则隐藏新朋友，显示未读新朋友数量
				tvNewFriend.setVisibility(View.GONE);
				mLLNewFired.setVisibility(View.VISIBLE);
				tvNewFriendNum.setVisibility(View.VISIBLE);
				if (unreadNotifyCount > 99) {
					tvNewFriendNum.setText("99+");
					creatViewForUnRead("99+");
				} else if (unreadNotifyCount == 1) {
					oneNewFriend.setVisibility(View.VISIBLE);
					mScrollView.setVisibility(View.GONE);
					tvNewFriendNum.setText("1");
					ContactInfo buddyNotify = buddyNotifies.get(0);
					Utility.setAvatar((Activity) context,
							buddyNotify.getUsr_uri() + ".png", mCirImageView);
					tvOneFriendName.setText(buddyNotify.getName());
					tvOneFriendMessage.setText(buddyNotify.getMessage());
				} else {
					creatViewForUnRead(String.valueOf(unreadNotifyCount));
				}
			} else {
				// 否则，隐藏未读新朋友数量，显示新朋友
				tvNewFriend.setVisibility(View.VISIBLE);
				mLLNewFired.setVisibility(View.GONE);
				tvNewFriendNum.setVisibility(View.GONE);
			}
		}
	}

	// Builds a notice entry from the message id, time, text body and the "u" and "nm" attributes.
	// An EaseMobException from an attribute read is only printed, so the returned object may be
	// partly filled.
	private ContactInfo initDataForBuddyNotifies(EMMessage message,int tradeType) {
		ContactInfo buddyNotify = null;
		try {
			buddyNotify = new ContactInfo();
			String msgId = message.getMsgId();
			buddyNotify.setMsgId(msgId);

			long msgTime = message.getMsgTime();
			buddyNotify.setMsgTime(msgTime);

			TextMessageBody body = (TextMessageBody) message.getBody();
			String messages = body.getMessage().toString();
			buddyNotify.setMessage(messages);

			String uri = message.getStringAttribute("u");
			buddyNotify.setUsr_uri(uri);

			String name = message.getStringAttribute("nm");
			// 好友申请
			if (tradeType == NoticeType.FRIEND_APPLY) {
				// Request notices get tag 0, confirmations tag 3 with the friend and registered
				// flags, and any other type keeps ContactInfo's default tag.
				buddyNotify.setTag(0);
				// 好友申请通过
			}else if (tradeType == NoticeType.FRIEND_CONFIRM) {
				buddyNotify.setTag(3);
				buddyNotify.setInFriendList(true);			
				buddyNotify.setRegistered(true);
			}
			buddyNotify.setName(name);

			// 获取名字中首字母
			String sortString = characterParser.converterToPinYin(name)
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				buddyNotify.setSortLetters(sortString.toUpperCase());
			} else {
				buddyNotify.setSortLetters("#");
			}
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		return buddyNotify;
	}

	/**
	 * 将数据初始化成ContactInfo
	 * 
	 * @param message
	 * @param tradeType
	 * @return
	 */
	private ContactInfo initDataForList(EMMessage message,int tradeType) {
		// Unlike initDataForBuddyNotifies, the object is created before the try, so the result is
		// never null, and the message body is not read.
		ContactInfo buddyNotify = new ContactInfo();
		try {
			String msgId = message.getMsgId();
			buddyNotify.setMsgId(msgId);

			// 获得消息发送的时间
			long msgTime = message.getMsgTime();
			buddyNotify.setMsgTime(msgTime);

			// 获得uri
			String uri = message.getStringAttribute("u");
			buddyNotify.setUsr_uri(uri);

			// 获得姓名
			String name = message.getStringAttribute("nm");
			// 如果是好友请求，将Tag设为1
			if (tradeType == 1000) {
				buddyNotify.setTag(1);
			}
			else {
				buddyNotify.setTag(3);
				buddyNotify.setInFriendList(true);
				buddyNotify.setRegistered(true);
			}
			buddyNotify.setName(name);

		
			// Registered is set for every type, including the tag 1 path.
			buddyNotify.setRegistered(true);

			// 获取名字中首字母
			String sortString = characterParser.converterToPinYin(name)
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				buddyNotify.setSortLetters(sortString.toUpperCase());
			} else {
				buddyNotify.setSortLetters("#");
			}

		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		return buddyNotify;
	}

	/**
	 * 当消息大于一个展示横向滚动的图像
	 * 
	 * @param unreadNotifyCount
	 */
	private void creatViewForUnRead(String unreadNotifyCount) {	
		// The label text is passed in rather than the count, so "99+" can be shown while the strip
		// still receives the full buddyNotifies size.
		oneNewFriend.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
		tvNewFriendNum.setText(unreadNotifyCount);
		cirViewAdapter = new HorizontalScrollCirViewAdapter(context, buddyNotifies);
		mScrollView.initDatas(cirViewAdapter, buddyNotifies.size());
	}

	/** 注销消息广播接收者 */
	private void unregisterMsgReceiver() {
		// Each receiver has its own try, so a failure releasing one still lets the other be
		// released. Nulling the fields makes later calls no-ops.
		try {
			if (receiver != null) {
				this.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (offlineReceiver != null) {
				this.unregisterReceiver(offlineReceiver);
				offlineReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取网络数据
	 */
	private void getNetData() {
		// Authorized GET. The response array under "s" goes to filledData, and a failed request is
		// ignored, leaving the list as it was.
		GStoneHttpClient client = new GStoneHttpClient();
		client.setEnableAuthorization(true);
		String uri = "https://api.example/usr/BuddyList.do?v=1.0.3";
		try {
			client.get(context, uri, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					JSONArray resultArr = json.optJSONArray("s");
					filledData(resultArr);
				}

				@Override
				public void onFailure(int statusCode, String strMessage) {

				}
			}, true);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 初始化actionbar
	 */
	private void initActionBar(){
		// A custom layout replaces the default title. The left view closes the screen and the
		// right opens the add-friend screen.
		bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_address);
		View customView = bar.getCustomView();
		TextView title_view = (TextView)customView.findViewById(R.id.action_title);
		title_view.setText("通讯录");
		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddressBookActivity.this.finish();
			}
		});
		View actionRight = customView.findViewById(R.id.action_right);
		actionRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoAddFriendActivity();
			}
		});
	}
	
	private void gotoAddFriendActivity(){
		 Intent intent = new Intent(this, AddFriendActivity.class);
		 // SourceDateList is always an ArrayList created here or in filledData, so the
		 // Serializable cast holds for the list itself.
		 intent.putExtra("ContactInfo", (Serializable) SourceDateList);
		 startActivity(intent);
	}

	/**
	 * 初始化listview
	 * */
	private void initViews() {
		// Inflated without a parent and attached later through addHeaderView, so its header views
		// can be bound before the list exists.
		headView = View.inflate(context, R.layout.headview, null);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorForAddressBook();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 联系人列表字母拦截
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		mSearchBar = (LinearLayout) headView.findViewById(R.id.filter_edit);
		mSearchBar.setOnClickListener(this);
		mTvClear = (TextView) headView.findViewById(R.id.tv_filter);
		mTvClear.setOnClickListener(this);
		tvNewFriend = (TextView) headView.findViewById(R.id.tv_new_friends);
		tvNewFriend.setOnClickListener(this);
		mScrollView = (MyHorizontalScrollCirView) headView.findViewById(R.id.gv_many_friend);
		mScrollView.setOnItemClickListener(this);
		// Built with whatever buddyNotifies holds now; creatViewForUnRead replaces this adapter
		// once requests exist.
		cirViewAdapter = new HorizontalScrollCirViewAdapter(context, buddyNotifies);
		mCirImageView = (CircleImageView) headView.findViewById(R.id.civ_one_friend);
		tvNewFriendNum = (TextView) headView.findViewById(R.id.tv_new_friend_num);
		tvOneFriendName = (TextView) headView.findViewById(R.id.tv_onefriend_name);
		tvOneFriendMessage = (TextView) headView.findViewById(R.id.tv_onefriend_message);
		oneNewFriend = headView.findViewById(R.id.ll_one_new_friend);
		oneNewFriend.setOnClickListener(this);
		mLLNewFired = (LinearLayout) headView.findViewById(R.id.ll_new_friends);
		mLLNewFired.setOnClickListener(this);
		// Same view id as oneNewFriend, so this binds the same view a second time.
		mLLOneFriend = (LinearLayout) headView.findViewById(R.id.ll_one_new_friend);
		mLLOneFriend.setOnClickListener(this);
		sortListView.addHeaderView(headView);
		sortListView.setHeaderDividersEnabled(false);
		// The list is still empty here; real data arrives through filledData.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortGroupMemberAdapter(context, SourceDateList);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 位置0是头视图，列表数据从位置1开始
				if (SourceDateList.size() > 0 && position > 0) {
					gotoContactsOperationActivity(SourceDateList.get(position-1));
				}
			}
		});
	}
	
	/**
	 * 进入联系人详情
	 * @param groupMember
	 */
	private void gotoContactsOperationActivity(ContactInfo groupMember){
		Intent intent = new Intent(context, ContactsOperationActivity.class);
		intent.putExtra("ContactInfo", groupMember);
		// Request code 1 routes the result back to onActivityResult.
		startActivityForResult(intent, CONTACTSOPERATIONCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 1 reaches deleteMessageForUri; every other
		// combination is ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case CONTACTSOPERATIONCODE:
				//处理新的好友申请的消息
				deleteMessageForUri(data);
				break;
			}
			break;
		}
	}

	/**
	 * 处理新的好友申请的消息
	 * @param data
	 */
	private void deleteMessageForUri(Intent data) {
		// Removes every "admin" message whose "u" attribute equals the returned uri. The header is
		// not redrawn here; the onResume that follows the result rebuilds it from the trimmed
		// conversation.
		String uri = data.getStringExtra("uri");
		EMConversation conversation = EMChatManager.getInstance().getConversation("admin");
		for (int i = conversation.getMsgCount() - 1; i >= 0; i--) {
			EMMessage message = conversation.getMessage(i);
			try {
				if(uri.equals(message.getStringAttribute("u"))){
					conversation.removeMessage(message.getMsgId());
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the row's sort letter, so "A" gives 65. This reads
		// SourceDateList directly, while the side bar uses the adapter's version.
		return SourceDateList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose uppercased sort letter equals the code. Rows are
		// sorted, so this is where the letter's group starts.
		for (int i = 0; i < SourceDateList.size(); i++) {
			String sortStr = SourceDateList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	public Object[] getSections() {
		return null;
	}

	// Re-sorts and resets the adapter flag to 0, returning to normal rows.
	private void updateListView() {
		Collections.sort(SourceDateList, pinyinComparator);
		adapter.updateListView(SourceDateList);
	}
	// Flag 1 switches the adapter to its single no-friends placeholder row.
	private void updateListView(int flag) {
		Collections.sort(SourceDateList, pinyinComparator);
		adapter.updateListView(SourceDateList,flag);
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param array
	 */
	private void filledData(JSONArray array) {
		// Each fetch starts a new list, so the adapter sees only this response's rows.
		SourceDateList = new ArrayList<ContactInfo>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = (JSONObject) array.get(i);
				ContactInfo groupMember = new ContactInfo();
				// A missing "n" falls back to the default name, which then also supplies the sort
				// letter.
				String strName = json.optString("n", "未填写姓名");
				groupMember.setName(strName);
				groupMember.setUsr_uri(json.optString("u"));
				int type = json.optInt("t");
				groupMember.setType(type);
				int r = json.optInt("r");
				// 获取名字中首字母
				String sortString = characterParser.converterToPinYin(strName)
						.substring(0, 1).toUpperCase();

				if (sortString.matches("[A-Z]")) {
					groupMember.setSortLetters(sortString.toUpperCase());
				} else {
					groupMember.setSortLetters("#");
				}
				// r 为1或者2时才加入通讯录
				if (r == 1 || r == 2) {
					groupMember.setRegistered(true);
					groupMember.setInFriendList(true);
					SourceDateList.add(groupMember);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty result hides the side bar and shows the placeholder row instead of an empty
		// list.
		if (SourceDateList.size() > 0) {
			sideBar.setVisibility(View.VISIBLE);
			updateListView();
		} else {
			updateListView(1);
			sideBar.setVisibility(View.GONE);
		}

	}

	// Renders contact rows, or one placeholder row when flag is 1. It keeps the list reference it
	// was given, so updateListView must be called to swap in new data.
	public class SortGroupMemberAdapter extends BaseAdapter implements
			SectionIndexer {
		private List<ContactInfo> list = null;
		private Context mContext;
		
		/**
		 * 0 shows contact rows and 1 shows the placeholder; each updateListView call sets it.
		 */
		private int flag;

		public SortGroupMemberAdapter(Context mContext, List<ContactInfo> list) {
			this.mContext = mContext;
			this.list = list;
		}

		/**
		 * 更新数据
		 * 
		 * @param list
		 */
		public void updateListView(List<ContactInfo> list) {
			this.list = list;
			flag = 0;
			notifyDataSetChanged();
		}
		public void updateListView(List<ContactInfo> list, int flag) {
			this.list = list;
			this.flag = flag;
			notifyDataSetChanged();
		}

		public int getCount() {
			int count;
			// In placeholder mode the count is forced to 1 whatever the list holds.
			if(flag==1){
				count = 1;
			}else {
				count = this.list.size();
			}
			return count;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			TextView title = null;
			TextView tvLetter = null;
			CircleImageView mImageView = null;
			// A new view is inflated on every call and the recycled view argument is ignored.
			LayoutInflater inflater = LayoutInflater.from(mContext);
			if(flag==1){
				view = inflater.inflate(R.layout.activitybg_address_nofriend, null);
			}else {
				view = inflater.inflate(R.layout.activity_address_book_item, null);
				title = (TextView) view.findViewById(R.id.phone_title);
				tvLetter = (TextView) view.findViewById(R.id.phone_catalog);
				mImageView = (CircleImageView) view.findViewById(R.id.civ_phone_contacts);
			}
			// In placeholder mode the views above stay null, and this check keeps them from being
			// used.
			if (list.size() > 0 && flag!=1) {
				final ContactInfo mContent = list.get(position);
				// 获取视图中的元素
				mImageView.setTag(position);

				// 根据position获取分类的首字母的char ascii值
				int section = getSectionForPosition(position);
				// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现

				if (position == getPositionForSection(section)) {
					tvLetter.setVisibility(View.VISIBLE);
					tvLetter.setText(mContent.getSortLetters());
				} else {
					tvLetter.setVisibility(View.GONE);
				}
				ContactInfo groupMember = list.get(position);
				int type = groupMember.getType();
				// 姓名
				switch (type) {
				case 0:
					// 普通用户
					title.setText(groupMember.getName());
					break;
				case 1:
					// 律师
					title.setText(groupMember.getName()+"律师");
					break;
				case 2:
					// 会计师
					title.setText(groupMember.getName()+"会计师");
					break;
				case 3:
					// 保荐人
					title.setText(groupMember.getName()+"保荐人");
					break;
				}
				// The avatar is looked up by usr_uri plus ".png", using the outer activity
				// context.
				Utility.setAvatar((Activity) context,
						groupMember.getUsr_uri() + ".png", mImageView);
			}
			return view;
		}

		public Object[] getSections() {
			return null;
		}

		public int getSectionForPosition(int position) {
			return list.get(position).getSortLetters().charAt(0);
		}

		public int getPositionForSection(int section) {
			// The scan is bounded by getCount, so in normal mode it covers every row.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索
		case R.id.filter_edit:
			// Hiding the bar before search pairs with onResume showing it again on return.
			if(bar.isShowing()){
				bar.hide();
			}
			gotoSearchBuddyActivity();
			break;
		// 搜索
		case R.id.tv_filter:
			if(bar.isShowing()){
				bar.hide();
			}
			gotoSearchBuddyActivity();
			break;
		// 跳转新的朋友列表
		case R.id.tv_new_friends:
			gotoNewFriendActivity();
			break;
		case R.id.ll_new_friends:
			gotoNewFriendActivity();
			break;
		case R.id.ll_one_new_friend:
			gotoNewFriendActivity();
			break;
		}
	}

	/**
	 * 跳到搜索好友的界面
	 */
	private void gotoSearchBuddyActivity() {
		Intent intent = new Intent(context, SearchBuddyActivity.class);
		// The current contacts are passed so the search screen can work on them.
		intent.putExtra("list", (Serializable) SourceDateList);
		startActivity(intent);
	}

	/** 接收消息广播接收者 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// abortBroadcast keeps lower-priority receivers from getting an ordered broadcast, and
			// the priority of 9 set at registration decides that order. Then the header and list
			// are refreshed as in onResume, though without its AppContext login check.
			abortBroadcast();
			refreshAlertMessage();// 从广播接收者中获取联系消息
			getNetData();// 获取网络数据
		}
	}

	/**
	 * 跳到新的朋友列表
	 */
	private void gotoNewFriendActivity() {
		Intent intent = new Intent(this, NewFriendActivity.class);
		intent.putExtra("list", (Serializable) SourceDateList);
		startActivity(intent);
	}

	@Override
	public void onClick(View view, int pos) {
		gotoNewFriendActivity();
	}
	
	private class OfflineMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same handling as NewMessageBroadcastReceiver, triggered by offline-message
			// broadcasts.
			abortBroadcast();
			refreshAlertMessage();// 从广播接收者中获取联系消息
			getNetData();// 获取网络数据
		}
	}
	
	
	
}
