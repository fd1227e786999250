/*
 * Parcelable holder for one news item with content, pin, ID and banner strings, all null until
 * set. The Parcel constructor, reached through CREATOR, reads the four strings in the same order
 * writeToParcel writes them, so adding or reordering a field means changing both places.
 */
package com.dalvevio.solvalix.test.service.items;

import android.os.Parcel;
import android.os.Parcelable;

public class LatestNewsData implements Parcelable {
	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel;
	 * newArray supplies typed arrays of the requested size.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			return new LatestNewsData(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new LatestNewsData[size];
		}
	};
	private String content;

	private String pin;

	private String newsID;

	private String banner;

	public LatestNewsData() {
	}

	public LatestNewsData(Parcel source) {
		this.content = source.readString();
		this.pin = source.readString();
		this.newsID = source.readString();
		this.banner = source.readString();
	}

	public String getBanner() {
		return this.banner;
	}

	public String getContent() {
		return this.content;
	}

	public String getNewsId() {
		return this.newsID;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNewsId(String newsId) {
		this.newsID = newsId;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	@Override
	public String toString() {
		return "ClassPojo [content = " + this.content + ", pin = " + this.pin + ", newsID = " + this.newsID
				+ ", banner = " + this.banner + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.content);
		dest.writeString(this.pin);
		dest.writeString(this.newsID);
		dest.writeString(this.banner);
	}
}
