/*
 * Plain mutable bean with a no-argument constructor, a setter for every field, getters for most of
 * them, and toString for logging. Several int fields hold coded states (tradeType, relation, type,
 * itemType), and the same class serves as a phone-book entry, a friend or a notification depending
 * on which fields are filled.
 */
package com.velvato.usr.data;

import java.io.Serializable;

/**
 * 联系人信息：通讯录好友、手机通讯录联系人、好友通知（申请/同意）共用。
 * 好友通知存在本地数据库的 ContactInfos 表中（见 DBHelper、IDaoImpl、LocalDataManager）。
 * 经 Intent 的 "ContactInfo" 传递，所以可序列化。
 */
public class ContactInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the class version the same across builds, so a serialized
	 * ContactInfo stays readable as long as the field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * _id is the local database row key and is separate from id, the phone-contact id; keep the
	 * two apart when copying values between records.
	 */
	private int _id;// 数据库记录id
	private int id;// 手机通讯录联系人id
	private int tradeType;// 通知类型：9 申请，10 同意，1000 已添加，1001 已接受，1002 对方已同意，1003 已成为好友
	private int currentUsrUid;// 当前登录用户的uid
	private String msgId;// 通知消息id
	private long msgTime;// 通知消息时间
	private String usr_uri;// 联系人uri
	private int tag;// 列表中的处理状态
	private String name;// 名称
	private String sortLetters;// 拼音首字母
	private String message;// 通知内容
	private String headPath;// 头像路径
	private int certifiStatus;// 认证状态
	private int relation;// 关系：0 陌生人，1 好友
	private boolean inFriendList;// 是否已在好友列表
	private boolean registered;// 是否已注册
	private int type;// 用户类型：0 普通用户，1 律师，2 会计师
	private String phoneNumber;// 手机号
	private String sectionTitle;// 分组标题
	/**
	 * Any value other than 1 is treated as a contact, so the default 0 already marks an ordinary
	 * contact row.
	 */
	private int itemType;// 列表项类型：1 分组标题，其余为联系人
	private boolean checked;// 是否选中
	private int location;// 联系人来源
	private String sortKey;// 通讯录排序键

	/**
	 * Leaves every int at 0, both booleans false and every String null; for example, relation 0
	 * and type 0 read as stranger and ordinary user until they are set.
	 */
	public ContactInfo() {
		super();
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTradeType() {
		return tradeType;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public int getCurrentUsrUid() {
		return currentUsrUid;
	}

	public void setCurrentUsrUid(int currentUsrUid) {
		this.currentUsrUid = currentUsrUid;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public String getUsr_uri() {
		return usr_uri;
	}

	public void setUsr_uri(String usr_uri) {
		this.usr_uri = usr_uri;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public int getCertifiStatus() {
		return certifiStatus;
	}

	public void setCertifiStatus(int certifiStatus) {
		this.certifiStatus = certifiStatus;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public boolean isInFriendList() {
		return inFriendList;
	}

	public void setInFriendList(boolean inFriendList) {
		this.inFriendList = inFriendList;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Prints only some fields: id, sortLetters, relation, certifiStatus, sectionTitle, itemType,
	 * checked, location and sortKey are left out, so two contacts that differ only in those fields
	 * log the same text.
	 */
	@Override
	public String toString() {
		return "ContactInfo [_id=" + _id + ", tradeType=" + tradeType
				+ ", currentUsrUid=" + currentUsrUid + ", msgId=" + msgId
				+ ", msgTime=" + msgTime + ", usr_uri=" + usr_uri + ", tag="
				+ tag + ", name=" + name + ", message=" + message
				+ ", headPath=" + headPath + ", type=" + type
				+ ", phoneNumber=" + phoneNumber + ", inFriendList="
				+ inFriendList + ", registered=" + registered + "]";
	}
}
