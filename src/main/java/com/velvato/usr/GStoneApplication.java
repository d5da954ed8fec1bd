/*
 * Sets up process-wide services when the app starts: Fresco image loading, the chat library with a
 * connection listener, chat notification behavior, the app context, and the HTTP user-agent
 * string. The notification text callback removes self-sent messages from their conversation before
 * returning one fixed notification string. The connection listener handles disconnects in two
 * ways. A "conflict" error signs the user out of chat and the app and opens the login screen. Any
 * other disconnect logs back into chat if the app user is signed in, using stored chat credentials
 * or, failing that, the user's mid and an MD5 of their token.
 */
package com.velvato.usr;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.utils.SysUtils;
import com.velvato.gstonechat.GStoneChatCallback;
import com.velvato.gstonechat.GStoneChatLib;
import com.velvato.usr.R;
import com.velvato.usr.activity.EntryActivity;
import com.velvato.usr.activity.LoginActivity;
import com.velvato.usr.utils.Utility;

public class GStoneApplication extends Application {
	/**
	 * Shared chat singleton; MyConnectionListener uses the same instance to log back in after a
	 * disconnect.
	 */
	private GStoneChatLib chatLib = GStoneChatLib.getInstance();
	/**
	 * Kept so the anonymous callbacks and the inner listener can build intents, strings and
	 * toasts.
	 */
	private Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		
		appContext = this;
		// SimpleDraweeView needs Fresco; Java decoding, so images decode without native code
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
		chatLib.init(this);
		// Application.onCreate runs once per process, so there is one listener for the app's whole
		// lifetime.
		EMChatManager.getInstance().addConnectionListener(               //设置连接监听
				new MyConnectionListener());
		
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        
        options.setOnNotificationClickListener(new OnNotificationClickListener() {
			
			@Override
			public Intent onNotificationClick(EMMessage message) {
				// Every chat notification tap opens the entry screen, whichever message it was
				// for.
				return new Intent(appContext, EntryActivity.class);
			}
		});
       
        options.setNotifyText(new OnMessageNotifyListener() {
			@Override
			public String onNewMessageNotify(EMMessage message) {
			    // Defaults to "" so the equals checks below never hit a null when the attribute is
			    // missing.
			    String from = message.getStringAttribute("f", "");
			    // A message whose "f" is the current user's mid is marked read, so it does not
			    // count as unread.
			    if (from.equals(AppContext.getCurrentUser().getMid())) {
				    message.setUnread(false);
			    }
			    if (message.getFrom().equals(AppContext.getCurrentUser().getMid())) {//这个消息是自己操作发送的
				    // For a self-sent message the conversation is keyed by the recipient, so it is
				    // looked up with getTo.
				    EMConversation conversation = EMChatManager.getInstance().getConversation(message.getTo());
				    conversation.removeMessage(message.getMsgId());
			    }
			    
			    // 自己发出且来自服务端的消息从会话中移除
			    if (from.equals(AppContext.getCurrentUser().getMid())) {
				    String msgid = message.getMsgId();
				    EMConversation conversation = EMChatManager.getInstance().getConversation(message.getTo());
				    // Only an explicit 1 removes the message. With f equal to the user's mid and
				    // isFromServer absent, the value is 0, so the message stays but is still
				    // marked read above.
				    int isFromServer = message.getIntAttribute("isFromServer", 0);
				        if (1 == isFromServer) {
				            conversation.removeMessage(msgid);
				    }
			    }
				// Every new message gets the same generic text, so message content never appears
				// in the notification.
				return appContext.getString(R.string.chat_new_message_notify);
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				return 0;
			}

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return appContext.getString(R.string.chat_new_message_notify);
			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
				// The summary ignores fromUsersNum and messageNum and shows the same fixed text.
				return appContext.getString(R.string.chat_new_message_notify);
			}
		});

        // Runs after the notification callbacks are registered; those callbacks read
        // AppContext.getCurrentUser only when a message arrives.
        AppContext.init(this, 1);
        try {
        	// Builds "usr/<versionName>/<kernel version>/<device model>/<serial>" from the four
        	// values in order.
        	String userAgent = String.format("usr/%1$s/%2$s/%3$s/%4$s",
        			SysUtils.getAppVersionName(this),
        			System.getProperty("os.version"),
        			android.os.Build.MODEL,
        			android.os.Build.SERIAL );
        	// Set on the class before any screen makes a request, so the string is in place for
        	// later HTTP clients.
        	GStoneHttpClient.UA = userAgent;
        }
        catch (Exception ex)
        {
        	// If the version lookup or formatting throws, UA keeps its previous value and startup
        	// continues.
        	ex.printStackTrace();
        }
    }

    /**
     * Inner class, so it can use appContext, chatLib and the application's startActivity.
     */
    class MyConnectionListener implements ConnectionListener {
		@Override
		public void onReConnecting() {
		}

		@Override
		public void onReConnected() {
		}

		@Override
		public void onDisConnected(String errorString) {
			// Null-checked first. A substring match is enough, so any error text containing
			// "conflict" forces the logout path.
			if (errorString != null && errorString.contains("conflict")) {
				Toast.makeText(appContext, R.string.login_conflict, Toast.LENGTH_SHORT).show();
				// Chat logout runs before the app sign-out, so both sessions end before the login
				// screen opens.
				GStoneChatLib.getInstance().logout();
				AppContext.signout(appContext);
				Intent intent = new Intent(appContext, LoginActivity.class);
				// Needed because this starts an activity from the Application context, which has
				// no task of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("conflict", true);
				startActivity(intent);
			} else {
				// 已登录时重新登录聊天服务
				try {
					// When no user is signed in, a disconnect is ignored and no reconnect is
					// attempted.
					if (AppContext.isLogined()) {
						String mid = chatLib.getUserName();
						String mpwd = chatLib.getPassword();
						// With no stored chat username, the credentials are rebuilt from the app
						// user: mid as the name and the MD5 of the token as the password.
						if (mid == null) {
							AppUser user = AppContext.getCurrentUser();
							mid = user.getMid();
							mpwd = Utility.getStrMD5(user.getToken());
						}
						
						// Both callbacks are empty, so a failed re-login leaves chat disconnected
						// until the next disconnect event.
						chatLib.login(mid, mpwd, new GStoneChatCallback() {
							@Override
							public void onSuccess() {
							}
	
							@Override
							public void onFail() {
							}
						});
					}
				} catch (Exception ex) {
					// Any exception from reading credentials or starting the login is printed and
					// swallowed, so the listener keeps working.
					ex.printStackTrace();
				}
			}
		}

		@Override
		public void onConnecting(String progress) {
		}

		@Override
		public void onConnected() {
		}
    }
}
