package com.velvato.gstonechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.Util;
import com.velvato.gstonechat.Constant;
import com.velvato.gstonechat.IChatHistoryActivity;
import com.velvato.gstonechat.R;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;
import com.velvato.gstonechat.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会话列表：当前用户的聊天群（群列表接口 GroupList.do）中有消息的，按最后一条消息的时间倒序排列。
 * 每行显示群名称（没有时用成员名字）、最后一条消息、时间和未读数；两人的群显示对方的头像。
 * 
 * 第一行是搜索入口，点击时向宿主发送命令 30，附带 "list"（群列表 JSON 文本，给搜索页面用）。
 * 点击一个会话时调用宿主的 onChatItemClick（会话名即群id）。长按可以删除会话在本机的消息。
 * 宿主必须实现 IChatHistoryActivity；收到新消息时宿主调用 refresh()。
 * 系统通知（"admin" 会话）不在这里显示。
 */
public class ChatAllHistoryFragment extends Fragment {

	/** 命令：打开搜索 */
	public static final int COMMAND_SEARCH = 30;

	/** 系统通知会话 */
	private static final String ADMIN = "admin";

	public RelativeLayout errorItem;
	public TextView errorText;
	private ListView listView;
	private View vSearch;
	private TextView tvEmpty;
	private ConversationAdapter adapter;
	private boolean hidden;
	/** 最近一次取到的群列表 JSON 文本 */
	private String listText;
	/** 最近一次取到的群，会话名（群id）对应群信息 */
	private List<ChatGroupInfo> groups = new ArrayList<ChatGroupInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.velvato.common.R.layout.fragment_chat_all_history, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		tvEmpty = (TextView) getView().findViewById(com.velvato.common.R.id.tv_chat_history_empty);

		listView = (ListView) getView().findViewById(R.id.list);
		vSearch = LayoutInflater.from(getActivity()).inflate(R.layout.item_search, listView, false);
		vSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(getActivity() instanceof IChatHistoryActivity)) {
					return;
				}
				if (getActivity().getActionBar() != null) {
					getActivity().getActionBar().hide();
				}
				Intent data = new Intent();
				// 第一次取到群列表之前 listText 为 null
				data.putExtra("list", listText);
				((IChatHistoryActivity) getActivity()).onCommand(COMMAND_SEARCH, data);
			}
		});
		listView.addHeaderView(vSearch);

		adapter = new ConversationAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 位置 0 是搜索行，getItemAtPosition 已经算上了它
				Object item = parent.getItemAtPosition(position);
				if (item instanceof ConversationItem && getActivity() instanceof IChatHistoryActivity) {
					ConversationItem conv = (ConversationItem) item;
					((IChatHistoryActivity) getActivity()).onChatItemClick(conv.conversation);
				}
			}
		});
		registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// 搜索行没有菜单
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			if (!(listView.getItemAtPosition(position) instanceof ConversationItem)) {
				return;
			}
		}
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 只处理本页面的菜单（同一个 Activity 里的其他 Fragment 也会收到）
		if (!getUserVisibleHint() || hidden) {
			return false;
		}
		if (item.getItemId() == R.id.delete_message) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			if (info != null) {
				Object obj = listView.getItemAtPosition(info.position);
				if (obj instanceof ConversationItem) {
					deleteConversation(((ConversationItem) obj).conversation);
					displayConversations();
				}
			}
			return true;
		} else if (item.getItemId() == R.id.cancel) {
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 删除会话在本机的消息（服务器上的不删），会话随之从列表里消失
	 */
	private void deleteConversation(EMConversation conversation) {
		if (conversation == null) {
			return;
		}
		// getAllMessages 是会话自己的列表，清空它就是删除全部消息
		synchronized (conversation) {
			conversation.getAllMessages().clear();
		}
	}

	/**
	 * 重新取群列表并刷新会话（收到新消息时由宿主调用）
	 */
	public void refresh() {
		// 视图还没建好时（宿主先注册了广播接收者）等 onResume 再取
		if (listView == null || getActivity() == null) {
			return;
		}
		loadAllGroups();
	}

	/**
	 * 不重新取群列表，只按本机的消息重画会话
	 */
	public void refreshMessage() {
		if (listView == null || getActivity() == null) {
			return;
		}
		displayConversations();
	}

	/**
	 * 所有会话的未读消息数
	 */
	public int getUnreadCount() {
		int count = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				count += adapter.getItem(i).unread;
			}
		}
		return count;
	}

	private void loadAllGroups() {
		if (!AppContext.isLogined()) {
			groups = new ArrayList<ChatGroupInfo>();
			listText = null;
			displayConversations();
			return;
		}
		try {
			String url = Config.getGroupListUrl();
			GStoneHttpClient httpClient = GStoneHttpClient.create(true);
			httpClient.setSilence(true);
			httpClient.get(getActivity(), url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject jsonObj) {
					if (getActivity() == null) {
						return;
					}
					errorItem.setVisibility(View.GONE);
					// 没有 "s" 时群列表不变
					if (!jsonObj.isNull("s")) {
						JSONArray arr = jsonObj.optJSONArray("s");
						if (arr != null) {
							listText = arr.toString();
							groups = parseGroups(arr);
						}
					}
					displayConversations();
				}

				@Override
				public void onFailure(int errorCode, String error) {
					if (getActivity() == null) {
						return;
					}
					String text = error;
					if (text == null || text.length() == 0) {
						text = Util.getErrorCodeDescription(errorCode);
					}
					showError(text);
					displayConversations();
				}

				@Override
				public void onFailure() {
					if (getActivity() == null) {
						return;
					}
					showError(getString(com.velvato.common.R.string.chatl_history_load_failed));
					displayConversations();
				}
			}, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showError(String text) {
		errorText.setText(text);
		errorItem.setVisibility(View.VISIBLE);
	}

	/**
	 * 解析群列表：gi 群id，gn 群名称，oi/on 群主，ei/en 专家，mb 成员（i id，t 类型，n 名字）。
	 * 缺少 gi 的项跳过。主界面用它保存群列表（MainActivity.CHAT_GROUP_LIST）。
	 */
	public static List<ChatGroupInfo> parseGroups(JSONArray arr) {
		List<ChatGroupInfo> list = new ArrayList<ChatGroupInfo>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			if (obj == null || obj.optString("gi", "").length() == 0) {
				continue;
			}
			ChatGroupInfo item = new ChatGroupInfo();
			item.setGroupId(obj.optString("gi"));
			item.setOwnerId(obj.optString("oi"));
			item.setExpertId(obj.optInt("ei"));
			item.setGroupName(obj.optString("gn"));
			item.setOwnerName(obj.optString("on"));
			item.setExpertName(obj.optString("en"));

			ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
			JSONArray memberArr = obj.optJSONArray("mb");
			if (memberArr != null) {
				for (int j = 0; j < memberArr.length(); j++) {
					JSONObject memberObj = memberArr.optJSONObject(j);
					if (memberObj == null) {
						continue;
					}
					MemberInfo member = new MemberInfo();
					member.setMid(memberObj.optString("i"));
					member.setType(memberObj.optInt("t"));
					member.setName(memberObj.optString("n"));
					members.add(member);
				}
			}
			item.setMembers(members);
			if (item.getGroupName() == null || item.getGroupName().length() == 0) {
				item.setGroupName(CommonUtils.formatGroupName(members));
			}
			list.add(item);
		}
		return list;
	}

	/**
	 * 用群列表和本机的消息组成会话列表：只要有消息的会话，按最后一条消息的时间倒序
	 */
	private void displayConversations() {
		List<ConversationItem> items = new ArrayList<ConversationItem>();
		if (AppContext.isLogined()) {
			EMChatManager manager = EMChatManager.getInstance();
			for (ChatGroupInfo group : groups) {
				if (ADMIN.equals(group.getGroupId())) {
					continue;
				}
				EMConversation conversation = manager.getConversation(group.getGroupId());
				if (conversation == null) {
					continue;
				}
				EMMessage last = conversation.getLastMessage();
				if (last == null) {
					continue;
				}
				ConversationItem item = new ConversationItem();
				item.conversation = conversation;
				item.group = group;
				item.lastMessage = last;
				item.unread = conversation.getUnreadMsgCount();
				items.add(item);
			}
		}
		sortConversationByLastChatTime(items);
		adapter.setItems(items);
		tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void sortConversationByLastChatTime(List<ConversationItem> items) {
		Collections.sort(items, new Comparator<ConversationItem>() {
			@Override
			public int compare(ConversationItem c1, ConversationItem c2) {
				long t1 = c1.lastMessage.getMsgTime();
				long t2 = c2.lastMessage.getMsgTime();
				// 时间大的在前，直接比较避免相减溢出
				if (t1 == t2) {
					return 0;
				} else if (t2 > t1) {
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
		// 点搜索时隐藏了 ActionBar，回来时再显示
		if (getActivity().getActionBar() != null) {
			getActivity().getActionBar().show();
		}
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 最后一条消息的摘要
	 */
	static String getMessageDigest(EMMessage message) {
		if (message == null) {
			return "";
		}
		MessageBody body = message.getBody();
		String digest;
		switch (message.getType()) {
		case IMAGE:
			digest = "[图片]";
			break;
		case VOICE:
			digest = "[语音]";
			break;
		case FILE:
			digest = "[文件]";
			if (body instanceof FileMessageBody && ((FileMessageBody) body).getFileName() != null) {
				digest = digest + ((FileMessageBody) body).getFileName();
			}
			break;
		default:
			digest = body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : "";
			// 文档消息（mt=1）的文字是文件名
			if (message.getIntAttribute("mt", 0) == Constant.EXT_TYPE_FILE) {
				digest = "[文件]" + digest;
			}
			break;
		}
		if (digest == null) {
			digest = "";
		}
		// 群里收到的消息前加上发送人的名字
		if (message.direct == EMMessage.Direct.RECEIVE
				&& message.getChatType() == EMMessage.ChatType.GroupChat) {
			String name = message.getStringAttribute("nm", "");
			if (name != null && name.length() > 0) {
				digest = name + "：" + digest;
			}
		}
		return digest;
	}

	/**
	 * 两人的群里对方的id（用来显示头像），其他情况为 null
	 */
	static String getPeerMid(ChatGroupInfo group) {
		if (group == null) {
			return null;
		}
		ArrayList<MemberInfo> members = group.getExistMembers();
		if (members == null || members.size() != 2) {
			return null;
		}
		String mid = AppContext.isLogined() ? AppContext.getCurrentUser().getMid() : null;
		for (MemberInfo member : members) {
			if (member.getMid() != null && member.getMid().length() > 0 && !member.getMid().equals(mid)) {
				return member.getMid();
			}
		}
		return null;
	}

	/**
	 * 一行会话
	 */
	static class ConversationItem {
		EMConversation conversation;
		ChatGroupInfo group;
		EMMessage lastMessage;
		int unread;

		String getTitle() {
			if (group != null && group.getGroupName() != null && group.getGroupName().length() > 0) {
				return group.getGroupName();
			}
			return conversation.getUserName();
		}
	}

	private static class ConversationAdapter extends BaseAdapter {
		private final Context context;
		private final LayoutInflater inflater;
		private List<ConversationItem> items = new ArrayList<ConversationItem>();

		ConversationAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		void setItems(List<ConversationItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ConversationItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(com.velvato.common.R.layout.fragment_chat_all_history_item, parent, false);
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) convertView.findViewById(com.velvato.common.R.id.iv_chat_history_avatar);
				holder.tvUnread = (TextView) convertView.findViewById(com.velvato.common.R.id.tv_chat_history_unread);
				holder.tvName = (TextView) convertView.findViewById(com.velvato.common.R.id.tv_chat_history_name);
				holder.tvTime = (TextView) convertView.findViewById(com.velvato.common.R.id.tv_chat_history_time);
				holder.tvMessage = (TextView) convertView.findViewById(com.velvato.common.R.id.tv_chat_history_message);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ConversationItem item = items.get(position);
			holder.tvName.setText(item.getTitle());
			holder.tvMessage.setText(getMessageDigest(item.lastMessage));
			holder.tvTime.setText(Util.displayTime(item.lastMessage.getMsgTime()));
			if (item.unread > 0) {
				holder.tvUnread.setText(item.unread > 99 ? "99+" : String.valueOf(item.unread));
				holder.tvUnread.setVisibility(View.VISIBLE);
			} else {
				holder.tvUnread.setVisibility(View.GONE);
			}

			holder.ivAvatar.setImageResource(com.velvato.common.R.drawable.headimage);
			String peer = getPeerMid(item.group);
			if (peer != null) {
				Util.setAvatar(context, peer + ".png", holder.ivAvatar, com.velvato.common.R.drawable.headimage);
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView ivAvatar;
		TextView tvUnread;
		TextView tvName;
		TextView tvTime;
		TextView tvMessage;
	}
}
