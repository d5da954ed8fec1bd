package com.velvato.gstonechat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.velvato.common.R;
import com.velvato.common.content.PhotoPicker;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.utils.CurrencyUtils;
import com.velvato.common.utils.Util;
import com.velvato.gstonechat.ChatCommand;
import com.velvato.gstonechat.Constant;
import com.velvato.gstonechat.IChatActivity;
import com.velvato.gstonechat.TradeType;
import com.velvato.gstonechat.util.ChatMessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 聊天界面：显示一个单聊或群聊会话的消息（文字、语音、文件、文档、服务和系统消息），
 * 发送文字、图片和文档；显示时把会话标为已读，收到本会话的新消息广播时刷新。
 * 
 * 由实现 IChatActivity 的界面承载，参数从界面的 Intent 读取（setArguments 给的优先）：
 * <ul>
 * <li>chatType：1 单聊（对方为 userId），其它值为群聊（群为 groupId），默认 1；</li>
 * <li>message：打开后发出的消息（如转发），只在第一次创建时发出；</li>
 * <li>position：打开后定位到的消息序号（按时间从早到晚），小于 0 不定位。</li>
 * </ul>
 * 界面的命令经 IChatActivity.onCommand 交给承载界面：1 选图片、2 选文件、11 打开文档、
 * 21 查看任务、99 支付服务。
 */
public class ChatFragment extends Fragment {

	/** 与上一条相隔超过 5 分钟的消息上方显示时间 */
	private static final long TIME_GAP = 5 * 60 * 1000L;
	/** 新消息广播的优先级，高于消息列表和通知界面，先处理本会话的消息 */
	private static final int NEW_MESSAGE_PRIORITY = 20;
	/** 缩略图的最大边长（像素） */
	private static final int THUMB_SIZE = 160;
	/** 大图的最大边长（像素） */
	private static final int PICTURE_SIZE = 1024;

	private static final int VIEW_TYPE_SENT = 0;
	private static final int VIEW_TYPE_RECEIVED = 1;
	private static final int VIEW_TYPE_SYSTEM = 2;

	protected ListView listView;
	protected EditText etSendMessage;
	private View btnSend;
	private View btnPicture;
	private View btnFile;

	private MessageAdapter adapter;
	private EMConversation conversation;
	private int chatType = Constant.CHATTYPE_SINGLE;
	private String toChatUser;
	private boolean argumentsRead;
	/** 要定位的消息序号，发出消息后不再定位 */
	private int pendingPosition = -1;
	/** 第一次显示时不拉取（承载界面刚取过会话） */
	private boolean resumedOnce;

	private NewMessageBroadcastReceiver receiver;
	private MediaPlayer mediaPlayer;
	private String playingMsgId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(30);

	public ChatFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		readArguments();
		View view = getView();
		listView = (ListView) view.findViewById(R.id.list);
		etSendMessage = (EditText) view.findViewById(R.id.et_sendmessage);
		btnSend = view.findViewById(R.id.btn_send);
		btnPicture = view.findViewById(R.id.btn_picture);
		btnFile = view.findViewById(R.id.btn_file);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		btnPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCommand(ChatCommand.PHOTO, new Intent());
			}
		});
		btnFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCommand(ChatCommand.FILE, new Intent());
			}
		});

		adapter = new MessageAdapter();
		listView.setAdapter(adapter);

		if (!TextUtils.isEmpty(toChatUser)) {
			conversation = EMChatManager.getInstance().getConversation(toChatUser);
		}
		refresh();
		if (pendingPosition < 0) {
			scrollToBottom();
		}

		// 进入后要发出的消息（如转发），界面重建时不再发
		if (savedInstanceState == null) {
			Intent intent = getActivity().getIntent();
			EMMessage message = intent == null ? null : (EMMessage) intent.getParcelableExtra("message");
			if (message != null) {
				sendMessage(message);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		registerMessageReceiver();
		refresh();
		if (resumedOnce) {
			// 回到聊天界面时取离开期间的新消息
			pullMessages();
		}
		resumedOnce = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterMessageReceiver();
		stopVoice();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterMessageReceiver();
		stopVoice();
		handler.removeCallbacksAndMessages(null);
	}

	// ---------------------------------------------------------------- 参数

	/**
	 * 读聊天对象：setArguments 给的参数优先，否则读承载界面的 Intent
	 */
	private void readArguments() {
		if (argumentsRead) {
			return;
		}
		Bundle args = getArguments();
		if (args == null && getActivity() != null && getActivity().getIntent() != null) {
			args = getActivity().getIntent().getExtras();
		}
		if (args == null) {
			return;
		}
		chatType = args.getInt("chatType", Constant.CHATTYPE_SINGLE);
		if (chatType == Constant.CHATTYPE_SINGLE) {
			toChatUser = args.getString("userId");
		} else {
			toChatUser = args.getString("groupId");
		}
		pendingPosition = args.getInt("position", -1);
		argumentsRead = true;
	}

	/**
	 * @return 聊天对象：单聊为对方的用户名，群聊为群id
	 */
	public String getToChatUser() {
		readArguments();
		return toChatUser;
	}

	/**
	 * @return 是否群聊
	 */
	public boolean isGroupChat() {
		readArguments();
		return chatType != Constant.CHATTYPE_SINGLE;
	}

	public MessageAdapter getAdapter() {
		return adapter;
	}

	// ---------------------------------------------------------------- 刷新

	/**
	 * 按会话重新显示消息；界面显示着时把会话标为已读
	 */
	public void refresh() {
		if (adapter == null || TextUtils.isEmpty(toChatUser)) {
			return;
		}
		if (conversation == null) {
			conversation = EMChatManager.getInstance().getConversation(toChatUser);
		}
		List<EMMessage> messages;
		synchronized (conversation) {
			messages = new ArrayList<EMMessage>(conversation.getAllMessages());
		}
		// 从服务器补拉的历史记录加在会话末尾，按时间排好再显示
		Collections.sort(messages, new Comparator<EMMessage>() {
			@Override
			public int compare(EMMessage lhs, EMMessage rhs) {
				long l = lhs.getMsgTime();
				long r = rhs.getMsgTime();
				return l < r ? -1 : (l == r ? 0 : 1);
			}
		});
		if (isResumed()) {
			conversation.resetUnreadMsgCount();
		}
		adapter.setMessages(messages);
		if (pendingPosition >= 0 && adapter.getCount() > 0) {
			listView.setSelection(Math.min(pendingPosition, adapter.getCount() - 1));
		}
	}

	private void scrollToBottom() {
		if (listView != null && adapter != null && adapter.getCount() > 0) {
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	/**
	 * 在后台向服务器取本会话的新消息，取到后刷新（新消息也会发出新消息广播）
	 */
	private void pullMessages() {
		final String user = toChatUser;
		if (TextUtils.isEmpty(user)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMChatManager.getInstance().getConversation(user);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}
		}, "chat-pull").start();
	}

	private void registerMessageReceiver() {
		if (receiver != null || getActivity() == null) {
			return;
		}
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(NEW_MESSAGE_PRIORITY);
		if (Build.VERSION.SDK_INT >= 33) {
			// 广播只发给本应用
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	private void unregisterMessageReceiver() {
		if (receiver == null) {
			return;
		}
		try {
			if (getActivity() != null) {
				getActivity().unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		receiver = null;
	}

	/**
	 * 是否本会话的消息
	 */
	protected boolean isConversationMessage(EMMessage message) {
		if (message == null || toChatUser == null) {
			return false;
		}
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			return isGroupChat() && toChatUser.equals(message.getTo());
		}
		return !isGroupChat()
				&& (toChatUser.equals(message.getFrom()) || toChatUser.equals(message.getTo()));
	}

	/**
	 * 新消息广播：本会话的消息在这里显示并截住，其它会话的交给后面的接收者
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = msgId == null ? null : EMChatManager.getInstance().getMessage(msgId);
			boolean ours;
			if (message != null) {
				ours = isConversationMessage(message);
			} else {
				ours = toChatUser != null && toChatUser.equals(intent.getStringExtra("from"));
			}
			if (!ours) {
				return;
			}
			refresh();
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
		}
	}

	// ---------------------------------------------------------------- 发送

	private void sendText() {
		String text = etSendMessage.getText().toString();
		if (text.trim().length() == 0) {
			Toast.makeText(getActivity(), R.string.chat_empty_message, Toast.LENGTH_SHORT).show();
			return;
		}
		EMMessage message = ChatMessageUtils.makeTextMessage(text);
		etSendMessage.setText("");
		sendMessage(message);
	}

	/**
	 * 发出一条消息到本会话：收件人、聊天类型和发送人名称（nm）在这里设置
	 * 
	 * @param message
	 *            要发的消息
	 */
	public void sendMessage(EMMessage message) {
		if (message == null) {
			return;
		}
		readArguments();
		if (TextUtils.isEmpty(toChatUser)) {
			return;
		}
		message.setReceipt(toChatUser);
		message.setChatType(isGroupChat() ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
		if (message.getStringAttribute("nm", null) == null) {
			String name = getCurrentUserName();
			if (name != null) {
				message.setAttribute("nm", name);
			}
		}
		// 发出消息后回到最新的消息
		pendingPosition = -1;
		EMChatManager.getInstance().sendMessage(message, new SendCallback());
		refresh();
		scrollToBottom();
	}

	/**
	 * 发送结果：刷新状态，成功后顺便取对方的新消息
	 */
	private class SendCallback implements EMCallBack {
		@Override
		public void onSuccess() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refresh();
					pullMessages();
				}
			});
		}

		@Override
		public void onError(int code, String error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refresh();
					if (isAdded()) {
						Toast.makeText(getActivity(), R.string.chat_send_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void onProgress(int progress, String status) {
		}
	}

	/**
	 * 发送"我的文档"或"我的证书"里的文件：文字消息，正文为文件名，文件信息放在属性里
	 * （mt=1，fn 文件名，on 文件存储的对象名，mm MIME类型）
	 * 
	 * @param filename
	 *            文件名
	 * @param objectName
	 *            文件存储中的对象名
	 */
	public void sendFileDocument(String filename, String objectName) {
		if (TextUtils.isEmpty(objectName)) {
			return;
		}
		if (TextUtils.isEmpty(filename)) {
			filename = objectName;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setAttribute("mt", Constant.EXT_TYPE_FILE);
		message.setAttribute("fn", filename);
		message.setAttribute("on", objectName);
		message.setAttribute("mm", getMimeType(objectName));
		message.addBody(new TextMessageBody(filename));
		sendMessage(message);
	}

	private static String getMimeType(String name) {
		String extension = "";
		int index = name.lastIndexOf('.');
		if (index >= 0) {
			extension = name.substring(index + 1).toLowerCase(Locale.getDefault());
		}
		if ("pdf".equals(extension)) {
			return Constant.MIME_PDF;
		} else if ("jpg".equals(extension) || "jpeg".equals(extension)) {
			return Constant.MIME_JPEG;
		} else if ("png".equals(extension)) {
			return Constant.MIME_PNG;
		} else if ("doc".equals(extension) || "docx".equals(extension) || "xls".equals(extension)
				|| "xlsx".equals(extension) || "ppt".equals(extension) || "pptx".equals(extension)) {
			return Constant.MIME_DOC;
		}
		return "application/octet-stream";
	}

	/**
	 * 拍照后发送（承载界面的图片选择框调用）
	 */
	public void selectPicFromCamera() {
		PhotoPicker.startCapture(this);
	}

	/**
	 * 从相册选图后发送（承载界面的图片选择框调用）
	 */
	public void selectPicFromLocal() {
		PhotoPicker.startPick(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || getActivity() == null) {
			return;
		}
		try {
			if (requestCode == PhotoPicker.PHOTO_CAPTURE_REQUEST) {
				File photo = new File(PhotoPicker.getCachePhotoPath(getActivity()));
				sendPicture(Uri.fromFile(photo), ".jpg");
			} else if (requestCode == PhotoPicker.PHOTO_PICK_REQUEST && data != null && data.getData() != null) {
				sendPicture(data.getData(), getPictureExtension(data.getData()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.chat_picture_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 图片文件的扩展名：按类型，类型不明时按文件名，默认".jpg"
	 */
	private String getPictureExtension(Uri uri) {
		String type = getActivity().getContentResolver().getType(uri);
		if (Constant.MIME_PNG.equals(type)) {
			return ".png";
		} else if (Constant.MIME_JPEG.equals(type)) {
			return ".jpg";
		}
		String path = uri.getLastPathSegment();
		if (path != null && isImageFile(path)) {
			return path.substring(path.lastIndexOf('.')).toLowerCase(Locale.getDefault());
		}
		return ".jpg";
	}

	/**
	 * 把图片复制到聊天文件夹（拍照的临时文件会被下一张覆盖）后作为文件消息发出
	 */
	private void sendPicture(Uri uri, String extension) throws IOException {
		File dir = new File(getActivity().getFilesDir(), "chat");
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + extension);
		InputStream in = getActivity().getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("no picture: " + uri);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		if (file.length() == 0) {
			file.delete();
			throw new IOException("empty picture: " + uri);
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
		message.addBody(new NormalFileMessageBody(file));
		sendMessage(message);
	}

	/**
	 * 重发失败的消息
	 */
	private void resendMessage(final EMMessage message) {
		new AlertDialog.Builder(getActivity()).setMessage(R.string.chat_resend_confirm)
				.setPositiveButton(R.string.chat_resend, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						message.status = EMMessage.Status.CREATE;
						sendMessage(message);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	// ---------------------------------------------------------------- 复制

	/**
	 * 复制一条文字消息到剪贴板
	 * 
	 * @param data
	 *            position：消息在列表中的序号
	 */
	public void copyMessage(Intent data) {
		if (data == null || adapter == null || getActivity() == null) {
			return;
		}
		int position = data.getIntExtra("position", -1);
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		EMMessage message = adapter.getItem(position);
		if (!(message.getBody() instanceof TextMessageBody)) {
			return;
		}
		String text = ((TextMessageBody) message.getBody()).getMessage();
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(Constant.COPY_IMAGE, text));
		Toast.makeText(getActivity(), R.string.chat_copied, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 长按一条消息：文字消息可以复制和转发。子类可以换成自己的菜单。
	 * 
	 * @param view
	 *            被长按的消息气泡
	 * @param position
	 *            消息在列表中的序号
	 * @param message
	 *            消息
	 * @return 是否处理了长按
	 */
	protected boolean onMessageLongClick(View view, final int position, EMMessage message) {
		if (!(message.getBody() instanceof TextMessageBody)) {
			return false;
		}
		final String text = ((TextMessageBody) message.getBody()).getMessage();
		final String msgId = message.getMsgId();
		// 只有普通文字可以转发（文档、服务等消息的属性不随转发带走）
		String[] items = message.getIntAttribute("mt", 0) == 0
				? new String[] { getString(R.string.chat_copy), getString(R.string.chatf_forward) }
				: new String[] { getString(R.string.chat_copy) };
		new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					copyMessage(new Intent().putExtra("position", position));
				} else {
					forwardMessage(msgId, text);
				}
			}
		}).show();
		return true;
	}

	/** 应用中选择转发会话的界面（列出会话，确认后在所选会话中发出） */
	private static final String FORWARD_ACTIVITY = "com.velvato.usr.activity.ChatAllGroupActivity";

	/**
	 * 转发一条文字消息：打开选择会话的界面（参数 msgId 和 text）
	 */
	protected void forwardMessage(String msgId, String text) {
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(getActivity(), FORWARD_ACTIVITY);
		intent.putExtra("msgId", msgId);
		intent.putExtra("text", text);
		startActivity(intent);
	}

	// ---------------------------------------------------------------- 点击

	private IChatActivity getChatActivity() {
		Activity activity = getActivity();
		return activity instanceof IChatActivity ? (IChatActivity) activity : null;
	}

	private void sendCommand(int command, Intent data) {
		IChatActivity host = getChatActivity();
		if (host != null) {
			host.onCommand(command, data);
		}
	}

	/**
	 * 打开文档消息中的文件（交给承载界面的文档查看）
	 */
	private void openDocument(EMMessage message) {
		Intent data = new Intent();
		data.putExtra("filename", message.getStringAttribute("fn", ""));
		data.putExtra("name", message.getStringAttribute("on", ""));
		sendCommand(ChatCommand.OPEN_DOC, data);
	}

	/**
	 * 查看任务消息中的任务（ti：任务id）
	 */
	private void viewTender(EMMessage message) {
		Intent data = new Intent();
		data.putExtra("tenderId", message.getIntAttribute("ti", -1));
		sendCommand(ChatCommand.VIEW_TENDER, data);
	}

	/**
	 * 购买服务消息中的服务（交给承载界面的支付）
	 */
	private void payService(EMMessage message) {
		Intent data = new Intent();
		data.putExtra("tradeType", TradeType.OTHER_SERVICE);
		data.putExtra("svcName", getServiceName(message));
		data.putExtra("fee", message.getStringAttribute("p", "0"));
		data.putExtra("msgId", message.getMsgId());
		data.putExtra("destId", getIdOfMid(message.getFrom()));
		sendCommand(ChatCommand.PAY, data);
	}

	/**
	 * 成员标识（如 e12）中的数字部分，不是这种格式时原样返回
	 */
	private static String getIdOfMid(String mid) {
		if (mid == null || mid.length() < 2) {
			return mid;
		}
		String id = mid.substring(1);
		for (int i = 0; i < id.length(); i++) {
			if (!Character.isDigit(id.charAt(i))) {
				return mid;
			}
		}
		return id;
	}

	private void playVoice(EMMessage message) {
		String msgId = message.getMsgId();
		boolean same = msgId != null && msgId.equals(playingMsgId);
		stopVoice();
		if (same) {
			// 再点一次正在播放的语音：停止
			return;
		}
		VoiceMessageBody body = (VoiceMessageBody) message.getBody();
		String path = body.getLocalUrl();
		if (path == null || !new File(path).isFile()) {
			Toast.makeText(getActivity(), R.string.chat_voice_not_ready, Toast.LENGTH_SHORT).show();
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopVoice();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			Toast.makeText(getActivity(), R.string.chat_voice_play_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		mediaPlayer = player;
		playingMsgId = msgId;
		IChatActivity host = getChatActivity();
		if (host != null) {
			host.setPlayMsgId(msgId);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void stopVoice() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (playingMsgId != null) {
			playingMsgId = null;
			IChatActivity host = getChatActivity();
			if (host != null) {
				host.setPlayMsgId(null);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private boolean isPlaying(EMMessage message) {
		IChatActivity host = getChatActivity();
		String id = host != null ? host.getPlayMsgId() : playingMsgId;
		return id != null && id.equals(message.getMsgId());
	}

	/**
	 * 点击文件消息：图片显示大图，其它文件提示保存的位置
	 */
	private void openFile(EMMessage message) {
		FileMessageBody body = (FileMessageBody) message.getBody();
		String path = body.getLocalUrl();
		if (path == null || !new File(path).isFile()) {
			Toast.makeText(getActivity(), R.string.chat_file_not_ready, Toast.LENGTH_SHORT).show();
			return;
		}
		if (isImageFile(body.getFileName())) {
			Bitmap bitmap = decodePicture(path, PICTURE_SIZE);
			if (bitmap == null) {
				Toast.makeText(getActivity(), R.string.chat_picture_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			ImageView image = new ImageView(getActivity());
			image.setAdjustViewBounds(true);
			image.setImageBitmap(bitmap);
			new AlertDialog.Builder(getActivity()).setView(image)
					.setPositiveButton(android.R.string.ok, null).show();
		} else {
			Toast.makeText(getActivity(), getString(R.string.chat_file_saved, path), Toast.LENGTH_LONG).show();
		}
	}

	// ---------------------------------------------------------------- 显示

	private static boolean isImageFile(String name) {
		if (name == null) {
			return false;
		}
		String lower = name.toLowerCase(Locale.getDefault());
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
				|| lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
	}

	private static Bitmap decodePicture(String path, int maxSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int size = Math.max(bounds.outWidth, bounds.outHeight);
		int sample = 1;
		while (size / sample > maxSize * 2) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private Bitmap getThumbnail(String path) {
		Bitmap bitmap = thumbnails.get(path);
		if (bitmap == null) {
			bitmap = decodePicture(path, THUMB_SIZE);
			if (bitmap != null) {
				thumbnails.put(path, bitmap);
			}
		}
		return bitmap;
	}

	private static String getCurrentUserName() {
		AppUser user = AppContext.getCurrentUser();
		return user == null ? null : user.getName();
	}

	private static String getServiceName(EMMessage message) {
		String name = message.getStringAttribute("sn", null);
		if (name == null) {
			name = message.getStringAttribute("cn", null);
		}
		if (name == null) {
			name = message.getStringAttribute("fn", null);
		}
		if (name == null) {
			name = getText(message);
		}
		return name;
	}

	private static String getText(EMMessage message) {
		MessageBody body = message.getBody();
		return body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : "";
	}

	private static boolean isService(int mt) {
		return mt == Constant.EXT_TYPE_DRAW || mt == Constant.EXT_TYPE_REPRESENT || mt == Constant.EXT_TYPE_OTHER;
	}

	/**
	 * 显示发送人的名称：群聊中显示消息带的名称（nm），单聊不显示。子类可以换成成员资料中的名称。
	 * 
	 * @param textView
	 *            显示名称的控件
	 * @param message
	 *            收到的消息
	 */
	protected void bindName(TextView textView, EMMessage message) {
		if (isGroupChat()) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(message.getStringAttribute("nm", message.getFrom()));
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private static class ViewHolder {
		TextView tvTimestamp;
		ImageView ivAvatar;
		TextView tvName;
		View layBubble;
		TextView tvContent;
		View llVoice;
		ImageView ivVoice;
		TextView tvLength;
		View llFile;
		ImageView ivPicture;
		TextView tvFileName;
		TextView tvFileSize;
		TextView tvView;
		ProgressBar pbSending;
		View ivStatus;
	}

	/**
	 * 消息列表，按时间从早到晚
	 */
	public class MessageAdapter extends BaseAdapter {
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		void setMessages(List<EMMessage> list) {
			messages = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			EMMessage message = getItem(position);
			if (message.getIntAttribute("mt", 0) == Constant.EXT_TYPE_SYSTEM) {
				return VIEW_TYPE_SYSTEM;
			}
			return isSent(message) ? VIEW_TYPE_SENT : VIEW_TYPE_RECEIVED;
		}

		private boolean isSent(EMMessage message) {
			if (message.direct != null) {
				return message.direct == EMMessage.Direct.SEND;
			}
			AppUser user = AppContext.getCurrentUser();
			return user != null && user.getMid() != null && user.getMid().equals(message.getFrom());
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final EMMessage message = getItem(position);
			int viewType = getItemViewType(position);
			ViewHolder holder;
			if (convertView == null) {
				int layout = viewType == VIEW_TYPE_SYSTEM ? R.layout.chat_row_system
						: (viewType == VIEW_TYPE_SENT ? R.layout.chat_row_sent : R.layout.chat_row_received);
				convertView = LayoutInflater.from(getActivity()).inflate(layout, parent, false);
				holder = new ViewHolder();
				holder.tvTimestamp = (TextView) convertView.findViewById(R.id.timestamp);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				if (viewType != VIEW_TYPE_SYSTEM) {
					holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.layBubble = convertView.findViewById(R.id.lay_chat);
					holder.llVoice = convertView.findViewById(R.id.ll_voice);
					holder.ivVoice = (ImageView) convertView.findViewById(R.id.iv_voice);
					holder.tvLength = (TextView) convertView.findViewById(R.id.tv_length);
					holder.llFile = convertView.findViewById(R.id.ll_file_container);
					holder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
					holder.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
					holder.tvFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
					holder.tvView = (TextView) convertView.findViewById(R.id.tv_view);
				}
				if (viewType == VIEW_TYPE_RECEIVED) {
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_userid);
				} else if (viewType == VIEW_TYPE_SENT) {
					holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.ivStatus = convertView.findViewById(R.id.msg_status);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			bindTimestamp(holder, position, message);
			if (viewType == VIEW_TYPE_SYSTEM) {
				holder.tvContent.setText(getText(message));
				return convertView;
			}

			// 头像：成员标识加".png"，点击查看成员资料
			holder.ivAvatar.setImageResource(android.R.drawable.sym_def_app_icon);
			if (!TextUtils.isEmpty(message.getFrom())) {
				Util.setAvatar(getActivity(), message.getFrom() + ".png", holder.ivAvatar,
						android.R.drawable.sym_def_app_icon);
			}
			holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IChatActivity host = getChatActivity();
					if (host != null && message.getFrom() != null) {
						host.onAvatarClick(message.getFrom());
					}
				}
			});

			if (viewType == VIEW_TYPE_RECEIVED) {
				bindName(holder.tvName, message);
			} else {
				bindStatus(holder, message);
			}

			bindContent(holder, message, viewType == VIEW_TYPE_SENT);

			holder.layBubble.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return onMessageLongClick(v, position, message);
				}
			});
			return convertView;
		}

		private void bindTimestamp(ViewHolder holder, int position, EMMessage message) {
			boolean show = position == 0
					|| message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_GAP;
			if (show) {
				holder.tvTimestamp.setText(Util.displayTime(message.getMsgTime()));
				holder.tvTimestamp.setVisibility(View.VISIBLE);
			} else {
				holder.tvTimestamp.setVisibility(View.GONE);
			}
		}

		private void bindStatus(ViewHolder holder, final EMMessage message) {
			holder.pbSending.setVisibility(message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
			if (message.status == EMMessage.Status.FAIL) {
				holder.ivStatus.setVisibility(View.VISIBLE);
				holder.ivStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resendMessage(message);
					}
				});
			} else {
				holder.ivStatus.setVisibility(View.GONE);
				holder.ivStatus.setOnClickListener(null);
			}
		}

		private void bindContent(ViewHolder holder, final EMMessage message, boolean sent) {
			holder.tvContent.setVisibility(View.GONE);
			holder.llVoice.setVisibility(View.GONE);
			holder.llFile.setVisibility(View.GONE);
			holder.ivPicture.setVisibility(View.GONE);
			holder.tvFileName.setVisibility(View.VISIBLE);
			holder.tvFileSize.setVisibility(View.GONE);
			holder.tvView.setVisibility(View.GONE);
			holder.layBubble.setOnClickListener(null);

			MessageBody body = message.getBody();
			int mt = message.getIntAttribute("mt", 0);

			if (body instanceof VoiceMessageBody) {
				// 语音：时长，点击播放或停止
				holder.llVoice.setVisibility(View.VISIBLE);
				holder.tvLength.setText(getString(R.string.chat_voice_length, ((VoiceMessageBody) body).getLength()));
				holder.ivVoice.setImageResource(isPlaying(message) ? android.R.drawable.ic_media_pause
						: android.R.drawable.ic_lock_silent_mode_off);
				holder.layBubble.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(message);
					}
				});
			} else if (body instanceof FileMessageBody) {
				// 文件（含图片）：图片显示缩略图，其它显示文件名和大小
				FileMessageBody file = (FileMessageBody) body;
				holder.llFile.setVisibility(View.VISIBLE);
				holder.tvFileName.setText(file.getFileName());
				Bitmap thumbnail = null;
				if (isImageFile(file.getFileName()) && file.getLocalUrl() != null
						&& new File(file.getLocalUrl()).isFile()) {
					thumbnail = getThumbnail(file.getLocalUrl());
				}
				if (thumbnail != null) {
					// 图片只显示缩略图
					holder.ivPicture.setVisibility(View.VISIBLE);
					holder.ivPicture.setImageBitmap(thumbnail);
					holder.tvFileName.setVisibility(View.GONE);
				} else if (body instanceof NormalFileMessageBody) {
					holder.tvFileSize.setVisibility(View.VISIBLE);
					holder.tvFileSize.setText(Formatter.formatFileSize(getActivity(),
							((NormalFileMessageBody) body).getFileSize()));
				}
				holder.layBubble.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openFile(message);
					}
				});
			} else if (mt == Constant.EXT_TYPE_FILE) {
				// 文档：文件名，点击打开
				holder.llFile.setVisibility(View.VISIBLE);
				holder.tvFileName.setText(message.getStringAttribute("fn", getText(message)));
				holder.tvFileSize.setVisibility(View.VISIBLE);
				holder.tvFileSize.setText(R.string.chat_doc_label);
				holder.tvView.setVisibility(View.VISIBLE);
				holder.tvView.setText(R.string.chat_view);
				holder.layBubble.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openDocument(message);
					}
				});
			} else if (mt == Constant.EXT_TYPE_TENDER) {
				// 任务：正文，点击查看任务
				holder.tvContent.setVisibility(View.VISIBLE);
				holder.tvContent.setText(getText(message));
				holder.llFile.setVisibility(View.VISIBLE);
				holder.tvFileName.setVisibility(View.GONE);
				holder.tvView.setVisibility(View.VISIBLE);
				holder.tvView.setText(R.string.chat_tender_view);
				holder.layBubble.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewTender(message);
					}
				});
			} else if (isService(mt)) {
				// 服务：名称和费用，收到的可以支付
				String text = getText(message);
				String name = getServiceName(message);
				if (!TextUtils.isEmpty(text) && !text.equals(name)) {
					holder.tvContent.setVisibility(View.VISIBLE);
					holder.tvContent.setText(text);
				}
				holder.llFile.setVisibility(View.VISIBLE);
				holder.tvFileName.setText(name);
				holder.tvFileSize.setVisibility(View.VISIBLE);
				holder.tvFileSize.setText(getString(R.string.chat_service_fee, formatFee(message.getStringAttribute("p", "0"))));
				if (!sent) {
					holder.tvView.setVisibility(View.VISIBLE);
					holder.tvView.setText(R.string.chat_service_pay);
					holder.layBubble.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							payService(message);
						}
					});
				}
			} else {
				holder.tvContent.setVisibility(View.VISIBLE);
				holder.tvContent.setText(getText(message));
			}
		}

		private String formatFee(String fee) {
			try {
				return CurrencyUtils.formatCurrency(getActivity(), Float.parseFloat(fee));
			} catch (NumberFormatException e) {
				return fee;
			}
		}
	}
}
