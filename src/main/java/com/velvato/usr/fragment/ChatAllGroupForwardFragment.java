/*
 * Shows the user's chat groups so one can be chosen as the target of a forward. onActivityCreated
 * wires item clicks and calls refresh, which fetches the group list over HTTP and passes its "s"
 * array to showGroups. A click goes to confirmForward, which asks getForwardText for content: with
 * none it returns the group at once, a non-text message is refused, and otherwise, after a confirm
 * dialog, forward opens the group's chat with a new text message. finishWith then hands the group
 * back to the host and closes it.
 */
package com.velvato.usr.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.gstonechat.adapter.ChatGroupAdapter;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.velvato.usr.R;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择转发对象：列出当前用户的聊天群（群列表接口 GroupList.do），点一个群并确认后转发。
 * 
 * 宿主 Activity（ChatAllGroupActivity）的 Intent 参数，要转发的内容（都没有时只选会话）：
 * <ul>
 * <li>message（EMMessage）：要转发的消息</li>
 * <li>msgId（String）：要转发的消息id，在本地会话里查找</li>
 * <li>text（String）：要转发的文字</li>
 * </ul>
 * 确认后：有内容时打开所选群的聊天界面并发出一条新的文字消息；然后宿主 setResult(RESULT_OK)，
 * 带 groupId 和 groupName，并关闭。目前只能转发文字消息。
 */
public class ChatAllGroupForwardFragment extends Fragment {

	/** 宿主参数：要转发的消息 */
	public static final String EXTRA_MESSAGE = "message";
	/** 宿主参数：要转发的消息id */
	public static final String EXTRA_MSG_ID = "msgId";
	/** 宿主参数：要转发的文字 */
	public static final String EXTRA_TEXT = "text";
	/** 结果：所选群id */
	public static final String EXTRA_GROUP_ID = "groupId";
	/** 结果：所选群名称 */
	public static final String EXTRA_GROUP_NAME = "groupName";

	private ListView listView;
	private TextView tvEmpty;
	private ChatGroupAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_all_group_forward, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) getView().findViewById(R.id.lv_chat_forward);
		tvEmpty = (TextView) getView().findViewById(R.id.tv_chat_forward_empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof ChatGroupInfo) {
					confirmForward((ChatGroupInfo) item);
				}
			}
		});
		refresh();
	}

	/**
	 * 重新取群列表
	 */
	public void refresh() {
		// Without a login the list is shown empty and no request is made.
		if (!AppContext.isLogined()) {
			showGroups(null);
			return;
		}
		try {
			GStoneHttpClient client = GStoneHttpClient.create(true);
			client.get(getActivity(), Config.getGroupListUrl(), new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// A missing "s" array reaches showGroups as null, the same as on failure.
					showGroups(json.optJSONArray("s"));
				}

				@Override
				public void onFailure(int code, String desc) {
					// The fragment may have detached while the request was running, and the Toast
					// needs an Activity.
					if (getActivity() == null) {
						return;
					}
					String text = desc;
					// An empty server description falls back to text derived from the error code.
					if (text == null || text.length() == 0) {
						text = Utility.getErrorCodeDescription(code);
					}
					Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
					showGroups(null);
				}

				@Override
				public void onFailure() {
					showGroups(null);
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showGroups(JSONArray arr) {
		// Callbacks can arrive after detach or before the views are bound.
		if (getActivity() == null || listView == null) {
			return;
		}
		try {
			// The adapter is built on first load and then refilled in place.
			if (adapter == null) {
				adapter = ChatGroupAdapter.load(getActivity(), arr);
				listView.setAdapter(adapter);
			} else {
				adapter.load(arr);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// 某一项缺少 gi、mb 时不能解析，列表保持原样
			e.printStackTrace();
		}
		// The empty label also shows when the first load failed to parse, since the adapter is
		// then still null.
		tvEmpty.setVisibility(adapter == null || adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 要转发的文字：message 的文字内容、msgId 对应消息的文字内容或 text。
	 * 
	 * @return 没有要转发的内容时为 null；要转发的消息不是文字消息时为 ""
	 */
	private String getForwardText() {
		Intent intent = getActivity().getIntent();
		EMMessage message = null;
		// A failure reading the extra is printed and treated as no message, so the msgId lookup is
		// tried next.
		try {
			message = intent.getParcelableExtra(EXTRA_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The message extra wins over msgId, and either one wins over text.
		if (message == null) {
			String msgId = intent.getStringExtra(EXTRA_MSG_ID);
			if (msgId != null) {
				message = EMChatManager.getInstance().getMessage(msgId);
			}
		}
		if (message != null) {
			MessageBody body = message.getBody();
			if (body instanceof TextMessageBody) {
				return ((TextMessageBody) body).getMessage();
			}
			// "" marks a non-text message; a text message with empty content also ends up as "",
			// and both are refused.
			return "";
		}
		return intent.getStringExtra(EXTRA_TEXT);
	}

	private void confirmForward(final ChatGroupInfo group) {
		final String text = getForwardText();
		if (text == null) {
			// 只选会话
			finishWith(group);
			return;
		}
		if (text.length() == 0) {
			Toast.makeText(getActivity(), "只能转发文字消息", Toast.LENGTH_SHORT).show();
			return;
		}
		// A null group name shows as "" in the dialog.
		String name = group.getGroupName() == null ? "" : group.getGroupName();
		new AlertDialog.Builder(getActivity())
				.setTitle("转发")
				.setMessage(getString(R.string.chatl_forward_confirm, name))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						forward(group, text);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void forward(ChatGroupInfo group, String text) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// 新建一条消息（新的消息id），由聊天界面发出
		EMMessage message = ChatMessageUtils.makeTextMessage(text);
		// The new message travels to the chat screen, which sends it.
		IntentUtils.goGroupChatActivity(activity, group.getGroupId(), group.getGroupName(), message);
		// The result is set and the host finished right after the chat screen is started.
		finishWith(group);
	}

	private void finishWith(ChatGroupInfo group) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_GROUP_ID, group.getGroupId());
		data.putExtra(EXTRA_GROUP_NAME, group.getGroupName());
		// The caller reads EXTRA_GROUP_ID and EXTRA_GROUP_NAME from this result.
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
