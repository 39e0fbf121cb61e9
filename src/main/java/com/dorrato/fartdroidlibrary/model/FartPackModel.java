/*
 * Carries one fart pack's id, name, url and two flags, filled either by Gson from the annotated
 * JSON keys or by the constructors. It can also travel in a Parcel, so writeToParcel and the
 * Parcel constructor must keep one field order: id, name, url, isActive, isDownloaded.
 */
package com.dorrato.fartdroidlibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FartPackModel implements Serializable, Parcelable {

	@SerializedName("id")
	public int id;

	@SerializedName("name")
	public String name;

	@SerializedName("url")
	public String url;
	
	@SerializedName("isActive")
	public Boolean isActive;
	
	@SerializedName("downloaded")
	public Boolean isDownloaded;
	

	public FartPackModel(int id,String name, String url, Boolean isActive, Boolean isDownloaded) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.isActive = isActive;
		this.isDownloaded = isDownloaded;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(url);
		// The Boolean flags are written as text, so a null flag becomes "null" and Boolean.valueOf
		// reads it back as false; only "true", in any case, reads back as true.
		dest.writeString(String.valueOf(isActive));
		dest.writeString(String.valueOf(isDownloaded));
		
	}

	public static final Parcelable.Creator<FartPackModel> CREATOR = new Parcelable.Creator<FartPackModel>() {

		@Override
		public FartPackModel createFromParcel(Parcel in) {
			return new FartPackModel(in);
		}

		@Override
		public FartPackModel[] newArray(int size) {
			return new FartPackModel[size];
		}
	};
	
	public FartPackModel(Parcel in) {
		id = in.readInt();
		name = in.readString();
		url = in.readString();
		isActive = Boolean.valueOf(in.readString());
		isDownloaded = Boolean.valueOf(in.readString());
	}

}
