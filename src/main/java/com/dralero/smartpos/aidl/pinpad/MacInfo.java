/*
 * Carries the inputs of a MAC request as a Parcelable so they can cross process boundaries: key
 * index, method type, mode byte, data and random strings, and a free map. writeToParcel and the
 * Parcel constructor must use the same field order. The map is appended only when the service
 * version name allows it, and the reader takes it only when Utility.isMoreParam says more data
 * follows.
 */
package com.dralero.smartpos.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.smartpos.util.CompactUtil;
import com.dralero.smartpos.util.LogUtil;
import com.dralero.smartpos.util.Utility;

import java.util.HashMap;

public class MacInfo implements Parcelable {

	private byte wkIndex;
	private byte methodType;
	private byte encryMode;
	private String data = null;
	private String random = null;
	private HashMap<String, Object> map = new HashMap<String, Object>();

	public MacInfo(byte wkIndex, byte methodType, byte encryMode, String data, String random) {
		this.wkIndex = wkIndex;
		this.methodType = methodType;
		this.encryMode = encryMode;
		// If data is null or longer than 2*1024*1024 characters, it is refused with a log line and
		// no exception, so the field stays null.
		if (data != null && data.length() <= 2 * 1024 * 1024) {
			this.data = data;
		} else {
			LogUtil.print("illegal data");
		}
		this.random = random;
	}

	public MacInfo(Parcel in) {
		this.wkIndex = in.readByte();
		this.methodType = in.readByte();
		this.encryMode = in.readByte();
		this.data = in.readString();
		this.random = in.readString();
		if (Utility.isMoreParam(in)) {
			this.map = in.readHashMap(HashMap.class.getClassLoader());
		}
	}

	public static final Parcelable.Creator<MacInfo> CREATOR = new Parcelable.Creator<MacInfo>() {
		@Override
		public MacInfo createFromParcel(Parcel parcel) {
			return new MacInfo(parcel);
		}

		@Override
		public MacInfo[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(wkIndex);
		dest.writeByte(methodType);
		dest.writeByte(encryMode);
		dest.writeString(data);
		dest.writeString(random);
		// String.compareTo compares character by character, not as version numbers, so the map is
		// sent only when the version name sorts at or after "3.1.0".
		if(CompactUtil.instance(null).getVerionName().compareTo("3.1.0") >= 0){
			dest.writeMap(map);
		}
	}

	public byte getWkIndex() {
		return wkIndex;
	}

	public void setWkIndex(byte wkIndex) {
		this.wkIndex = wkIndex;
	}

	public byte getMethodType() {
		return methodType;
	}

	public void setMethodType(byte methodType) {
		this.methodType = methodType;
	}

	public byte getEncryptMode() {
		return encryMode;
	}

	public void setEncryptMode(byte encryMode) {
		this.encryMode = encryMode;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		// Same limit as the constructor, but a refused value here keeps whatever data was held
		// before.
		if (data != null && data.length() <= 2 * 1024 * 1024) {
			this.data = data;
		} else {
			LogUtil.print("illegal data");
		}
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public HashMap<String, Object> getMap() { return map; }

	public void setMap(HashMap<String, Object> map) { this.map = map; }
}
