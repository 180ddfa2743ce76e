/*
 * Carries the parameters of a PIN entry request as a Parcelable, ending with optional display
 * flags whose count can differ between senders. writeToParcel chooses how many flags to write from
 * CompactUtil.chonsePinInfo. The Parcel constructor infers how many were written from the bytes
 * left, so both sides must keep the same field order up to cardNoDealType. getCardno turns the
 * stored card number into the 16-character block form selected by cardNoDealType.
 */
package com.dralero.smartpos.aidl.pinpad;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.dralero.smartpos.util.CompactUtil;
import com.dralero.smartpos.util.Utility;

import java.util.HashMap;

public class PinInfo implements Parcelable {
	private byte wkIndex;
	private byte pinInputMode;
	private String cardno;
	private String amount;
	private int minLenth;
	private int maxLenth;
	private String random;
	/**
	 * Selects the getCardno format. 1, the default, keeps the twelve digits before the last one; 0
	 * keeps characters 3 to 14; 2 returns the number as stored; any other value gives zeros.
	 */
	private int cardNoDealType = 1;
	private byte encryMode;
	private byte needCardCalc;
	private byte inputTimes;
	private boolean isCanclable;
	private boolean isBeep;
	private byte cancleType;
	private byte wMode;

	private boolean isShowInputBox;
	private boolean isRandomKeybord;
	private boolean isV8Mask;

	private HashMap<String, Object> map = new HashMap<String, Object>();

	public boolean isShowInputBox() {
		return isShowInputBox;
	}

	public void setShowInputBox(boolean isShowInputBox) {
		this.isShowInputBox = isShowInputBox;
	}

	public boolean isRandomKeybord() {
		return isRandomKeybord;
	}

	public void setRandomKeybord(boolean isRandomKeybord) {
		this.isRandomKeybord = isRandomKeybord;
	}

	public byte getCancleType() {
		return cancleType;
	}

	public void setCancleType(byte cancleType) {
		this.cancleType = cancleType;
	}

	public PinInfo(byte wkIndex, byte pinInputMode, String cardno, String amount, int minLenth, int maxLenth,
			String random, byte encryMode, byte needCardCalc, byte inputTimes) {
		this.wkIndex = wkIndex;
		this.pinInputMode = pinInputMode;
		this.cardno = cardno;
		this.amount = amount;
		this.minLenth = minLenth;
		this.maxLenth = maxLenth;
		this.random = random;
		this.random = random;
		this.encryMode = encryMode;
		this.needCardCalc = needCardCalc;
		this.inputTimes = inputTimes;
	}

	public PinInfo(Parcel in) {
		wkIndex = in.readByte();
		pinInputMode = in.readByte();
		cardno = in.readString();
		amount = in.readString();
		minLenth = in.readInt();
		maxLenth = in.readInt();
		random = in.readString();
		encryMode = in.readByte();
		needCardCalc = in.readByte();
		inputTimes = in.readByte();

		// The flags are written with writeValue, so they must be read back with readValue; the
		// cast unboxes the result and would throw if the value were null.
		isCanclable = (boolean) in.readValue(Boolean.class.getClassLoader());
		isBeep = (boolean) in.readValue(Boolean.class.getClassLoader());
		cancleType = in.readByte();
		wMode = in.readByte();

		cardNoDealType = in.readInt();
		// the number of trailing flags depends on the sender's version; infer it from the bytes left
		int obbj = in.dataPosition();
		int lenbs = in.dataSize() - obbj;
		boolean isupportV8 = false;
		if (Build.VERSION.SDK_INT >= 21) {
			String[] abis = Build.SUPPORTED_ABIS;
			for (String abi : abis) {
				if (abi.equals("")) {
					isupportV8 = true;
					break;
				}

			}
		}
		// Each Boolean written with writeValue takes 8 bytes (a type tag plus the value), so
		// cvbs+16 leaves room for exactly two flags. With cvbs 16, 16 bytes left gives the
		// defaults, 30 reads two flags and 40 reads all three.
		int cvbs = isupportV8 ? 24 : 16;
		Log.d("", "dataA:" + lenbs);
		if (lenbs <= cvbs) {
			// No flags were sent, so the defaults apply: input box shown, no random keyboard, V8
			// mask on.
			this.isShowInputBox = true;
			this.isRandomKeybord = false;
			this.isV8Mask = true;
		} else if (lenbs <= cvbs + 16) {
			this.isShowInputBox = (boolean) in.readValue(Boolean.class.getClassLoader());
			this.isRandomKeybord = (boolean) in.readValue(Boolean.class.getClassLoader());
			this.isV8Mask = true;
		} else {
			this.isShowInputBox = (boolean) in.readValue(Boolean.class.getClassLoader());
			this.isRandomKeybord = (boolean) in.readValue(Boolean.class.getClassLoader());
			this.isV8Mask = (boolean) in.readValue(Boolean.class.getClassLoader());
		}
		// The map sits after the flags, so reading the wrong number of flags would misplace it.
		if (Utility.isMoreParam(in)) {
			this.map = in.readHashMap(HashMap.class.getClassLoader());
		}

	}

	public static final Parcelable.Creator<PinInfo> CREATOR = new Parcelable.Creator<PinInfo>() {
		@Override
		public PinInfo createFromParcel(Parcel parcel) {
			return new PinInfo(parcel);
		}

		@Override
		public PinInfo[] newArray(int size) {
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
		dest.writeByte(pinInputMode);
		dest.writeString(cardno);
		dest.writeString(amount);
		dest.writeInt(minLenth);
		dest.writeInt(maxLenth);
		dest.writeString(random);
		dest.writeByte(encryMode);
		dest.writeByte(needCardCalc);
		dest.writeByte(inputTimes);
		dest.writeValue(isCanclable);
		dest.writeValue(isBeep);
		dest.writeByte(cancleType);
		dest.writeByte(wMode);
		dest.writeInt(cardNoDealType);
		// 2 is also the layout used when chonsePinInfo throws. Case 2 writes three flags, 1 writes
		// two and any other value writes none, matching the three size ranges the Parcel
		// constructor checks.
		int version = 2;
		try {
			version = CompactUtil.instance(null).chonsePinInfo();
		} catch (Exception e) {
			// keep the default layout
		}
		Log.d("", version + "");
		switch (version) {
		case 2:

			dest.writeValue(isShowInputBox);
			dest.writeValue(isRandomKeybord);
			dest.writeValue(isV8Mask);

			break;
		case 1:

			dest.writeValue(isShowInputBox);
			dest.writeValue(isRandomKeybord);
			break;
		default:

			break;
		}

		// The version names are compared as strings, character by character, and the map always
		// goes last, after the flags.
		if (CompactUtil.instance(null).getVerionName().compareTo("3.1.0") >= 0) {
			dest.writeMap(map);
		}
	}

	public byte getWkIndex() {
		return wkIndex;
	}

	public void setWkIndex(byte wkIndex) {
		this.wkIndex = wkIndex;
	}

	public byte getPinInputMode() {
		return pinInputMode;
	}

	public void setPinInputMode(byte pinInputMode) {
		this.pinInputMode = pinInputMode;
	}

	/**
	 * A null or empty cardno gives sixteen zeros. For types 1 and 0 the normalised number is
	 * written back to cardno, so later calls and writeToParcel see it instead of the original.
	 */
	public String getCardno() {
		if (TextUtils.isEmpty(cardno)) {
			return "0000000000000000";
		}
		if (1 == cardNoDealType) {
			// Type 1 left-pads to 13 digits so the substring has room, then drops the last digit
			// and keeps the twelve before it. For example, 6222021234567890123 (19 digits) gives
			// 0000123456789012.
			if (cardno.replaceAll(" ", "").trim().length() < 13) {
				String tmp = "0000000000000";
				tmp = tmp.substring(0, 13 - cardno.replaceAll(" ", "").length());
				cardno = tmp + cardno;
			}
			cardno = cardno.replaceAll(" ", "");
			int length = cardno.length();
			return "0000" + cardno.substring(length - 12 - 1, length - 1);
		} else if (0 == cardNoDealType) {
			// Type 0 strips spaces, right-pads with '0' to 16 and keeps characters 3 to 14. For
			// example, 6222021234567890 gives 0000202123456789.
			cardno = cardno.replaceAll(" ", "");
			while (cardno.length() < 16) {
				cardno = cardno + "0";
			}
			return "0000" + cardno.substring(3, 15);
		} else if (2 == cardNoDealType) {
			return cardno;
		} else {
			return "0000000000000000";
		}
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getMinLenth() {
		return minLenth;
	}

	public void setMinLenth(int minLenth) {
		this.minLenth = minLenth;
	}

	public int getMaxLenth() {
		return maxLenth;
	}

	public void setMaxLenth(int maxLenth) {
		this.maxLenth = maxLenth;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public int getCardNoDealType() {
		return cardNoDealType;
	}

	public byte getEncryMode() {
		return encryMode;
	}

	public void setEncryMode(byte encryMode) {
		this.encryMode = encryMode;
	}

	public byte getNeedCardCalc() {
		return needCardCalc;
	}

	public void setNeedCardCalc(byte needCardCalc) {
		this.needCardCalc = needCardCalc;
	}

	public byte getInputTimes() {
		return inputTimes;
	}

	public void setInputTimes(byte inputTimes) {
		this.inputTimes = inputTimes;
	}

	public void setCardNoDealType(int cardNoDealType) {
		this.cardNoDealType = cardNoDealType;
	}

	public boolean isCanclable() {
		return isCanclable;
	}

	public void setCanclable(boolean isCanclable) {
		this.isCanclable = isCanclable;
	}

	public boolean isBeep() {
		return isBeep;
	}

	public void isBeep(boolean isBeep) {
		this.isBeep = isBeep;
	}

	public byte getwMode() {
		return wMode;
	}

	public void setwMode(byte wMode) {
		this.wMode = wMode;
	}

	public boolean isV8Mask() {
		return isV8Mask;
	}

	public void setV8Mask(boolean isV8Mask) {
		this.isV8Mask = isV8Mask;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}

	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}
}
