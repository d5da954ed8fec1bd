/*
 * Hosts the four bottom tabs. Each tab's fragment is created on first use and kept in the
 * fragments array, so later switches reuse the same instance. On every resume and every
 * group-refresh broadcast, the activity downloads the group list and copies it into the shared
 * static CHAT_GROUP_LIST and CHAT_GROUP_IDS_SET. It then opens a group chat waiting from a
 * notification and recounts the unread badge. New-message broadcasts go through MessageUtil and
 * refresh the conversation list when the message tab is showing. Receivers are registered in
 * onCreate and unregistered in onDestroy.
 */
package com.velvato.usr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.activity.ChatAllHistoryFragment;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.usr.R;
import com.velvato.usr.config.Constant;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.db.LocalDataManager;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.MessageUtil;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面：底部四个标签，0 首页（MyClientFragment），1 圈子（自己和好友的动态），
 * 2 消息（ChatAllHistoryFragment，本界面是它的宿主；上方是系统通知的入口），3 我的（MyVelvaToFragment）。
 * 
 * 通知打开本界面时按其 main_tab 选中标签（见 HXNotifierManager、BadgeUtil）；聊天消息的通知还带 group_id，
 * 该群在群列表中时直接打开它的聊天。
 * 
 * 群列表（GroupList.do）保存在 CHAT_GROUP_LIST、CHAT_GROUP_IDS_SET，回到本界面和收到 "refresh_group" 广播
 * （MessageUtil 收到本地没有的群的消息时发出）时重新读取。新消息广播交给 MessageUtil.handlerNewMessage，
 * 并刷新会话列表和消息标签上的未读数。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, IChatHistoryActivity {

	/**
	 * Tab indexes also index TAB_IDS and fragments, so the order here must match the view ids
	 * listed in TAB_IDS.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_CIRCLE = 1;
	public static final int TAB_MESSAGE = 2;
	public static final int TAB_ME = 3;

	/** MessageUtil 发出的刷新群列表广播 */
	public static final String ACTION_REFRESH_GROUP = "refresh_group";

	/** 本地已有的群组 */
	public static List<ChatGroupInfo> CHAT_GROUP_LIST = new ArrayList<ChatGroupInfo>();
	/** 本地已有群组的ID */
	public static Set<String> CHAT_GROUP_IDS_SET = new HashSet<String>();

	private static final int[] TAB_IDS = { R.id.main_tab_home, R.id.main_tab_circle, R.id.main_tab_message,
			R.id.main_tab_me };
	/**
	 * Filled lazily by showTab. An entry is never set back to null, so switching away and back
	 * reuses the same fragment instance.
	 */
	private final Fragment[] fragments = new Fragment[TAB_IDS.length];
	/**
	 * -1 means no tab has been shown yet, so the first showTab call never takes the same-tab early
	 * return.
	 */
	private int currentTab = -1;
	private TextView tvUnread;
	/** 通知带来的群id，群列表读到后打开它的聊天 */
	private String pendingGroupId;
	private BroadcastReceiver groupReceiver;
	private BroadcastReceiver messageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		tvUnread = (TextView) findViewById(R.id.main_tab_message_unread);
		findViewById(R.id.main_notices_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNotices();
			}
		});
		findViewById(R.id.main_address_book_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AddressBookActivity.class));
			}
		});
		registerReceivers();
		// The home tab is the fallback only on creation; onNewIntent passes currentTab, so an
		// intent without main_tab keeps the tab already showing.
		handleIntent(getIntent(), TAB_HOME);
		if (AppContext.isLogined()) {
			getAddressBookData(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes a later getIntent return this notification's intent instead of the one
		// that first created the activity.
		setIntent(intent);
		handleIntent(intent, currentTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not only in onCreate, also lets a pendingGroupId set by
		// onNewIntent be opened once the fresh list arrives.
		loadGroups();
	}

	/** 首页（选顾问，请求 4）和圈子（写动态，请求 109）经本界面打开的界面，结果交给它们的标签页 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For example, PHONE_CONTACTS_REQUEST goes to fragments[0] and REQUEST_WRITE to
		// fragments[1]. Any other code gives -1 and is dropped, as is a result for a tab whose
		// fragment was never created.
		int tab = requestCode == MyClientFragment.PHONE_CONTACTS_REQUEST ? TAB_HOME
				: requestCode == VelvaToCircleFeedListFragment.REQUEST_WRITE ? TAB_CIRCLE : -1;
		if (tab >= 0 && fragments[tab] != null) {
			fragments[tab].onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		unregister(groupReceiver);
		unregister(messageReceiver);
		// unregister skips null, so nulling the fields makes any repeated unregistering a no-op.
		groupReceiver = null;
		messageReceiver = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The loop doesn't stop at the match; with distinct view ids at most one showTab call
		// runs.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/**
	 * 选中 main_tab 所指的标签；聊天通知带的 group_id 等群列表读到后打开
	 */
	private void handleIntent(Intent intent, int defaultTab) {
		showTab(intent.getIntExtra("main_tab", defaultTab));
		String groupId = intent.getStringExtra("group_id");
		// An empty group_id counts as none. Any earlier pending id is overwritten, so only the
		// latest notification's group can open.
		pendingGroupId = TextUtils.isEmpty(groupId) ? null : groupId;
		// If the group list is already in memory, the chat opens at once. Otherwise it waits for
		// loadGroups, whose success callback calls openPendingGroup.
		if (pendingGroupId != null && CHAT_GROUP_IDS_SET.contains(pendingGroupId)) {
			openPendingGroup();
		}
	}

	private void showTab(int tab) {
		// An out-of-range extra, such as main_tab=7, falls back to the home tab instead of
		// indexing past the arrays.
		if (tab < 0 || tab >= TAB_IDS.length) {
			tab = TAB_HOME;
		}
		// Re-selecting the tab already showing does nothing, so its fragment isn't replaced and
		// rebuilt.
		if (tab == currentTab) {
			return;
		}
		if (fragments[tab] == null) {
			fragments[tab] = createFragment(tab);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, fragments[tab]).commitAllowingStateLoss();
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == tab);
		}
		// 系统通知和通讯录的入口在消息标签上方
		findViewById(R.id.main_notices_tv).setVisibility(tab == TAB_MESSAGE ? View.VISIBLE : View.GONE);
		findViewById(R.id.main_address_book_tv).setVisibility(tab == TAB_MESSAGE ? View.VISIBLE : View.GONE);
		// historyFragment and onNewIntent both read this value, so it must track the tab actually
		// shown.
		currentTab = tab;
	}

	private Fragment createFragment(int tab) {
		switch (tab) {
		case TAB_CIRCLE:
			// 圈子标签看自己和好友的动态，列表头显示当前用户
			AppUser user = AppContext.getCurrentUser();
			return VelvaToCircleFeedListFragment.newInstance(VelvaToCircleFeedListFragment.TYPE_ALL,
					user == null ? null : user.getUri(), user == null ? null : user.getName(), null, false, -1);
		case TAB_MESSAGE:
			return new ChatAllHistoryFragment();
		case TAB_ME:
			return new MyVelvaToFragment();
		// TAB_HOME and any unlisted index both produce the client list.
		default:
			return new MyClientFragment();
		}
	}

	/** 当前显示的会话列表，没有时为 null */
	private ChatAllHistoryFragment historyFragment() {
		Fragment f = fragments[TAB_MESSAGE];
		// Returns null while another tab is showing, even if the message fragment exists, so
		// broadcasts don't refresh an off-screen list.
		return currentTab == TAB_MESSAGE && f instanceof ChatAllHistoryFragment ? (ChatAllHistoryFragment) f : null;
	}

	// ---------------------------------------------------------------- 群列表

	/**
	 * 读当前用户的群列表，存进 CHAT_GROUP_LIST 和 CHAT_GROUP_IDS_SET
	 */
	private void loadGroups() {
		if (!AppContext.isLogined()) {
			// After logout, the shared lists are emptied and the pending group is dropped, so no
			// chat from the previous account opens and the badge falls to zero.
			setGroups(new ArrayList<ChatGroupInfo>());
			pendingGroupId = null;
			refreshUnread();
			return;
		}
		// The uid is captured so a reply arriving after an account switch can be recognised and
		// discarded.
		final int uid = AppContext.getCurrentUser().getUid();
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.setSilence(true);
			client.get(this, Config.getGroupListUrl(), new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// 期间换了账户时不保存
					if (!AppContext.isLogined() || AppContext.getCurrentUser().getUid() != uid) {
						return;
					}
					JSONArray arr = json.optJSONArray("s");
					// A reply without "s" leaves the stored lists as they were; the pending group
					// and the badge are still processed against them.
					if (arr != null) {
						setGroups(ChatAllHistoryFragment.parseGroups(arr));
					}
					openPendingGroup();
					refreshUnread();
				}

				@Override
				public void onFailure(int code, String desc) {
					// On failure, the badge is recomputed from the list already stored, and
					// pendingGroupId stays set for the next reload.
					refreshUnread();
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private static void setGroups(List<ChatGroupInfo> groups) {
		// Both collections are rebuilt together, so the id set always mirrors the list; membership
		// is tested with the set and names are read from the list.
		CHAT_GROUP_LIST.clear();
		CHAT_GROUP_LIST.addAll(groups);
		CHAT_GROUP_IDS_SET.clear();
		for (ChatGroupInfo group : groups) {
			CHAT_GROUP_IDS_SET.add(group.getGroupId());
		}
	}

	/** 通知带来的群在群列表中时打开它的聊天 */
	private void openPendingGroup() {
		String groupId = pendingGroupId;
		// Cleared before the check, so after a received list the id is tried once: if it isn't in
		// the list, it is dropped rather than retried.
		pendingGroupId = null;
		if (groupId == null || !CHAT_GROUP_IDS_SET.contains(groupId)) {
			return;
		}
		String title = null;
		// There is no break, so with duplicate ids the last matching group's name is used.
		for (ChatGroupInfo group : CHAT_GROUP_LIST) {
			if (groupId.equals(group.getGroupId())) {
				title = group.getGroupName();
			}
		}
		IntentUtils.goGroupChatActivity(this, groupId, title);
	}

	/**
	 * 消息标签上的未读数：群列表中各群会话的未读消息数之和（与会话列表的 getUnreadCount 相同）
	 */
	private void refreshUnread() {
		int count = 0;
		if (AppContext.isLogined()) {
			EMChatManager manager = EMChatManager.getInstance();
			// Walks a copy of the shared list. Only conversations whose id is in the group list
			// are counted, so other conversations add nothing to the badge.
			for (ChatGroupInfo group : new ArrayList<ChatGroupInfo>(CHAT_GROUP_LIST)) {
				EMConversation conversation = manager.getConversation(group.getGroupId());
				if (conversation != null) {
					count += conversation.getUnreadMsgCount();
				}
			}
		}
		// Counts above Constant.MAX_MSG_DISP_COUNT show as "99+"; a count of zero hides the badge.
		tvUnread.setText(count > Constant.MAX_MSG_DISP_COUNT ? "99+" : String.valueOf(count));
		tvUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	// ---------------------------------------------------------------- 广播

	private void registerReceivers() {
		groupReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The history list is refreshed at once from local data; the reload's reply
				// updates the shared lists later.
				loadGroups();
				ChatAllHistoryFragment history = historyFragment();
				if (history != null) {
					history.refresh();
				}
			}
		};
		register(groupReceiver, new IntentFilter(ACTION_REFRESH_GROUP));

		messageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String msgId = intent.getStringExtra("msgid");
				// Without a msgid, or with an id the chat manager returns null for, the message is
				// skipped, but the list and badge still refresh.
				EMMessage message = msgId == null ? null : EMChatManager.getInstance().getMessage(msgId);
				if (message != null && AppContext.isLogined()) {
					MessageUtil.handlerNewMessage(MainActivity.this, message);
				}
				ChatAllHistoryFragment history = historyFragment();
				if (history != null) {
					history.refreshMessage();
				}
				refreshUnread();
			}
		};
		// 有序广播：本界面在其他界面之后收到，不截断
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(0);
		register(messageReceiver, filter);
	}

	private void register(BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED exists from API 33; earlier versions use the two-argument
		// overload.
		if (Build.VERSION.SDK_INT >= 33) {
			// 广播只来自本应用
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void unregister(BroadcastReceiver receiver) {
		if (receiver == null) {
			return;
		}
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that isn't
			// registered. It is logged and ignored so onDestroy still reaches super.onDestroy.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- 会话列表的宿主

	@Override
	public void onChatItemClick(EMConversation conversation) {
		// 会话名就是群id
		String groupId = conversation.getUserName();
		// The title stays null when the conversation's id isn't in the loaded group list; the chat
		// opens anyway.
		String title = null;
		for (ChatGroupInfo group : CHAT_GROUP_LIST) {
			if (groupId.equals(group.getGroupId())) {
				title = group.getGroupName();
			}
		}
		IntentUtils.goGroupChatActivity(this, groupId, title);
	}

	@Override
	public void onChatGroupItemClick(ChatGroupInfo group) {
		IntentUtils.goGroupChatActivity(this, group.getGroupId(), group.getGroupName());
	}

	@Override
	public void onCommand(int commandId, Intent data) {
		// Other command ids are ignored.
		if (commandId == ChatAllHistoryFragment.COMMAND_SEARCH) {
			// 搜索在会话列表交来的群列表（list）中按成员名称找
			startActivity(new Intent(this, ChatHistorySearchActivity.class).putExtra("list", data.getStringExtra("list")));
		}
	}

	/**
	 * 打开系统通知：先把 "admin" 会话里还没处理的通知交给 MessageUtil（存进本地数据库，
	 * 通知列表 ChatNotificationUsrFragment 从那里读），再打开 ChatNotificationActivity
	 */
	private void openNotices() {
		if (!AppContext.isLogined()) {
			return;
		}
		EMConversation admin = EMChatManager.getInstance().getConversation(Constant.CONVERSATION_ADMIN);
		if (admin != null) {
			// A copy of the admin message list is iterated, and every message in it is passed with
			// both flags false.
			for (EMMessage message : new ArrayList<EMMessage>(admin.getAllMessages())) {
				MessageUtil.handlerNewMessage(this, message, false, false);
			}
		}
		startActivity(new Intent(this, ChatNotificationActivity.class));
	}

	// ---------------------------------------------------------------- 通讯录

	/**
	 * 重新获取通讯录数据：服务端的好友列表（BuddyList.do，"s" 中 r 为 1 或 2 的是好友）替换本地好友
	 * （LocalDataManager 的 ContactBuddies 表）
	 * @param context 上下文
	 */
	public static void getAddressBookData(Context context) {
		if (context == null || !AppContext.isLogined()) {
			return;
		}
		// The application context is kept for the callback and database, so the request doesn't
		// hold the calling activity.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final int uid = AppContext.getCurrentUser().getUid();
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.setSilence(true);
			// This is the usr.config.Config URL, not the common Config imported at the top.
			client.get(appContext, com.velvato.usr.config.Config.URL_BUDDYLIST, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					JSONArray arr = json.optJSONArray("s");
					// 没有 "s" 或期间换了账户时不变
					if (arr == null || !AppContext.isLogined() || AppContext.getCurrentUser().getUid() != uid) {
						return;
					}
					// The whole buddy table for this uid is replaced, so buddies removed on the
					// server disappear locally; an empty "s" array empties the table.
					LocalDataManager.getInstance(appContext).replaceContactBuddies(uid, parseBuddies(arr, uid));
				}

				@Override
				public void onFailure(int code, String desc) {
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 好友列表：u 用户uri，n 名字，p 头像，sts 认证状态，t 用户类型，r 关系（1、2 为好友）；没有uri或重复的不要
	 */
	private static List<ContactInfo> parseBuddies(JSONArray arr, int uid) {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject json = arr.optJSONObject(i);
			if (json == null) {
				continue;
			}
			int r = json.optInt("r");
			String uri = json.optString("u", "");
			// A missing "r" reads as 0 and is skipped. For example,
			// [{u:a,r:1},{u:a,r:2},{u:"",r:1},{u:b,r:3}] yields only the first "a" entry.
			if ((r != 1 && r != 2) || uri.length() == 0 || !seen.add(uri)) {
				continue;
			}
			ContactInfo contact = new ContactInfo();
			contact.setCurrentUsrUid(uid);
			contact.setUsr_uri(uri);
			contact.setName(json.optString("n", ""));
			contact.setHeadPath(json.optString("p", ""));
			contact.setCertifiStatus(json.optInt("sts"));
			contact.setType(json.optInt("t"));
			contact.setRelation(r);
			list.add(contact);
		}
		return list;
	}
}
