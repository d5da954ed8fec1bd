/*
 * Describes one legal service package, both as an offer for sale and as a purchased service with
 * dates and status, and travels between screens as a Parcelable. The private Parcel constructor
 * mirrors writeToParcel field by field. children are parceled through ServicePackageDetails' own
 * CREATOR, and the boolean checked is written as an int. Field initializers run before the
 * constructor body, so parceled values overwrite the defaults.
 */
package com.velvato.common.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 法律服务套餐：名称、类型、价格、说明、图标、可选期限，以及已购服务的起止日期和状态。
 * 经 Intent 的 "servicePackage"、"includeService" 传递，所以是 Parcelable。
 */
public class ServicePackage implements Parcelable {

	private String serviceName;// 套餐名称
	private int type;// 套餐（服务）类型
	private float price;// 价格（原价）
	private float discountPrice;// 折后价
	private String priceForShow;// 显示用的价格文字
	private String description;// 说明
	private String iconUrl;// 图标地址
	/**
	 * Starts as an empty list because readTypedList fills an existing list rather than creating
	 * one.
	 */
	private ArrayList<ServicePackageDetails> children = new ArrayList<ServicePackageDetails>();// 可选期限
	/**
	 * 优惠码页面中是否选中。默认选中：页面打开时显示的总价是全部服务的折后价之和。
	 */
	private boolean checked = true;
	private long startDate;// 服务开始时间（毫秒）
	private long dueDate;// 服务到期时间（毫秒）
	private int status;// 服务状态：0 服务中，其余为已过期

	public ServicePackage() {
		super();
	}

	/**
	 * Reads mirror writeToParcel in order; any change to one must be made to the other.
	 */
	private ServicePackage(Parcel in) {
		serviceName = in.readString();
		type = in.readInt();
		price = in.readFloat();
		discountPrice = in.readFloat();
		priceForShow = in.readString();
		description = in.readString();
		iconUrl = in.readString();
		// Fills the list created at the field declaration, using the element type's CREATOR.
		in.readTypedList(children, ServicePackageDetails.CREATOR);
		// Any nonzero int reads as true, matching the 1 or 0 that is written.
		checked = in.readInt() != 0;
		startDate = in.readLong();
		dueDate = in.readLong();
		status = in.readInt();
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(float discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getPriceForShow() {
		return priceForShow;
	}

	public void setPriceForShow(String priceForShow) {
		this.priceForShow = priceForShow;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 图标地址为空时返回 null。
	 */
	public Uri getIconUri() {
		// TextUtils.isEmpty covers both null and "", so either case returns null instead of a Uri.
		if (TextUtils.isEmpty(iconUrl)) {
			return null;
		}
		return Uri.parse(iconUrl);
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public ArrayList<ServicePackageDetails> getChildren() {
		return children;
	}

	/**
	 * Stores the given list itself, not a copy; null replaces the default empty list.
	 */
	public void setChildren(ArrayList<ServicePackageDetails> children) {
		this.children = children;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getDueDate() {
		return dueDate;
	}

	public void setDueDate(long dueDate) {
		this.dueDate = dueDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serviceName);
		dest.writeInt(type);
		dest.writeFloat(price);
		dest.writeFloat(discountPrice);
		dest.writeString(priceForShow);
		dest.writeString(description);
		dest.writeString(iconUrl);
		// Elements are written through their own writeToParcel, so the element class must parcel
		// symmetrically as well.
		dest.writeTypedList(children);
		// A Parcel has no boolean primitive, so checked is written as 1 or 0.
		dest.writeInt(checked ? 1 : 0);
		dest.writeLong(startDate);
		dest.writeLong(dueDate);
		dest.writeInt(status);
	}

	public static final Parcelable.Creator<ServicePackage> CREATOR = new Parcelable.Creator<ServicePackage>() {

		@Override
		public ServicePackage createFromParcel(Parcel source) {
			return new ServicePackage(source);
		}

		@Override
		public ServicePackage[] newArray(int size) {
			return new ServicePackage[size];
		}
	};
}
