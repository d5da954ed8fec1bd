/*
 * Runs a single or group chat screen around a ChatFragment. It takes the chat target from the
 * launching intent, builds a custom action bar, attaches the fragment, and registers a receiver
 * that closes the screen when a close broadcast arrives. On start it asks the server for group
 * messages newer than the last local one. It parses the reply on a worker thread, imports only
 * messages whose id is not already present, and refreshes the fragment on the UI thread. Commands
 * from the fragment and results from launched screens arrive through onCommand and
 * onActivityResult. These route to document, certificate, payment, tender, member, QR-login and
 * forwarding screens.
 */
package com.velvato.usr.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.widget.FileChooserDialog;
import com.velvato.common.widget.PhotoChooserDialog;
import com.velvato.gstonechat.ChatCommand;
import com.velvato.gstonechat.IChatActivity;
import com.velvato.gstonechat.activity.ChatFragment;
import com.velvato.gstonechat.util.ChatMessageUtils;
import com.velvato.usr.R;
import com.velvato.usr.config.Config;
import com.velvato.usr.utils.IntentUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends FragmentActivity implements IChatActivity {
	
	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult; each
	 * value must stay distinct or results would be routed to the wrong branch.
	 */
	private static final int CHOOSE_DOC_REQUEST 	= 1;
	private static final int CHOOSE_CERT_REQUEST  	= 2;
	private static final int SHOW_MEMBER_REQUEST  	= 3;
	private static final int QR_SCAN_REQUEST  		= 4;
	private static final int LOGIN_WEB_REQUEST  	= 5;
	private static final int MSG_FORWARD_REQUEST  	= 7;
	private static final int CODEFOREVALUATE  	= 101;

	private EMGroup group ;
	private ChatFragment chatFragment;
	private TextView tvTitle;
	/**
	 * Holds whatever message id the fragment stores through setPlayMsgId and reads back through
	 * getPlayMsgId; this class only keeps it.
	 */
	private String msgId;
	/**
	 * A value of 1 means a single chat keyed by the "userId" extra; any other value means a group
	 * chat keyed by the "groupId" extra.
	 */
	private int chatType;
	private String toChatUser;  //群组ID 或者是User name
	/**
	 * Set by goForwardActivity to the text of the chosen message, then read when
	 * MSG_FORWARD_REQUEST returns, so it must survive between those two steps.
	 */
	private String forwardMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// initializeActionBar has to run first because it sets toChatUser, which initialize and
		// syncGroupMessage use for the conversation and the sync URL.
		initializeActionBar();
		initialize();
		registerBoradcastReceiver();
	}
	
	
	
	//处理接收到的消息
	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		// The action string must match the sender's broadcast action exactly, spelling included,
		// or the screen is never closed.
		myIntentFilter.addAction("colse_ChatActivity");
		ChatActivity.this.registerReceiver( mBroadcastReceiver,myIntentFilter );
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The receiver unregisters itself on its first delivery, so any later close broadcast
			// is not received by this instance.
			ChatActivity.this.unregisterReceiver( mBroadcastReceiver );
			if( intent.getAction().equals( "colse_ChatActivity" ) ){
				ChatActivity.this.finish();
			}
		};
	};

	
	private void initializeActionBar() {
		// A missing "chatType" extra defaults to 1, so such launches are treated as single chats.
		chatType =getIntent().getIntExtra("chatType",1);
		
		if(chatType == 1){
			toChatUser =getIntent().getStringExtra("userId");
		}else{
			toChatUser =getIntent().getStringExtra("groupId");
			// Reads the group from the SDK's local group store only; updateGroupAsync is the code
			// that fetches it from the server.
			group = EMGroupManager.getInstance().getGroup(toChatUser);
			Log.v("toChatUser",toChatUser);
		}
		
		String title  =getIntent().getStringExtra("title");
		// When the intent carries no title or an empty one, the current user's name is shown
		// instead.
		if(TextUtils.isEmpty(title)){
			title=AppContext.getCurrentUser().getName();
		}		
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_chat);
		
		View customView = bar.getCustomView();
		tvTitle = (TextView) customView.findViewById(R.id.action_title);
		tvTitle.setText(title);

		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		View actionRight = customView.findViewById(R.id.action_right);
		actionRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goChatMoreActivity();
			}
		});
	}
	private void goChatMoreActivity(){
		Intent intent =new Intent(this,ChatMembersActivity.class);
		// toChatUser is sent as "groupId" whatever the chat type, so in a single chat the member
		// screen receives a user id under that key.
		intent.putExtra("groupId", toChatUser);
		startActivityForResult(intent,SHOW_MEMBER_REQUEST);
	}

	private void initialize() {
		try {
			// After re-creation the fragment manager already holds the restored fragment; a new
			// one is added only when none is found, so two ChatFragments never share the
			// container.
			chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (chatFragment == null) {
				chatFragment =new ChatFragment();
				showChatView();
			}
			// The sync runs for every chat type, not only for groups.
			syncGroupMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeWindow() {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent that carries an EMMessage under "message" is sent through the existing
		// fragment. getIntent is not replaced, so toChatUser still names the original chat.
		EMMessage msg=intent.getParcelableExtra("message");
		if(msg!=null){
			chatFragment.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {			
			if(mBroadcastReceiver != null){
				unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on a background thread. It fetches the group from the server; if that gives null, it
	 * joins the group and fetches again. A non-null result is then written to the local group
	 * store.
	 */
	private  void updateGroupAsync(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(toChatUser);
					if(group==null){
						EMGroupManager.getInstance().joinGroup(toChatUser);  
						group = EMGroupManager.getInstance().getGroupFromServer(toChatUser);
					}
					if(group!=null){
						EMGroupManager.getInstance().createOrUpdateLocalGroup(group);  
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void  syncGroupMessage(){
		try {
			EMConversation conv=EMChatManager.getInstance().getConversation(toChatUser);
			// An empty local conversation leaves the time at 0, so the request asks from time
			// zero.
			long currentTime =0;
			if(conv.getMsgCount()>0){				
				EMMessage message = conv.getLastMessage();
				currentTime =message.getMsgTime();
			}
			// The URL carries the chat id, a count of 200 and the time of the newest local
			// message.
			String url =Config.getGroupMsgUrl(toChatUser, 200,  currentTime);
			GStoneHttpClient client =new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(final JSONObject json) {
					try {
						// Parsing and importing run on a fresh thread; saveGroupMessageToLocal
						// posts its UI work back with runOnUiThread.
						new Thread() {
							public void run() {
								try{
									JSONArray arr =  json.getJSONArray("s");
									saveGroupMessageToLocal( arr);
								}catch(JSONException e){
									e.printStackTrace();
								}
							};
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
				// A failed sync is ignored and the local history stays as it was.
				public void onFailure(int statusCode, String errorMessage) {}
			}, true) ;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects {"ts":long,"p":{"ext":{...},"msg":{"type":...}}}. Type "audio" builds a voice body
	 * from "filename" and "length"; any other type builds a text body from "msg". Direction is set
	 * by comparing from with the current user's mid. An exception before the message is created
	 * returns null; an exception after that returns the message as built so far.
	 */
	private EMMessage createEMMessageFromJSON(String msgId,String from,JSONObject object){
		EMMessage msg=null;
		try{
			JSONObject p = object.getJSONObject("p");
			JSONObject ext=p.getJSONObject("ext");
			EMMessage.Type type=EMMessage.Type.TXT;
			MessageBody body=null;
			JSONObject msginfo =p.getJSONObject("msg");
			String msgType =msginfo.getString("type");

			if("audio".equals(msgType)){
				type=EMMessage.Type.VOICE;
				body =new VoiceMessageBody(new File(msginfo.getString("filename")),msginfo.getInt("length"));
			}else{//默认文字消息
				body =new TextMessageBody(msginfo.getString("msg"));
			}

			if(from.equals(AppContext.getCurrentUser().getMid())){
				msg=EMMessage.createSendMessage(type);
				msg.setMsgId(msgId);
				msg.setReceipt(toChatUser);
				msg.addBody(body);
				msg.setFrom(AppContext.getCurrentUser().getMid());
				msg.setTo(toChatUser);
			}else{
				msg=EMMessage.createReceiveMessage(type);
				msg.setMsgId(msgId);
				msg.setReceipt(toChatUser);
				msg.addBody(body);
				msg.setFrom(from);                   
				msg.setTo(toChatUser);                          
			}
			msg.setChatType(EMMessage.ChatType.GroupChat);
			// Imported history is marked as sent successfully and read.
			msg.status=EMMessage.Status.SUCCESS;
			msg.setUnread(false);
            // Each ext entry becomes a message attribute. Integer values stay ints and Boolean
            // values stay booleans; every other type (Long, Double, nested JSON) is stored as its
            // string. For example, {"mi":"a1","n":3} gives the string "a1" and the int 3.
            Iterator iter = ext.keys();
            while(iter.hasNext()){
                String key = iter.next().toString();
                Object o=ext.get(key);
                if(o instanceof Integer){
                	msg.setAttribute(key, Integer.parseInt(o.toString()));
                } else  if(o instanceof Boolean){
                	msg.setAttribute(key, Boolean.parseBoolean(o.toString()));
                }else{
                	msg.setAttribute(key, o.toString());
                }
            }
            //设置消息时间
            msg.setMsgTime(object.getLong("ts"));

		}catch(Exception e){
			e.printStackTrace();
		}
		return msg;
	}


	/**
	 * Runs on the worker thread started by syncGroupMessage.
	 */
	private void saveGroupMessageToLocal(JSONArray arr){
		try{
			EMConversation conversation =EMChatManager.getInstance().getConversation(toChatUser);
			HashSet<String> msgSet =new HashSet<String>();
			for(int i=0;i<conversation.getMsgCount();i++){
				EMMessage msg=conversation.getMessage(i);
				// Any local message still INPROGRESS at sync time is marked FAIL.
				if(msg.status==EMMessage.Status.INPROGRESS){
					msg.status=EMMessage.Status.FAIL;
				}
				// The dedupe key is the "mi" attribute when present, otherwise the SDK message id.
				// For example, a local message with mi "s-7" blocks a server item whose "i" is
				// "s-7".
				String id=msg.getStringAttribute("mi", msg.getMsgId());		
				if(!msgSet.contains(id)){
					msgSet.add(id);
				}
			} 

			//从服务器拉下来的信息，去除本地已有的消息
			final ArrayList<EMMessage> importMsgList=new ArrayList<EMMessage>();
			for(int i=0;i<arr.length();i++){
				JSONObject object=arr.getJSONObject(i);
				String id =object.getString("i");
				if(!msgSet.contains(id)){
					// "f" is the sender's id; createEMMessageFromJSON compares it with the current
					// user's mid to decide the message direction.
					EMMessage msg =createEMMessageFromJSON(id,object.getString("f"),object);	
					if(msg!=null){
						// importMessage stores the message. The in-memory conversation is updated
						// separately below, on the UI thread.
						EMChatManager.getInstance().importMessage(msg, false);
						importMsgList.add(msg);
					}
				}
			}

			// The conversation list and the fragment's view are changed only on the UI thread; the
			// fragment is refreshed after all imported messages are added.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					EMConversation conversation =EMChatManager.getInstance().getConversation(toChatUser);
					for(EMMessage msg:importMsgList){
						conversation.addMessage(msg);
					}
					chatFragment.refresh();
				}
			});
			
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void goMyDocumentActivity(){
		Intent intent =new Intent(this,MyDocumentActivity.class);
		intent.putExtra("choose", true);
		startActivityForResult(intent, CHOOSE_DOC_REQUEST);
	}

	private void goMyCertActivity(){
		Intent intent =new Intent(this,MyCertificateActivity.class);
		intent.putExtra("choose", true);
		startActivityForResult(intent, CHOOSE_CERT_REQUEST);
	}

	private void goPayActivity(Intent data){
		Intent intent =new Intent(this,BuyServiceActivity.class);
		// All extras the fragment supplied with the command are passed unchanged to the next
		// screen.
		intent.putExtras(data);
		startActivity(intent);
	}

	private void goDocViewerActivity(Intent data){
		Intent intent =new Intent(this,DocViewerActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}
	private void goWebLoginActivity(String QRString){
		Intent intent =new Intent(this,LoginWebActivity.class);
		intent.putExtra("qr",QRString );
		// LoginWebActivity receives the scanned string plus type 1 and the current chat id as
		// "value".
		intent.putExtra("type",1 );
		intent.putExtra("value",toChatUser );
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}
	
	private void goEvaluateActivity( int expertId ,String expertName){
        Intent intent =new Intent(ChatActivity.this,EvaluateActivity.class);
        intent.putExtra("expertId",expertId);
        intent.putExtra("expertName",expertName);
        
        // The result returns under CODEFOREVALUATE, which no case in onActivityResult handles.
        startActivityForResult(intent, CODEFOREVALUATE);
	}
	private void goGiveMindActivity( int expertId,String expertName  ){
		Intent intent =new Intent(ChatActivity.this,GiveWillActivity.class);
        intent.putExtra("expertId",expertId);
        intent.putExtra("expertName",expertName);
        
        startActivity(intent);
	}
	private void goViewTenderActivity(Intent data){
		Intent intent =new Intent(this,TendersPreviewActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}
	private void goForwardActivity(Intent data){		
		// "position" indexes the fragment adapter's item list.
		int pos =data.getIntExtra("position", -1);
		EMMessage msg=chatFragment.getAdapter().getItem(pos);
		// Only a text body can be taken here; any other body type throws ClassCastException, which
		// the try around this call in onActivityResult catches.
		forwardMsg =((TextMessageBody)msg.getBody()).getMessage();
		Intent intent =new Intent(this,AddressBookSelectActivity.class);
		intent.putExtra("flag", 2);
		startActivityForResult(intent, MSG_FORWARD_REQUEST);
	}
	/**
	 * Posts a create-group request of type 99 whose member list holds the target and the current
	 * user. On success it opens the chat whose id comes back as "gi", passing a new text message
	 * built from the forwarded text.
	 */
	private void doMessageForward(final String target,final String text ){
		String url = com.velvato.common.config.Config.getCreateGroupUrl();
		final GStoneHttpClient client = GStoneHttpClient.create(true);
		try {
			JSONObject params = new JSONObject();
			params.put("t", 99);
			JSONArray members = new JSONArray();
			members.put(target);
			members.put(AppContext.getCurrentUser().getMid());
			params.put("ml", members);
			params.put("m", "test");
			client.post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {						
						EMMessage msg =ChatMessageUtils.makeTextMessage(text);
						IntentUtils.goGroupChatActivity(ChatActivity.this, json.getString("gi"), msg);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
				@Override
				public void onFailure(int statusCode, String errorMessage) {
					Toast.makeText(ChatActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reports the scanned string to the server as "si"; the web login screen opens only after the
	 * server answers with success, and a failure shows the server's message.
	 */
	private void finishScan(final String QRString){
		try {
			String url =Config.getScanFinishUrl();
			GStoneHttpClient client =new GStoneHttpClient();
			client.setEnableAuthorization(true);
			RequestParams params =new RequestParams();
			params.put("si", QRString);
			client.post(this, url, params, new IJSONCallback(){
				@Override
				public void onSuccess(JSONObject json) {
					goWebLoginActivity(QRString);
				}
				@Override
				public void onFailure(int statusCode, String errorMessage) {
					Toast.makeText(ChatActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showChatView(){
		try {
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			tran.add(R.id.fragment_container, chatFragment).show(chatFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void sendFile(Intent data){
		// "fn" and "on" are the file name and object name returned by the document or certificate
		// picker.
		String filename =data.getStringExtra("fn");
		String objectName =data.getStringExtra("on");
		chatFragment.sendFileDocument(filename, objectName);
	}

	@Override
	public String getPlayMsgId() {
		return msgId;
	}
	@Override
	public void setPlayMsgId(String playMsgId) {
		msgId =playMsgId;
	}
	
	@Override
	public void onAvatarClick(String mid) {
		IntentUtils.goFriendInfoActivity(this,mid);
	}

	/**
	 * PHOTO and FILE each open a two-item dialog. Position 0 chooses the camera or my documents,
	 * and position 1 chooses the local gallery or my certificates. PAY, OPEN_DOC and VIEW_TENDER
	 * forward the command's intent to their screens, and other ids are ignored.
	 */
	@Override
	public void onCommand(int commandId, Intent data) {
		if( ChatCommand.PHOTO == commandId){

			PhotoChooserDialog dialog =new PhotoChooserDialog(this);
			dialog.setOnDialogItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(position==0){
						chatFragment.selectPicFromCamera();
					}else if(1==position){
						chatFragment.selectPicFromLocal();
					}
				}
			});
			dialog.show();
		}else if(ChatCommand.FILE == commandId ){
			FileChooserDialog dialog =new FileChooserDialog(this);
			dialog.setOnDialogItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(position==0){
						goMyDocumentActivity();
					}else if(1==position){
						goMyCertActivity();
					}
				}
			});
			dialog.show();
		}else if(ChatCommand.PAY==commandId){
			goPayActivity(data);
		}else if(ChatCommand.OPEN_DOC==commandId){
			goDocViewerActivity(data);
		}else if(ChatCommand.VIEW_TENDER==commandId){
			goViewTenderActivity(data);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1 and 3 from the member screen are handled here, before the RESULT_OK
		// check, because neither equals RESULT_OK (-1). Code 1 copies a message and code 3 starts
		// forwarding. Any other code falls through.
		if(SHOW_MEMBER_REQUEST==requestCode){
			switch (resultCode) {
			case 1:
				try{
					chatFragment.copyMessage(data);
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			case 3:
				try{
					goForwardActivity(data);
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			default:
				break;
			}
		}

		// Cancellation (0) and every other code except RESULT_OK end here, so the cases below and
		// the call to super run only for RESULT_OK.
		if(RESULT_OK != resultCode) return;

		try {
			switch (requestCode) {
			case CHOOSE_DOC_REQUEST:
				sendFile(data);
				break;
			case CHOOSE_CERT_REQUEST:
				sendFile(data);
				break;
			case QR_SCAN_REQUEST:				
				finishScan(data.getStringExtra("result"));
				break;
			case LOGIN_WEB_REQUEST:
				break;
			case MSG_FORWARD_REQUEST:
				String id =data.getStringExtra("selectLinkman");
				if(id!=null){
					doMessageForward(id,forwardMsg);
				}
				break;
			case SHOW_MEMBER_REQUEST:
				
				// When the member screen returns RESULT_OK, "close" true finishes this chat;
				// otherwise its "name" extra becomes the new title.
				boolean close =data.getBooleanExtra("close", false);				
				if(close){					
					finish();
				}else{					
					String name =data.getStringExtra("name");
					tvTitle.setText(name);
				}
				break;
			default:
				break;
			}
			// An exception in any case above skips this call to super.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ChatFragment getFragment() {
		return chatFragment;
	}
	
}
