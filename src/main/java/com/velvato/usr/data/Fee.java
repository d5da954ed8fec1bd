/*
 * Carries a service name and price through a Bundle. writeToParcel writes the name and then the
 * price, and the private Parcel constructor, reached only through CREATOR, reads them back in the
 * same order.
 */
package com.velvato.usr.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专家的一项服务收费：服务名称和价格。以 "feeList" 放进 Bundle 传给各服务页，所以是 Parcelable。
 */
public class Fee implements Parcelable {

	private String fee_name;// 服务名称
	private float price;// 价格，-1 表示删除该项

	public Fee() {
		super();
	}

	/**
	 * Reads must follow writeToParcel's order exactly; reading in a different order would misread
	 * this Fee and every value after it in the parcel.
	 */
	private Fee(Parcel in) {
		fee_name = in.readString();
		price = in.readFloat();
	}

	public String getFee_name() {
		return fee_name;
	}

	public void setFee_name(String fee_name) {
		this.fee_name = fee_name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fee_name);
		dest.writeFloat(price);
	}

	public static final Parcelable.Creator<Fee> CREATOR = new Parcelable.Creator<Fee>() {

		@Override
		public Fee createFromParcel(Parcel source) {
			return new Fee(source);
		}

		@Override
		public Fee[] newArray(int size) {
			return new Fee[size];
		}
	};
}
