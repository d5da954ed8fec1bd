/*
 * Turns incoming chat messages into locally stored notices: handleMessage reads the "nt"
 * attribute, sends the message to a friend-request, friend-confirm, friend-auto-reply or circle
 * handler, then calls notifyObserver with a code for that kind. The friend handlers build
 * ContactInfo records through initDataForBuddyNotifies and insert, update or delete rows by
 * current user id, the sender's "u" attribute and a type code (9, 1000, 1002, 1003). The single
 * instance is reached through getInstance. localDataManager is assigned only inside handleMessage,
 * so the public handle methods need an earlier handleMessage call on this instance.
 */
package com.velvato.usr.db;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.velvato.common.context.AppContext;
import com.velvato.common.data.CircleNotice;
import com.velvato.gstonechat.NoticeType;
import com.velvato.gstonechat.message.MessageManager;
import com.velvato.usr.activity.VelvaToCircleFeedListFragment;
import com.velvato.usr.data.ContactInfo;

import java.util.List;

/**
 * 文件描述：主要处理用户的消息
 */
public class UserMsgManager extends MessageManager {

    /**
     * Reassigned from the Context on every handleMessage call and shared by all handlers
     * afterwards.
     */
    private LocalDataManager localDataManager;

    private UserMsgManager(){

    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, which gives a
     * lazy singleton.
     */
    private static class lazyHolder{
        private static final MessageManager INSTANCE = new UserMsgManager();
    }

    public static MessageManager getInstance(){
        return lazyHolder.INSTANCE;
    }

    @Override
    public void handleMessage(Context context, EMMessage message) {
        // The superclass runs first, before any local notice is written or observers are told.
        super.handleMessage(context, message);
        localDataManager = LocalDataManager.getInstance(context);
        // A message without "nt" reads as 0, falls to the default branch and is not stored.
        int noticeType = message.getIntAttribute("nt", 0);
        switch(noticeType){
            case NoticeType.FRIEND_APPLY://好友请求添加
                handleFriendApplayMsg(message);

                notifyObserver(10);
                break;
            case NoticeType.FRIEND_CONFIRM://同意请求
                handleFriendConfirmMsg(message);

                //接受数据的更新
                notifyObserver(10);
                break;
            case VelvaToCircleFeedListFragment.NOTICE_TYPE_CIRCLE:
                handleCircleMsg(message);
                notifyObserver(VelvaToCircleFeedListFragment.NOTICE_TYPE_CIRCLE);
                break;
            // Type 16 is the automatic reply after a request has been accepted; observers get the
            // same code 16.
            case 16:
                handleFriendSysAuto(message);
                notifyObserver(16);
                break;

            default:
                break;
        }
    }

    /**
     * 对方同意了好友请求
     * @param message 获得的消息
     */
    public void handleFriendConfirmMsg(EMMessage message){
        // This "nt" value only sets the trade type of buddyNotify, the record later inserted as a
        // contact buddy.
        int noticeType = message.getIntAttribute("nt", 0);
        int currentUsrID = AppContext.getCurrentUser().getUid();
        String uri = message.getStringAttribute("u", "");
        ContactInfo buddyNotify = initDataForBuddyNotifies(message, noticeType);
        List<ContactInfo> lst_applay = localDataManager.queryContactInfoNotice(
                currentUsrID, uri, 9);
        List<ContactInfo> lst_confirm = localDataManager.queryContactInfoNotice(
                currentUsrID, uri, 1000);
        // A type-1000 row for this sender is moved to 1002; if there is none, a fresh 1002 notice
        // is inserted, so at most one path runs.
        if(lst_confirm.size() != 0){
            localDataManager.updateContactInfoNotice(currentUsrID, uri, 1000, 1002);
        }else{
            localDataManager.insertContactInfoNotice(initDataForBuddyNotifies(message, 1002));
        }

        // The pending type-9 request row from this sender is removed once the confirmation has
        // been recorded.
        if(lst_applay.size() != 0){
            localDataManager.deleteContactInfoNotice(currentUsrID, uri, 9);
        }
        localDataManager.insertContactBuddy(buddyNotify);
    }
    /**
     * 发送了好友请求的信息
     * 没有记录时插入，否则更新已有的记录
     * @param message 获得的消息
     *
     */
    public void handleFriendApplayMsg(EMMessage message){
        int noticeType = message.getIntAttribute("nt", 0);
        int currentUsrID = AppContext.getCurrentUser().getUid();
        ContactInfo buddyNotify = initDataForBuddyNotifies(message, noticeType);

        // Keyed by the sender's "u" value, so repeated requests from one sender refresh one type-9
        // row instead of adding rows.
        List<ContactInfo> temp = localDataManager.queryContactInfoNotice(
                currentUsrID, buddyNotify.getUsr_uri(), 9);
        if(temp.size() == 0){
            localDataManager.insertContactInfoNotice(initDataForBuddyNotifies(message, 9));
        }else{
            localDataManager.updateContactInfoNotice(currentUsrID, buddyNotify.getUsr_uri(),
                    9, buddyNotify);
        }
    }

    /**
     * 我同意了某人的请求之后，系统自动的回复
     * 无论数据库中有没有这个数据都全部删除，
     * 只留下一条信息就是已同意这个人
     * @param message
     */
    public void handleFriendSysAuto(EMMessage message){
        int currentUsrID = AppContext.getCurrentUser().getUid();
        String uri = message.getStringAttribute("u", "");
        ContactInfo buddyNotify = initDataForBuddyNotifies(message, 1003);
        // Deletes every notice from this sender for the current user, whatever its type, so the
        // single type-1003 row remains.
        localDataManager.deleteContactInfoNotice(currentUsrID, uri);
        localDataManager.insertContactInfoNotice(buddyNotify);
    }
    /**
     * 根据消息生成好友通知
     * @param message
     * @param noticeType
     * @return 好友通知
     */

    private ContactInfo initDataForBuddyNotifies(EMMessage message, int noticeType){
        String uuid = message.getMsgId();
        long dateTime = message.getMsgTime();
        // The cast requires a text body; a message with any other body type throws
        // ClassCastException here.
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        String txtContent = txtBody.getMessage().toString();
        String uri = message.getStringAttribute("u", "");
        String nick = message.getStringAttribute("nm", "");
        String msg = message.getStringAttribute("m", "");
        ContactInfo buddyNotify = new ContactInfo();
        buddyNotify.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
        buddyNotify.setTradeType(noticeType);
        buddyNotify.setMsgId(uuid);
        buddyNotify.setMsgTime(dateTime);
        buddyNotify.setMessage(msg);
        buddyNotify.setUsr_uri(uri);

        buddyNotify.setName(nick);

        try {
            // Reading "p" without a default can throw; in that case the path becomes the sender
            // uri plus ".png", for example "u123" gives "u123.png".
            buddyNotify.setHeadPath(message.getStringAttribute("p"));
        }catch (Exception e){
            //没有头像时使用默认的路径
           buddyNotify.setHeadPath(uri + ".png");
        }

        buddyNotify.setCertifiStatus(message.getIntAttribute("sts", 0));
        // Only friend-request notices get relation 0, and their empty "m" text is replaced by a
        // default request line.
        if(noticeType == NoticeType.FRIEND_APPLY){
            buddyNotify.setRelation(0);
            if (msg.equals("")){
                buddyNotify.setMessage("请求添加您为好友");
            }
        }else if(noticeType == NoticeType.FRIEND_CONFIRM){
            buddyNotify.setInFriendList(true);
            buddyNotify.setMessage("同意了您的好友请求");
        } else if (noticeType == 1003){
            buddyNotify.setInFriendList(true);
            // For nick "X" the stored text reads "您与X成为了好友".
            buddyNotify.setMessage("您与"+nick+"成为了好友");
        }
        buddyNotify.setRegistered(true);
        return buddyNotify;
    }
    /**
     * 保存圈子通知
     * @param message
     */
    private void handleCircleMsg(EMMessage message){

        CircleNotice circleNotice = new CircleNotice();
        try {
            // "ct", "nt", "u", "fc", "cts" and "cnm" are read without defaults; if one throws, the
            // remaining fields are skipped.
            circleNotice.setCommentType(message.getIntAttribute("ct"));
            circleNotice.setFeedId(message.getIntAttribute("fid", 0));
            circleNotice.setHasRead(0);
            circleNotice.setNotifyType(message.getIntAttribute("nt"));
            circleNotice.setUri(message.getStringAttribute("u"));
            circleNotice.setFeedContent(message.getStringAttribute("fc"));
            // "cts" arrives as a string and is parsed into a long timestamp; text that is not a
            // number throws NumberFormatException.
            circleNotice.setCommentTime(Long.parseLong(message.getStringAttribute("cts")));
            circleNotice.setName(message.getStringAttribute("cnm"));
            circleNotice.setCommentContent(message.getStringAttribute("cc", ""));
            circleNotice.setCurrentUserUri(AppContext.getCurrentUser().getUri());
            try {
                circleNotice.setHeadPath(message.getStringAttribute("p"));
            }catch (Exception e){
                e.printStackTrace();
                //没有头像时使用默认的路径
                circleNotice.setHeadPath(message.getStringAttribute("u") + ".png");
            }
            circleNotice.setCertifiStatus(message.getIntAttribute("sts", 0));
        }catch (NumberFormatException e){
            e.printStackTrace();
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        // Runs even after a caught exception, so a notice that is only partly filled is still
        // inserted.
        localDataManager.insertCircleNotice(circleNotice);
    }

    private void handlePortroitChangedMsg(EMMessage message){

    }

    private int getUnreadFriendNoticeCount(){
        return 0;
    }

    private int getUnreadCircleNotice(){
        return 0;
    }

    private int getUnreadTradeNotice(){
        return 0;
    }
}
