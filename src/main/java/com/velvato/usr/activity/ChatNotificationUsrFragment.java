/*
 * Lists trade and friend notices stored locally, newest first, and lets the user delete them.
 * refresh reloads them from LocalDataManager by notice type, marks four of the types read, sorts
 * them by message time and installs a fresh adapter. It runs on resume and whenever the fragment
 * becomes visible. Tapping a row hands the message to the host activity if it implements
 * IChatNotificationActivity. The context menu removes a message from the "admin" conversation and
 * from the local store. refreshContactNotice turns friend notices in the "admin" conversation into
 * stored ContactInfo rows and builds messages back from those rows.
 */
package com.velvato.usr.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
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
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.LogUtil;
import com.velvato.gstonechat.IChatNotificationActivity;
import com.velvato.gstonechat.NoticeType;
import com.velvato.gstonechat.adapter.ChatNotificationAdapter;
import com.velvato.usr.R;
import com.velvato.usr.data.ContactInfo;
import com.velvato.usr.db.LocalDataManager;
import com.velvato.usr.utils.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatNotificationUsrFragment extends Fragment{
    public RelativeLayout errorItem;
    public TextView errorText;

    /**
     * Last value passed to onHiddenChanged. onResume skips the reload while the fragment is
     * hidden.
     */
    private boolean hidden;
    private ListView listView;
    /**
     * Replaced on every refresh. The click and context-menu handlers read rows from it, so they
     * depend on a refresh having run, which onResume does whenever the fragment is visible.
     */
    private ChatNotificationAdapter adapter;
    private EMConversation conv;
    private List<EMMessage> conversationList;
    private List<EMMessage> showDataList;
    private LocalDataManager localDataManager;
    /**
     * Overwritten by refreshContactNotice with all stored notices for the current user.
     */
    private List<ContactInfo> buddyNotifies = new ArrayList<ContactInfo>();
    private CharacterParser characterParser;
    private String TAG = "ChatNotificationUsrFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_notification, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        localDataManager = LocalDataManager.getInstance(getActivity());
        characterParser = CharacterParser.getInstance();
        errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
        listView = (ListView)getView().findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMMessage message = adapter.getItem(position);

                // A host that does not implement the interface gets no callback, so the tap does
                // nothing.
                if (getActivity() instanceof IChatNotificationActivity) {
                    IChatNotificationActivity activity = (IChatNotificationActivity)getActivity();
                    activity.onChatItemClick(message);
                }
            }

        });
        // A long press on a row then opens the delete_message menu built in onCreateContextMenu.
        registerForContextMenu(listView);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_message) {
            // The menu info's position indexes into the adapter installed by the last refresh.
            EMMessage tobeDeleteMsg = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
            conv = EMChatManager.getInstance().getConversation("admin");
            conv.removeMessage(tobeDeleteMsg.getMsgId());
            // The message is removed from both the SDK conversation and the local database, and
            // refresh then rebuilds the list from the database.
            localDataManager.deleteMessage(tobeDeleteMsg.getMsgId());
            refresh();

            return true;
        } else if (item.getItemId() == R.id.cancel) {
            // Cancel only closes the menu.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public void refresh() {
        LogUtil.i(TAG,"refresh");
        // A new adapter is built each time instead of updating the old one's data.
        adapter = new ChatNotificationAdapter(getActivity(), R.layout.row_chat_history, loadNotifications());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    private List<EMMessage> loadNotifications() {
        LogUtil.i(TAG, "loadNotifications()");
        showDataList = new ArrayList<EMMessage>();

        // The five notice types are queried separately and concatenated, so the final order comes
        // only from the sort below.
        ArrayList<EMMessage> tradeNoticeMsg = localDataManager.queryNoticeMessageByNoticeType(NoticeType.TRADE);
        ArrayList<EMMessage> applyFriendNoticeMsg = localDataManager.queryNoticeMessageByNoticeType(NoticeType.FRIEND_APPLY);
        ArrayList<EMMessage> confirmFriendNoticeMsg = localDataManager.queryNoticeMessageByNoticeType(NoticeType.FRIEND_CONFIRM);
        ArrayList<EMMessage> autoFriendNoticeMsg = localDataManager.queryNoticeMessageByNoticeType(16);
        ArrayList<EMMessage> autoFriendNoticeMsg2 = localDataManager.queryNoticeMessageByNoticeType(1003);

        // Read flags are updated after the queries, for TRADE, FRIEND_APPLY, FRIEND_CONFIRM and
        // 16.
        localDataManager.updateNoticeMessageRead(NoticeType.TRADE);
        localDataManager.updateNoticeMessageRead(NoticeType.FRIEND_APPLY);
        localDataManager.updateNoticeMessageRead(NoticeType.FRIEND_CONFIRM);
        localDataManager.updateNoticeMessageRead(16);

        showDataList.addAll(tradeNoticeMsg);
        showDataList.addAll(applyFriendNoticeMsg);
        showDataList.addAll(confirmFriendNoticeMsg);
        showDataList.addAll(autoFriendNoticeMsg);
        showDataList.addAll(autoFriendNoticeMsg2);
        sortNotificationsByLastChatTime(showDataList);

        return showDataList;
    }

    /**
     * Sorts showDataList in place, newest first. For times 200 and 100, compare(200, 100) returns
     * -1, so 200 comes first. Comparing the values instead of subtracting them avoids casting a
     * long difference to int.
     */
    private void sortNotificationsByLastChatTime(List<EMMessage> messageList) {
        Collections.sort(showDataList, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage msg1, EMMessage msg2) {
                return msg2.getMsgTime() == msg1.getMsgTime() ? 0 : msg2.getMsgTime() >msg1
                        .getMsgTime() ? 1 : -1;
            }
        });
    }

    /**
     * 刷新关于好友的系统通知
     */
    private List<EMMessage> refreshContactNotice(){
        List<EMMessage> msgNoticeList = new ArrayList<EMMessage>();
        try {
            EMConversation conv = EMChatManager.getInstance().getConversation("admin");
            if(conv != null){
                // Walking from the last index down means a removal can only shift positions
                // already visited, if removeMessage shrinks the conversation's list.
                for(int i= conv.getMsgCount()-1;i>=0;i--){
                    EMMessage message = conv.getMessage(i);
                    // Messages without "nt" read as 0 and match no branch, so they stay in the
                    // conversation.
                    int noticeType = message.getIntAttribute("nt", 0);
                    String uri = message.getStringAttribute("u", "");
                    int currentUsrID = AppContext.getCurrentUser().getUid();

                    if(noticeType == NoticeType.FRIEND_CONFIRM){//10表示确认加好友
                        List<ContactInfo> contactInfos9 = localDataManager.queryContactInfoNotice(currentUsrID, uri, NoticeType.FRIEND_APPLY);
                        // For a confirmation, any 1000 notice for this uri becomes 1002, or a new
                        // 1002 notice is stored if none exists. Any pending FRIEND_APPLY notice
                        // for the uri is deleted, and the sender is saved as a buddy before the
                        // message is removed.
                        List<ContactInfo> contactInfos1000 = localDataManager.queryContactInfoNotice(currentUsrID, uri, 1000);
                        //修改状态
                        if(contactInfos1000.size() != 0){
                            localDataManager.updateContactInfoNotice(currentUsrID, uri, 1000, 1002);
                        }else{
                            ContactInfo temp = initDataForBuddyNotifies(message,1002);
                            localDataManager.insertContactInfoNotice(temp);
                        }

                        if(contactInfos9.size() != 0){
                            localDataManager.deleteContactInfoNotice(currentUsrID, uri, NoticeType.FRIEND_APPLY);
                        }
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.setUsr_uri(uri);
                        contactInfo.setName(message.getStringAttribute("nm"));
                        contactInfo.setCurrentUsrUid(currentUsrID);
                        //保存本地的联系人数据库
                        localDataManager.insertContactBuddy(contactInfo);
                        //删除消息记录
                        conv.removeMessage(message.getMsgId());
                    }else if(noticeType == NoticeType.FRIEND_APPLY){//9表示申请加好友
                        ContactInfo contactInfo = initDataForBuddyNotifies(message,noticeType);
                        // At most one FRIEND_APPLY notice is kept per uri, so a repeated request
                        // overwrites the stored one.
                        if(localDataManager.queryContactInfoNotice(currentUsrID, uri, noticeType).size() == 0){
                            localDataManager.insertContactInfoNotice(contactInfo);
                        }else{
                            localDataManager.updateContactInfoNotice(currentUsrID, uri, NoticeType.FRIEND_APPLY, contactInfo);
                        }
                        //删除消息记录
                        conv.removeMessage(message.getMsgId());
                    }else if(noticeType == 16){
                        // A 16 message is stored as a 1003 notice only once per uri. Later ones
                        // are removed without changing the store.
                        if(localDataManager.queryContactInfoNotice(AppContext.getCurrentUser().getUid(), uri, 1003).size() == 0){
                            ContactInfo contactInfo = initDataForBuddyNotifies(message,1003);
                            localDataManager.insertContactInfoNotice(contactInfo);
                        }
                        conv.removeMessage(message.getMsgId());
                    }
                }
            }
            // This list is read from the database, not the conversation, so notices stored in
            // earlier runs are included.
            buddyNotifies = localDataManager.queryContactInfoNotice(AppContext.getCurrentUser().getUid());
            for (ContactInfo ci : buddyNotifies) {
                LogUtil.i(TAG, "ci: " + ci.toString());
                EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
                msg.setChatType(EMMessage.ChatType.Chat);
                msg.setMsgTime(ci.getMsgTime());
                msg.setAttribute("nt", ci.getTradeType());
                msg.setAttribute("u", ci.getUsr_uri());
                msg.setAttribute("nm", ci.getName());
                msg.setAttribute("p", ci.getHeadPath());
                TextMessageBody body = new TextMessageBody(ci.getMessage() == null?"":ci.getMessage());
                msg.addBody(body);
                // Rows of type 1000 are built but left out of the returned list.
                if(ci.getTradeType() == 1000){
                    continue;
                }
                msgNoticeList.add(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgNoticeList;
    }

    /**
     * Builds a ContactInfo notice row from a message with the given trade type. It returns null if
     * reading "u" or "nm" throws EaseMobException, because the object is created only after those
     * reads.
     */
    private ContactInfo initDataForBuddyNotifies(EMMessage message,int tradeType){
        // 存入联系人消息提示的数据库字段
        String uri = null;
        int currentUri;
        long msgTime;
        String msgId = null;
        String name = null;
        String msg = null;
        ContactInfo buddyNotify = null;
        try {
            uri = message.getStringAttribute("u");
            currentUri = AppContext.getCurrentUser().getUid();
            msgTime = message.getMsgTime();
            msgId = message.getMsgId();

            TextMessageBody body = (TextMessageBody) message.getBody();
            body.getMessage().toString();
            name = message.getStringAttribute("nm");
            msg = message.getStringAttribute("m", "");
            buddyNotify = new ContactInfo();
            buddyNotify.setTradeType(tradeType);
            buddyNotify.setCurrentUsrUid(currentUri);
            buddyNotify.setMsgId(msgId);
            buddyNotify.setMsgTime(msgTime);
            buddyNotify.setMessage(msg);
            buddyNotify.setUsr_uri(uri);
            buddyNotify.setName(name);

            // If the "p" attribute cannot be read, the head path falls back to the uri plus
            // ".png", so "u42" gives "u42.png".
            try {
                buddyNotify.setHeadPath(message.getStringAttribute("p"));
            } catch (Exception e) {
                buddyNotify.setHeadPath(uri + ".png");
            }

            // Confirmed friends (FRIEND_CONFIRM or 1002) are flagged as in the friend list. Every
            // row built here is marked registered.
            if(tradeType == NoticeType.FRIEND_CONFIRM){
                buddyNotify.setInFriendList(true);
            }else if(tradeType == 1002){
                buddyNotify.setInFriendList(true);
            }

            buddyNotify.setRegistered(true);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        return buddyNotify;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Remembered so that onResume does not reload a hidden fragment.
        this.hidden = hidden;
        if (!hidden) {
            refresh();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each visible resume picks up notices stored while the fragment was away.
        if (!hidden) {
            refresh();
        }
    }


}
