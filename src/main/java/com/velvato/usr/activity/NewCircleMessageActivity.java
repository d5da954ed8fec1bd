/*
 * Shows the signed-in user's circle notices, which are comment and like alerts stored as chat
 * messages, and handles new-message broadcasts while the screen is visible. onCreate loads the
 * unread circle-type messages into list as CircleNotice rows, asks LocalDataManager to mark that
 * type read and refreshes the badge, then builds the ListView. The list's footer text swaps in
 * every stored circle notice. Between onStart and onStop a receiver takes each new-message
 * broadcast and caches its comment or like details by feed id in two static LongSparseArrays,
 * which every load empties again. Tapping a row opens that feed's detail screen.
 */
package com.velvato.usr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.CircleNotice;
import com.velvato.common.utils.LogUtil;
import com.velvato.usr.R;
import com.velvato.usr.adapter.NewCircleMsgListAdapter;
import com.velvato.usr.data.VelvaToCircleCommentBean;
import com.velvato.usr.data.VelvaToCircleFeedBean;
import com.velvato.usr.data.VelvaToCircleFeedLoveBean;
import com.velvato.usr.db.LocalDataManager;
import com.velvato.usr.helper.GoToFeedDetailActivityHelper;
import com.velvato.usr.hx.GStoneChatLib;
import com.velvato.usr.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;

public class NewCircleMessageActivity extends GStoneBaseActivity implements
		View.OnClickListener {

	/**
	 * Lets the anonymous click listener and the inner receiver pass the activity as a Context
	 * without qualifying this.
	 */
	private NewCircleMessageActivity mActivity = this;

	/**
	 * The same instance is handed to NewCircleMsgListAdapter, so any change here shows only after
	 * notifyDataSetChanged.
	 */
	private List<CircleNotice> list = new ArrayList<CircleNotice>();
	private ListView lvMsg;
	private TextView tvMroe;
	CircleNotice circleNotice = null;
	private NewCircleMsgListAdapter adapter;
	private LocalDataManager mLocalDataManager;

	// 最新动态集合
	public static LongSparseArray<VelvaToCircleCommentBean> newCommentReceived = new LongSparseArray<VelvaToCircleCommentBean>();
	/**
	 * Both maps are static, so they outlive this screen, and they are keyed by feed id.
	 * LongSparseArray keeps one value per key, so a later message for the same feed replaces the
	 * earlier bean.
	 */
	public static LongSparseArray<VelvaToCircleFeedLoveBean> newLoveReceived = new LongSparseArray<VelvaToCircleFeedLoveBean>();

	// 注册接收广播
	private NewMessageBroadcastReceiver receiver;

	private ArrayList<VelvaToCircleFeedBean> feedBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_circle_message_list);
		mLocalDataManager = LocalDataManager.getInstance(mActivity);

		feedBeans = (ArrayList<VelvaToCircleFeedBean>) getIntent()
				.getSerializableExtra("feedbeans");

		getDataFromDB();
		initMyView();
	}

	/**
	 * Empties both static caches, then turns each unread circle-type message into a CircleNotice.
	 * Missing int attributes become 0 and missing strings become empty. list is not cleared here,
	 * so each call appends to the rows already shown.
	 */
	private void getDataFromDB() {
		newCommentReceived.clear();
		newLoveReceived.clear();

		ArrayList<EMMessage> noticeList = mLocalDataManager
				.queryNoticeMessageUnreadByNoticeType(VelvaToCircleFeedListFragment.NOTICE_TYPE_CIRCLE);
		for (int i = 0; i < noticeList.size(); i++) {
			EMMessage emMessage = noticeList.get(i);
			CircleNotice circleNotice = new CircleNotice();
			circleNotice.setCommentType(emMessage.getIntAttribute("ct", 0));
			circleNotice.setFeedId(emMessage.getIntAttribute("fid", 0));
			circleNotice.setHasRead(0);
			circleNotice.setNotifyType(emMessage.getIntAttribute("nt", 0));
			circleNotice.setUri(emMessage.getStringAttribute("u", ""));
			circleNotice.setFeedContent(emMessage.getStringAttribute("fc", ""));
			// cts is carried as a decimal string, and an absent value falls back to "0", giving a
			// comment time of 0.
			circleNotice.setCommentTime(Long.parseLong(emMessage
					.getStringAttribute("cts", "0")));
			circleNotice.setName(emMessage.getStringAttribute("cnm", ""));
			circleNotice.setCommentContent(emMessage.getStringAttribute("cc",
					""));
			// The current user's uri comes from AppContext, not from the message.
			circleNotice.setCurrentUserUri(AppContext.getCurrentUser().getUri());
			circleNotice.setHeadPath(emMessage.getStringAttribute("p", ""));
			circleNotice.setCertifiStatus(emMessage.getIntAttribute("sts", 0));

			list.add(circleNotice);
		}
		// The read update runs after the loop, so the unread query above still returns these
		// messages.
		mLocalDataManager
				.updateNoticeMessageRead(VelvaToCircleFeedListFragment.NOTICE_TYPE_CIRCLE);
		// The badge is recounted after the read update so it reflects the new state.
		MessageUtil.setBadgeCount(mActivity, mLocalDataManager);
	}

	/**
	 * The footer is added before setAdapter, which older Android versions require for ListView
	 * footers.
	 */
	private void initMyView() {
		setTitle("消息");
		setLeftDrawable(R.drawable.back);
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.new_circle_notice_list_footer, null);
		lvMsg = (ListView) findViewById(R.id.new_circle_msg_lv);
		lvMsg.addFooterView(footerView);

		tvMroe = (TextView) footerView.findViewById(R.id.new_circle_msg_tv);
		adapter = new NewCircleMsgListAdapter(this, list);
		lvMsg.setAdapter(adapter);
		tvMroe.setOnClickListener(this);

		// The row's feed id comes from adapter.getItem(position), and is 0 when the message had no
		// fid. It is passed to GoToFeedDetailActivityHelper tagged as coming from this screen.
		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击跳转动态详情
				long feedId = adapter.getItem(position)
						.getFeedId();

				new GoToFeedDetailActivityHelper(mActivity, null, feedId,
						GoToFeedDetailActivityHelper.FROM_CIRCLE_NOTICE_ACTIVITY)
						.gotoFeedDetail();
			}
		});
	}

	@Override
	protected void onLeftCLick() {
		super.onLeftCLick();
		finish();
	}

	@Override
	protected void onRightClick() {
		super.onRightClick();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Replaces the rows with all circle-type messages from queryNoticeMessageByNoticeType
		// instead of the unread query. list is cleared first so earlier rows are not duplicated.
		// The footer text is then hidden, so this runs at most once per screen instance.
		case R.id.new_circle_msg_tv:
			list.clear();
			ArrayList<EMMessage> noticeList = mLocalDataManager
					.queryNoticeMessageByNoticeType(VelvaToCircleFeedListFragment.NOTICE_TYPE_CIRCLE);
			for (int i = 0; i < noticeList.size(); i++) {
				EMMessage emMessage = noticeList.get(i);
				CircleNotice circleNotice = new CircleNotice();
				circleNotice.setCommentType(emMessage.getIntAttribute("ct", 0));
				circleNotice.setFeedId(emMessage.getIntAttribute("fid", 0));
				circleNotice.setHasRead(0);
				circleNotice.setNotifyType(emMessage.getIntAttribute("nt", 0));
				circleNotice.setUri(emMessage.getStringAttribute("u", ""));
				circleNotice.setFeedContent(emMessage.getStringAttribute("fc",
						""));
				circleNotice.setCommentTime(Long.parseLong(emMessage
						.getStringAttribute("cts", "0")));
				circleNotice.setName(emMessage.getStringAttribute("cnm", ""));
				circleNotice.setCommentContent(emMessage.getStringAttribute(
						"cc", ""));
				circleNotice.setCurrentUserUri(AppContext.getCurrentUser()
						.getUri());
				circleNotice.setHeadPath(emMessage.getStringAttribute("p", ""));
				circleNotice.setCertifiStatus(emMessage
						.getIntAttribute("sts", 0));

				list.add(circleNotice);
			}
			adapter.notifyDataSetChanged();
			tvMroe.setVisibility(View.GONE);// 去掉更多
			break;

		default:
			break;
		}
	}

	/**
	 * 注册最新动态接收器
	 */
	private void registerRefreshNewInfoReceiver() {
		// The receiver is registered only while GStoneChatLib reports a login; otherwise receiver
		// stays null and the unregister step skips it. Any exception during setup is printed and
		// ignored, which leaves the screen without live updates.
		try {
			if (GStoneChatLib.getIsLogined()) {
				receiver = new NewMessageBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(EMChatManager
						.getInstance().getNewMessageBroadcastAction());
				intentFilter.setPriority(9);
				this.registerReceiver(receiver, intentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerRefreshNewInfoReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the foreground, including the one right after onCreate. Each run
		// appends newly loaded rows and clears the static caches the receiver filled.
		if (mLocalDataManager != null && adapter != null) {
			getDataFromDB();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Registration happens in onStart, so broadcasts are intercepted only while the screen is
		// visible.
		unregisterRefreshNewInfoReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Setting receiver to null after unregistering makes a repeated call do nothing. An exception
	 * from unregisterReceiver is swallowed.
	 */
	private void unregisterRefreshNewInfoReceiver() {
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
		}
	}

	static String TAG = NewCircleMessageActivity.class.getSimpleName();

	/**
	 * 新消息广播接收者
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		/**
		 * For an ordered broadcast, abortBroadcast keeps lower-priority receivers from getting it,
		 * so this screen consumes new-message broadcasts while started. The message is looked up
		 * by the msgid extra, handed to MessageUtil.handlerNewMessage, then cached by feed id.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收到消息后，给与消息通知
			abortBroadcast();

			String msgid = intent.getStringExtra("msgid");
			LogUtil.i(TAG, "NewMessageBroadcastReceiver onReceive msgid:"
					+ msgid);
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			MessageUtil.handlerNewMessage(mActivity, message);

			receiveNewCommnentAndLove(message);
		}
	}

	/**
	 * 接收新的点赞+留言信息
	 */
	private void receiveNewCommnentAndLove(EMMessage message) {
		// 将新动态的id、留言、点赞信息缓存
		long fid = message.getIntAttribute("fid", 0);

		// An absent ct reads as -1, so neither branch runs and nothing is cached. fid defaults to
		// 0, so messages without one share key 0.
		if (message.getIntAttribute("ct", -1) == 0) { // 消息类型，0->留言
			VelvaToCircleCommentBean bean = new VelvaToCircleCommentBean();
			bean.setContent(message.getStringAttribute("cc", "")); // 提醒内容
			bean.setUri(message.getStringAttribute("u", "")); // 用户Uri
			bean.setNickName(message.getStringAttribute("cnm", "")); // 用户名称
			bean.setTime(Long.parseLong(message.getStringAttribute("cts", "0")));
			newCommentReceived.append(fid, bean);
		} else if (message.getIntAttribute("ct", -1) == 1) { // 消息类型，1->点赞
			VelvaToCircleFeedLoveBean bean = new VelvaToCircleFeedLoveBean();
			bean.setUri(message.getStringAttribute("u", "")); // 用户Uri
			bean.setNickName(message.getStringAttribute("cnm", "")); // 用户名称
			newLoveReceived.append(fid, bean);
		}

		// The circle type is marked read for every received message, whether or not a bean was
		// cached.
		mLocalDataManager
				.updateNoticeMessageRead(VelvaToCircleFeedListFragment.NOTICE_TYPE_CIRCLE);

	}
}
