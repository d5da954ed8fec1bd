/*
 * Loads a group's chat messages from local storage and lets the user search their text, showing
 * matches in a SearchDialog list. initData reads the group id, title and a member JSON from the
 * intent, and fills three member maps that are later handed to the adapter. Tapping the search
 * label opens the dialog, which calls beginSearch; a one-thread worker scans the messages and
 * reports to handleSelfMsg through mHandler with what = 0 (matches), -1 (none) or -2 (empty key).
 * Tapping a result opens the group chat at the message's stored index, and cancel restores the
 * label and the activity's list based on canShowResult.
 */
package com.velvato.usr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.util.CommonUtils;
import com.velvato.usr.R;
import com.velvato.usr.adapter.ChatLogAdapter;
import com.velvato.usr.db.LocalDataManager;
import com.velvato.usr.dialogs.SearchDialog;
import com.velvato.usr.utils.IntentUtils;
import com.velvato.usr.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindChatLogActivity extends BaseActivity implements SearchDialog.Search 
{

	
    public  String userName;
    public  String toChatUser;
    public  String chatTitle = "";
    /**
     * Loaded once in initData in ascending order; the worker reads it and does not change the list
     * itself.
     */
    public  List<EMMessage> msgs;
    /**
     * Created once and reused, because ChatLogAdapter is built on this same list object.
     */
    public  List<EMMessage> result;
    private ChatLogAdapter  chatLogAdapter;
    private ListView        chatLogLstv;
    private TextView        keyEdit;
    private SearchDialog    searchDialog;
    private ExecutorService mThreadPool;
    private LocalDataManager mLocalDataManager;
    private String mMemberStr;
    /**
     * Each of these three maps is keyed by the member id "i" from the group_member JSON.
     */
    private HashMap<String, String> mNameMap = new HashMap<String, String>();
    private HashMap<String, String> mHeadPathMap = new HashMap<String, String>();
    private HashMap<String, Integer> mCertifyhMap = new HashMap<String, Integer>();
    /**
     * Set true only after a result with a non-null message is tapped; cancel reads it to decide
     * whether the activity's list is shown.
     */
    public 	boolean                 canShowResult = false;
    /**
     * Set true when a search path finishes and back to false when handleSelfMsg consumes the
     * posted message; beginSearch starts work only while it is false.
     */
    private boolean isSearchOver = false;

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_chat_log;
	}

	@Override
	public void resetNavigation() {
		centralTitle.setText("聊天记录");
	}

	@Override
	protected void initView() {
		keyEdit = (TextView)findViewById(R.id.tvSearch);
		chatLogLstv = (ListView)findViewById(R.id.common_lstv);
		chatLogLstv.setVisibility(View.INVISIBLE);
		// One thread, so submitted searches run one at a time in submit order.
		mThreadPool = Executors.newFixedThreadPool(1);
		keyEdit.setText("关键字");
	}

	@Override
	protected void initData() {
		mLocalDataManager = LocalDataManager.getInstance(mContext);
		keyEdit.setOnClickListener(this);
		toChatUser = getIntent().getStringExtra("groupId");
		chatTitle = getIntent().getStringExtra("title");
		mMemberStr = getIntent().getStringExtra("group_member");
		try {
			// Missing fields become "" or 0 through the opt getters, a repeated id overwrites the
			// earlier entry, and a JSONException keeps the entries already stored.
			if(!Tools.isEmpty(mMemberStr)){
				JSONArray memberJsonArray = new JSONArray(mMemberStr);
				for(int i = 0; i < memberJsonArray.length(); i++){
					JSONObject obj = memberJsonArray.getJSONObject(i);
					mHeadPathMap.put(obj.optString("i"), obj.optString("p"));
					mCertifyhMap.put(obj.optString("i"), obj.optInt("sts"));
					mNameMap.put(obj.optString("i"), obj.optString("n"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msgs = mLocalDataManager.queryChatMessageByGroupIdAsc(toChatUser);
		for (ChatGroupInfo chatGroup : MainActivity.CHAT_GROUP_LIST) {
			if (chatGroup.getGroupId().equals(toChatUser)) {
				if (!TextUtils.isEmpty(chatGroup.getGroupName())) {
					userName = chatGroup.getGroupName();
				} else {
					userName = CommonUtils.formatGroupName(chatGroup.getExistMembers());
				}
			}
		}
		userName = toChatUser;
		// An empty load only warns here; beginSearch later posts -1 for it.
		if (msgs == null || msgs.isEmpty()){
			ToastUtils.makeText(mContext, "暂未取到消息..");
		}
		chatLogLstv.setOnItemClickListener(mOnItemClickListener);
	}
	
	@Override
	public void beginSearch(final String key) 
	{
		//防止在搜索数据中，又重复调用搜索
		//或者数据为空时，返回
		if(!isSearchOver){
			// With nothing to search, the no-result view is requested at once without using the
			// worker.
			if(msgs == null || msgs.isEmpty()){
				isSearchOver = true;
				mHandler.sendEmptyMessage(-1);
				return;
			}
			if(result == null){
				result = new ArrayList<EMMessage>();
			}
			// The worker fills its own list; result is only touched on the UI thread.
			final List<EMMessage> found = new ArrayList<EMMessage>();
			Runnable run = new Runnable() {
				@Override
				public void run() {
					if(!Tools.isEmpty(key)){
						// Scans from newest to oldest: with 3 messages where indexes 0 and 2
						// match, found becomes [msg2, msg0].
						for (int i = msgs.size() - 1; i >= 0; i--) {
							EMMessage emMsg = msgs.get(i);
							MessageBody body = emMsg.getBody();
							// Only text bodies are searched, by case-sensitive substring.
							if (body instanceof TextMessageBody) {
								TextMessageBody txtBody = (TextMessageBody) body;
								String messageStr = txtBody.getMessage();
								if(messageStr.contains(key)){
									// The message's progress field carries its index in msgs;
									// onItemClick reads it back as the chat position.
									emMsg.progress = i;
									found.add(emMsg);
								}
							}
						}
						isSearchOver = true;
						if(found.isEmpty()){
							mHandler.sendEmptyMessage(-1);
						}else{
							mHandler.obtainMessage(0, found).sendToTarget();
						}
					}else{
						isSearchOver = true;
						mHandler.sendEmptyMessage(-2);
					}
				}
			};
			mThreadPool.submit(run);
			
		}
	}

	@Override
	protected void handleBroadCastReceiver(Context context, Intent intent) {
		
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		//当渠道Handler信息时，标记搜索结束
		isSearchOver = false;
		// Runs on the handler's thread and assumes searchDialog was already created by
		// handleOnclick.
		LogUtil.e("JULY", "--------HANDLESELFMSG--------" + (result == null ? 0 : result.size()) +" what = " + msg.what);
		switch (msg.what) {
		case 0:
			if(msg.obj != null){
				// Refills result in place rather than replacing it, so the adapter keeps seeing
				// the same list.
				result.clear();
				result.addAll((List<EMMessage>) msg.obj);
			}
			if(searchDialog.chatLogLstv.getVisibility() == View.GONE || searchDialog.searchNoResult.getVisibility() ==View.VISIBLE){
				searchDialog.chatLogLstv.setVisibility(View.VISIBLE);
				searchDialog.searchNoResult.setVisibility(View.GONE);
			}
			if(chatLogAdapter == null){
				 chatLogAdapter = new ChatLogAdapter(mContext, result);
				 searchDialog.chatLogLstv.setAdapter(chatLogAdapter);
				 chatLogAdapter.setMemberInfoMap(mNameMap, mHeadPathMap, mCertifyhMap);
			}else if(searchDialog.chatLogLstv.getAdapter() == null){
			    searchDialog.chatLogLstv.setAdapter(chatLogAdapter);
			    chatLogAdapter.setMemberInfoMap(mNameMap, mHeadPathMap, mCertifyhMap);
			}else{
				chatLogAdapter.updatUi(result);
			}
			break;
		// An empty key hides both the list and the no-result view.
		case -2:
			searchDialog.chatLogLstv.setVisibility(View.GONE);
			searchDialog.searchNoResult.setVisibility(View.GONE);
			break;
		case -1:
			if(searchDialog.searchNoResult.getVisibility() == View.GONE){
				searchDialog.chatLogLstv.setVisibility(View.GONE);
				searchDialog.searchNoResult.setVisibility(View.VISIBLE);
			}
			break;
		}
		return true;
	}

	@Override
	public void handleOnclick(View v) {
		switch (v.getId()) {
		case R.id.tvSearch:
			keyEdit.setVisibility(View.GONE);
			// A fresh dialog per tap; the label stays hidden until cancel shows it again.
			searchDialog = new SearchDialog(mContext, this);
			searchDialog.show();
			break;
		}
	}

	@Override
	public void callActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void cancel() {
		keyEdit.setVisibility(View.VISIBLE);
		if(canShowResult){
			if(chatLogLstv.getVisibility() == View.INVISIBLE){
				chatLogLstv.setVisibility(View.VISIBLE);
			}
		}
		else{
			if(chatLogLstv.getVisibility() == View.VISIBLE){
				chatLogLstv.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() 
	{
		private EMMessage emMsg;
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{
			canShowResult = false;
			if (!TextUtils.isEmpty(toChatUser)) 
			{
				LogUtil.e("JULY", "chatTitle:===" + chatTitle);
				emMsg =  (EMMessage) parent.getItemAtPosition(position);
				if(emMsg != null){
					// progress is the index set in beginSearch; userName equals toChatUser after
					// initData.
					int pos = emMsg.progress;
					canShowResult = true;
					IntentUtils.goGroupChatActivity((Activity)mContext, userName, chatTitle,null,pos);
				}
			} else 
			{
				LogUtil.e("JULY", "context.chatTitle isnull:===");
			}
		}
	};

}
