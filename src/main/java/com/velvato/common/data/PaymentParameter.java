/*
 * Carries one order's payment inputs between screens as a Parcelable. writeToParcel and the
 * private Parcel constructor handle the same thirteen fields in the same order, and CREATOR hands
 * Android's unparceling to that constructor. The included-service types are stored as int[] for
 * parceling and handed out as a fresh List<Integer>. Nothing here checks the values; amounts and
 * balance are plain floats as set.
 */
package com.velvato.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一次支付（下单）的参数：交易类型、金额、服务信息、支付方式和余额等。
 * 只是参数本身；是否能买、余额够不够、是否已支付由服务器和支付流程判断。
 * 经 Intent 的 "paymentParameter" 传递，所以是 Parcelable。
 */
public class PaymentParameter implements Parcelable {

	private int tradeType;// 交易类型，如 26 购买律师套餐
	private int destinationType;// 目的交易款的类型
	private float fee;// 应付金额（折后价）
	private int duration;// 购买的服务时长（月）
	private String serviceName;// 服务名称
	private String description;// 描述
	private int serviceType;// 服务类型
	private String discountCode;// 优惠码 / 邀请码
	private int[] incudeServiceArr;// 包含的服务类型
	private int payMod;// 支付方式
	private float balance;// 当前余额
	private String msgID;// 聊天中发起支付的消息id
	private String chatGroupId;// 发起支付的聊天群id

	public PaymentParameter() {
		super();
	}

	/**
	 * Reads must follow writeToParcel's order exactly. A field added, removed or moved in one
	 * place but not the other shifts every later read and yields wrong values.
	 */
	private PaymentParameter(Parcel in) {
		tradeType = in.readInt();
		destinationType = in.readInt();
		fee = in.readFloat();
		duration = in.readInt();
		serviceName = in.readString();
		description = in.readString();
		serviceType = in.readInt();
		discountCode = in.readString();
		// createIntArray returns null when writeIntArray was given a null array, so an unset array
		// stays null after parceling.
		incudeServiceArr = in.createIntArray();
		payMod = in.readInt();
		balance = in.readFloat();
		msgID = in.readString();
		chatGroupId = in.readString();
	}

	public int getTradeType() {
		return tradeType;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public int getDestinationType() {
		return destinationType;
	}

	public void setDestinationType(int destinationType) {
		this.destinationType = destinationType;
	}

	public float getFee() {
		return fee;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public String getDiscountCode() {
		return discountCode;
	}

	public void setDiscountCode(String discountCode) {
		this.discountCode = discountCode;
	}

	/**
	 * 包含的服务类型；没有设置时为空列表。
	 */
	public List<Integer> getIncudeServiceArr() {
		// Builds a new list on every call, so changes to it never reach the stored array. A null
		// array gives an empty list, and {3, 5} gives [3, 5].
		List<Integer> list = new ArrayList<Integer>();
		if (incudeServiceArr != null) {
			for (int i = 0; i < incudeServiceArr.length; i++) {
				list.add(incudeServiceArr[i]);
			}
		}
		return list;
	}

	/**
	 * The array is stored as given, not copied, so later changes by the caller show up here and in
	 * the parcel.
	 */
	public void setIncudeServiceArr(int[] incudeServiceArr) {
		this.incudeServiceArr = incudeServiceArr;
	}

	public int getPayMod() {
		return payMod;
	}

	public void setPayMod(int payMod) {
		this.payMod = payMod;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(String chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the format that the private constructor reads back.
		dest.writeInt(tradeType);
		dest.writeInt(destinationType);
		dest.writeFloat(fee);
		dest.writeInt(duration);
		dest.writeString(serviceName);
		dest.writeString(description);
		dest.writeInt(serviceType);
		dest.writeString(discountCode);
		dest.writeIntArray(incudeServiceArr);
		dest.writeInt(payMod);
		dest.writeFloat(balance);
		dest.writeString(msgID);
		dest.writeString(chatGroupId);
	}

	/**
	 * Android looks up this public static field named CREATOR to rebuild the object from a Parcel.
	 */
	public static final Parcelable.Creator<PaymentParameter> CREATOR = new Parcelable.Creator<PaymentParameter>() {

		@Override
		public PaymentParameter createFromParcel(Parcel source) {
			return new PaymentParameter(source);
		}

		@Override
		public PaymentParameter[] newArray(int size) {
			return new PaymentParameter[size];
		}
	};

	@Override
	public String toString() {
		// Arrays.toString prints the array's contents, or null when it is unset.
		return "PaymentParameter [tradeType=" + tradeType
				+ ", destinationType=" + destinationType + ", fee=" + fee
				+ ", duration=" + duration + ", serviceName=" + serviceName
				+ ", description=" + description + ", serviceType="
				+ serviceType + ", discountCode=" + discountCode
				+ ", incudeServiceArr=" + Arrays.toString(incudeServiceArr)
				+ ", payMod=" + payMod + ", balance=" + balance + ", msgID="
				+ msgID + ", chatGroupId=" + chatGroupId + "]";
	}
}
