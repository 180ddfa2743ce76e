/*
 * Carries per-transaction EMV options across an Android Parcel: single-byte codes, booleans, a
 * 3-byte reserved array and a free-form map. Booleans travel as one byte each, 1 for true. The
 * private Parcel constructor reads the fixed fields, then reads the offline flag only when enough
 * bytes remain and the map only when Utility.isMoreParam allows it. writeToParcel asks CompactUtil
 * whether to add a second offline-flag byte and whether its version name permits writing the map.
 */
package com.dralero.smartpos.aidl.pboc;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.smartpos.util.CompactUtil;
import com.dralero.smartpos.util.Utility;

import java.util.HashMap;

public class EmvTransData implements Parcelable {

    private byte transtype;
    private byte requestAmtPosition;
    private boolean isEcashEnable;
    private boolean isSmEnable;
    private boolean isForceOnline;
    private byte EMVFlow;
    private byte slotType;
    private byte[] Resv;
    private boolean isTransTypeSimpleFlow=false;
    private boolean isConfirmCardNo;
    private boolean isOnlyOffline;

    /**
     * Starts as an empty map. setMap or an incoming parcel can replace it, including with null.
     */
    private HashMap<String, Object> map;


    public EmvTransData() {
        this.Resv = new byte[3];
        map = new HashMap<String, Object>();
    }

    public byte getTranstype() {
        return transtype;
    }

    public void setTranstype(byte transtype) {
        this.transtype = transtype;
    }

    public byte getRequestAmtPosition() {
        return requestAmtPosition;
    }

    public void setRequestAmtPosition(byte requestAmtPosition) {
        this.requestAmtPosition = requestAmtPosition;
    }

    public boolean getIsEcashEnable() {
        return isEcashEnable;
    }

    public void setIsEcashEnable(boolean isEcashEnable) {
        this.isEcashEnable = isEcashEnable;
    }

    public boolean getIsSmEnable() {
        return isSmEnable;
    }

    public void setIsSmEnable(boolean isSmEnable) {
        this.isSmEnable = isSmEnable;
    }

    public boolean getIsForceOnline() {
        return isForceOnline;
    }

    public void setIsForceOnline(boolean isForceOnline) {
        this.isForceOnline = isForceOnline;
    }

    public byte getEMVFlow() {
        return EMVFlow;
    }

    public void setEMVFlow(byte eMVFlow) {
        EMVFlow = eMVFlow;
    }

    public byte getSlotType() {
        return slotType;
    }

    public void setSlotType(byte slotType) {
        this.slotType = slotType;
    }

    public byte[] getResv() {
        return Resv;
    }

    public void setResv(byte[] resv) {
        Resv = resv;
    }

    public boolean isTransTypeSimpleFlow() {
        return isTransTypeSimpleFlow;
    }

    public void setTransTypeSimpleFlow(boolean isTransTypeSimpleFlow) {
        this.isTransTypeSimpleFlow = isTransTypeSimpleFlow;
    }

    public void setConfirmCardNo(boolean confirmCardNo) {
        isConfirmCardNo = confirmCardNo;
    }

    public boolean isConfirmCardNo() {
        return isConfirmCardNo;
    }

    public boolean isOnlyOffline() {
        return isOnlyOffline;
    }

    public void setOnlyOffline(boolean onlyOffline) {
        isOnlyOffline = onlyOffline;
    }

    /**
     * Field order mirrors writeToParcel up to isConfirmCardNo. Each flag is true only when its
     * byte is exactly 1; any other value reads as false.
     */
    private EmvTransData(Parcel in) {
        this.Resv = new byte[3];
        map = new HashMap<String, Object>();
        this.transtype = in.readByte();
        this.requestAmtPosition = in.readByte();
        this.isEcashEnable = (1 == in.readByte());
        this.isSmEnable = (1 == in.readByte());
        this.isForceOnline = (1 == in.readByte());
        this.EMVFlow = in.readByte();
        this.slotType = in.readByte();

        if (Resv==null){
            Resv = new byte[3];
        }
        // The sender's Resv must also be 3 bytes, because readByteArray throws when the lengths
        // differ.
        in.readByteArray(Resv);
        this.isTransTypeSimpleFlow=(1==in.readByte());
        this.isConfirmCardNo=((1==in.readByte()));

        // True only on API 21 or later when the device lists arm64-v8a; it selects the margin in
        // the check below.
        boolean is64=false;
        if ( android.os.Build.VERSION.SDK_INT >=21){
            for (String i:Build.SUPPORTED_ABIS){
                if (i.equals("arm64-v8a")){
                    is64=true;
                    break;
                }
            }
        }

        // dataSize minus dataPosition counts every byte left in the whole parcel, including
        // anything written after this object. Example: with 20 bytes left, a 32-bit device
        // computes 20 − 16 = 4 and reads the flag. An arm64 device computes 20 − 24 = −4 and
        // leaves isOnlyOffline false.
        if (in.dataSize()-in.dataPosition()-(is64?24:16)>0){//剩余数据足够时才读取离线标志
            this.isOnlyOffline=(1==in.readByte());
        }

        // When Utility.isMoreParam returns false, map keeps the empty HashMap created above.
        if (Utility.isMoreParam(in)) {
            this.map = in.readHashMap(HashMap.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.transtype);
        dest.writeByte(this.requestAmtPosition);
        dest.writeByte((byte) (this.isEcashEnable ? 1 : 0));
        dest.writeByte((byte) (this.isSmEnable ? 1 : 0));
        dest.writeByte((byte) (this.isForceOnline ? 1 : 0));
        dest.writeByte(this.EMVFlow);
        dest.writeByte(this.slotType);
        dest.writeByteArray(this.Resv);
        dest.writeByte((byte) (this.isTransTypeSimpleFlow ? 1 : 0));
        dest.writeByte((byte) (this.isConfirmCardNo ? 1 : 0));
        dest.writeByte((byte) (this.isOnlyOffline ? 1 : 0));
        int type=2;

        try {
            type= CompactUtil.instance(null).choseTransData();
        }catch (Exception e){};//注意版本兼容
        if (type==1){
            dest.writeByte((byte) (this.isOnlyOffline ? 1 : 0));
        }
        //仅3.1.0及以上版本写入map
        if ((CompactUtil.instance(null).getVerionName()).compareTo("3.1.0")>=0){
            // The version check is a plain String.compareTo, comparing character by character. For
            // example, "3.2.0" and "3.10.0" pass, while "3.0.9" does not.
            dest.writeMap(map);
        }

    }

    /**
     * Android unmarshals through createFromParcel, which hands off to the private Parcel
     * constructor.
     */
    public static final Creator<EmvTransData> CREATOR = new Creator<EmvTransData>() {
        @Override
        public EmvTransData createFromParcel(Parcel source) {
            EmvTransData emvTransData = new EmvTransData(source);
            return emvTransData;
        }

        @Override
        public EmvTransData[] newArray(int size) {
            return new EmvTransData[size];
        }
    };



    /**
     * Stores the caller's map itself. Its values must be types Parcel.writeMap can marshal, or
     * writeToParcel throws.
     */
    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

}
