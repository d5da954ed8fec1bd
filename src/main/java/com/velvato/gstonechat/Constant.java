/*
 * Shared string keys, request and result codes, chat and payment types, message extension types
 * and attachment MIME types, all held as compile-time constants with no behaviour.
 */
package com.velvato.gstonechat;

public final class Constant {
	/**
	 * 账号在别的设备登录
	 */
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String ACCOUNT_ADMIN = "admin";
	/**
	 * Request codes are unique across this block but not in order: 21 and 23–25 are declared
	 * further down and 22 is not taken, so check the whole list before adding a value.
	 */
	public static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	public static final int REQUEST_CODE_MAP = 4;
	public static final int REQUEST_CODE_TEXT = 5;
	public static final int REQUEST_CODE_VOICE = 6;
	public static final int REQUEST_CODE_PICTURE = 7;
	public static final int REQUEST_CODE_LOCATION = 8;
	public static final int REQUEST_CODE_NET_DISK = 9;
	public static final int REQUEST_CODE_FILE = 10;
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	public static final int REQUEST_CODE_PICK_VIDEO = 12;
	public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
	public static final int REQUEST_CODE_VIDEO = 14;
	public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
	public static final int REQUEST_CODE_SELECT_USER_CARD = 16;
	public static final int REQUEST_CODE_SEND_USER_CARD = 17;
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
	public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;
	/**
	 * 获取群组详情后返回
	 */
	public static final int REQUEST_CODE_GROUP_DETAIL = 21;
	public static final int REQUEST_CODE_SELECT_VIDEO = 23;
	public static final int REQUEST_CODE_SELECT_FILE = 24;
	/**
	 * Result codes reuse the small numbers 1–7 that request codes also use; the two sets are told
	 * apart only by where they are used, so never compare one with the other.
	 */
	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;
	public static final int RESULT_CODE_FORWARD = 3;
	public static final int RESULT_CODE_OPEN = 4;
	public static final int RESULT_CODE_DWONLOAD = 5;
	public static final int RESULT_CODE_TO_CLOUD = 6;
	/**
	 * 结束群聊
	 */
	public static final int RESULT_CODE_EXIT_GROUP = 7;
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * 复制内容到剪切板名称
	 */
	public static final String COPY_IMAGE = "GStoneIMG";
	public final static String GROUP_USERNAME = "item_groups";
	/**
	 * GStoneChatLib.setUserHearder matches a contact's username against this value and gives that
	 * contact an empty index header instead of a letter.
	 */
	public final static String NEW_FRIENDS_USERNAME = "item_new_friends";

	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	// 支付方式
	public static final int PAY_TYPE_GSTONE = 1;
	public static final int PAY_TYPE_DIRECT = 2;

	/**
	 * 扩展内容类型:
	 * 1:文件消息
	 * 2:咨询消息
	 * 3:竞价消息
	 * 4:竞价结算消息
	 * 5:预约来电消息
	 * 6:预约见面消息
	 * 7:合同消息
	 * 8:草稿消息
	 * 9:代表申请
	 * 12:语音消息
	 * 20:系统消息
	 * 99:其他
	 */
	public static final int EXT_TYPE_FILE = 0x01;
	public static final int EXT_TYPE_TENDER = 0x02;
	public static final int EXT_TYPE_BID = 0x03;
	public static final int EXT_TYPE_BID_REVIEW = 0x04;
	public static final int EXT_TYPE_RESERVE_PHONE = 0x05;
	public static final int EXT_TYPE_RESERVE_MEET = 0x06;
	public static final int EXT_TYPE_PACT = 0x07;
	public static final int EXT_TYPE_DRAW = 0x08;
	public static final int EXT_TYPE_REPRESENT= 0x09;
	public static final int EXT_TYPE_SYSTEM= 0x14;
	public static final int EXT_TYPE_VOICE = 12;
	public static final int EXT_TYPE_OTHER = 0x63;
	
	/**
	 * 附件文件类型
	 */
	public static final String MIME_PDF = "application/pdf";
	public static final String MIME_DOC = "application/msword";
	public static final String MIME_JPEG = "image/jpeg";
	public static final String MIME_PNG = "image/png";
}
