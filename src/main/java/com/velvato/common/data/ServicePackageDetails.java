/*
 * Carries one term option of a service package between components: its length in months, its
 * price, and the owning package's name and type. writeToParcel flattens it into a Parcel, and
 * CREATOR rebuilds it through the private Parcel constructor. Both sides must keep the same field
 * order.
 */
package com.velvato.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务套餐的一个可选期限：期限（月）和价格，并带着所属套餐的名称和类型。
 * 随 ServicePackage 经 Intent 传递，所以是 Parcelable。
 */
public class ServicePackageDetails implements Parcelable {

	private int limit;// 期限（月）
	private float price;// 价格
	private String servicePackageName;// 所属套餐名称
	private int serviceType;// 所属套餐类型

	public ServicePackageDetails() {
		super();
	}

	/**
	 * Reads back int, float, String, int in the order writeToParcel wrote them. Adding or moving a
	 * field on one side only would shift every value read after it.
	 */
	private ServicePackageDetails(Parcel in) {
		limit = in.readInt();
		price = in.readFloat();
		servicePackageName = in.readString();
		serviceType = in.readInt();
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getServicePackageName() {
		return servicePackageName;
	}

	public void setServicePackageName(String servicePackageName) {
		this.servicePackageName = servicePackageName;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(limit);
		dest.writeFloat(price);
		dest.writeString(servicePackageName);
		dest.writeInt(serviceType);
	}

	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel, for single objects and
	 * for arrays of them.
	 */
	public static final Parcelable.Creator<ServicePackageDetails> CREATOR = new Parcelable.Creator<ServicePackageDetails>() {

		@Override
		public ServicePackageDetails createFromParcel(Parcel source) {
			return new ServicePackageDetails(source);
		}

		@Override
		public ServicePackageDetails[] newArray(int size) {
			return new ServicePackageDetails[size];
		}
	};
}
