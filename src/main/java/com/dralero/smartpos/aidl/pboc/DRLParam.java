/*
 * Holds contactless payment flow limits and flags, and converts them between three forms: a fixed
 * 49-byte array, an Android Parcel, and the Java fields. The byte[] constructor and getCmd share
 * one field order with no length markers. writeToParcel and the private Parcel constructor share
 * the same order, but each array there is preceded by its length. Every constructor preallocates
 * the arrays at 16 or 6 bytes, and both decoders depend on those sizes. Arrays passed to setters
 * must therefore keep those lengths for the data to decode again.
 */
package com.dralero.smartpos.aidl.pboc;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.smartpos.util.HexUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 非接闪付流程配置参数类
 */
public class DRLParam implements Parcelable {
    /**
     * Always 16 bytes when encoded. appProgramIdLength is stored next to it, but nothing here
     * keeps the two consistent.
     */
    private byte[] appProgramId;
    private byte   appProgramIdLength;
    private byte  stausCheck;
    private byte  zeroAmountCheck;
    private byte  zeroAmountOption;
    private byte  contactlessTransLimitCheck;
    /**
     * Six bytes, like CVMRequiredLimit, readerContactlessFloorLimit and terminaFloorLimit. In both
     * encodings a one-byte check field comes right before each of the first three;
     * terminaFloorLimit has none.
     */
    private byte[] contactlessTransLimit;
    private byte  CVMRequireLimitCheck;
    private byte[] CVMRequiredLimit;
    private byte  contactlessFloorLimtiCheck;
    private byte[] readerContactlessFloorLimit;
    private byte[] terminaFloorLimit;
    /**
     * Encoded as the last 2 bytes using HexUtil.shortToBytesHigh and decoded with
     * HexUtil.bytes2shortHigh. Those two helpers must stay inverses for the value to survive a
     * round trip.
     */
    private short limit_active;




    /**
     * Leaves every scalar at zero and every array zero-filled at its encoded length, so getCmd on
     * a fresh object still yields 49 bytes.
     */
    public DRLParam(){
        this.appProgramId = new byte[16];
        this.contactlessTransLimit = new byte[6];
        this.CVMRequiredLimit = new byte[6];
        this.readerContactlessFloorLimit = new byte[6];
        this.terminaFloorLimit = new byte[6];
    }

    /**
     * Decodes exactly the layout getCmd emits: 16 + 5×1 + 6 + 1 + 6 + 1 + 6 + 6 + 2 = 49. The
     * offsets are fixed, so input of any other length is rejected as a whole.
     */
    public DRLParam(byte[] parm) {
        this.appProgramId = new byte[16];
        this.contactlessTransLimit = new byte[6];
        this.CVMRequiredLimit = new byte[6];
        this.readerContactlessFloorLimit = new byte[6];
        this.terminaFloorLimit = new byte[6];
        // Null or wrong-length input returns without an error and leaves the object as the no-arg
        // constructor would.
        if (parm == null || parm.length != 49) {
            return;
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(parm);
        stream.read(appProgramId, 0, appProgramId.length);
        // With 49 bytes checked above, read() never returns -1 here. It returns 0–255, and the
        // cast turns values above 127 into negative bytes, which getCmd writes back as the same
        // bits.
        appProgramIdLength = (byte) stream.read();
        stausCheck = (byte) stream.read();
        zeroAmountCheck = (byte) stream.read();
        zeroAmountOption = (byte) stream.read();
        contactlessTransLimitCheck = (byte) stream.read();
        stream.read(contactlessTransLimit, 0, contactlessTransLimit.length);
        CVMRequireLimitCheck = (byte) stream.read();
        stream.read(CVMRequiredLimit, 0, CVMRequiredLimit.length);
        contactlessFloorLimtiCheck = (byte) stream.read();
        stream.read(readerContactlessFloorLimit, 0, readerContactlessFloorLimit.length);
        stream.read(terminaFloorLimit, 0, terminaFloorLimit.length);
        // This local shadows the field of the same name, which is why the assignment below uses an
        // explicit this.
        byte[] limit_active = new byte[2];
        stream.read(limit_active, 0, 2);
        this.limit_active = HexUtil.bytes2shortHigh(limit_active);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the internal array, not a copy, so changes made through it alter what getCmd and
     * writeToParcel emit.
     */
    public byte[] getAppProgramId() {
        return appProgramId;
    }

    public void setAppProgramId(byte[] appProgramId) {
        this.appProgramId = appProgramId;
    }

    public byte getAppProgramIdLength() {
        return appProgramIdLength;
    }

    public void setAppProgramIdLength(byte appProgramIdLength) {
        this.appProgramIdLength = appProgramIdLength;
    }

    public byte getStausCheck() {
        return stausCheck;
    }

    public void setStausCheck(byte stausCheck) {
        this.stausCheck = stausCheck;
    }

    public byte getZeroAmountCheck() {
        return zeroAmountCheck;
    }

    public void setZeroAmountCheck(byte zeroAmountCheck) {
        this.zeroAmountCheck = zeroAmountCheck;
    }

    public byte getZeroAmountOption() {
        return zeroAmountOption;
    }

    public void setZeroAmountOption(byte zeroAmountOption) {
        this.zeroAmountOption = zeroAmountOption;
    }

    public byte getContactlessTransLimitCheck() {
        return contactlessTransLimitCheck;
    }

    public void setContactlessTransLimitCheck(byte contactlessTransLimitCheck) {
        this.contactlessTransLimitCheck = contactlessTransLimitCheck;
    }

    public byte[] getContactlessTransLimit() {
        return contactlessTransLimit;
    }

    public void setContactlessTransLimit(byte[] contactlessTransLimit) {
        this.contactlessTransLimit = contactlessTransLimit;
    }

    public byte getCVMRequireLimitCheck() {
        return CVMRequireLimitCheck;
    }

    public void setCVMRequireLimitCheck(byte cVMRequireLimitCheck) {
        CVMRequireLimitCheck = cVMRequireLimitCheck;
    }

    public byte[] getCVMRequiredLimit() {
        return CVMRequiredLimit;
    }

    public void setCVMRequiredLimit(byte[] cVMRequiredLimit) {
        CVMRequiredLimit = cVMRequiredLimit;
    }

    public byte getContactlessFloorLimtiCheck() {
        return contactlessFloorLimtiCheck;
    }

    public void setContactlessFloorLimtiCheck(byte contactlessFloorLimtiCheck) {
        this.contactlessFloorLimtiCheck = contactlessFloorLimtiCheck;
    }

    public byte[] getReaderContactlessFloorLimit() {
        return readerContactlessFloorLimit;
    }

    public void setReaderContactlessFloorLimit(byte[] readerContactlessFloorLimit) {
        this.readerContactlessFloorLimit = readerContactlessFloorLimit;
    }

    public byte[] getTerminaFloorLimit() {
        return terminaFloorLimit;
    }

    public void setTerminaFloorLimit(byte[] terminaFloorLimit) {
        this.terminaFloorLimit = terminaFloorLimit;
    }

    public short getLimit_active() {
        return limit_active;
    }

    public void setLimit_active(short limit_active) {
        this.limit_active = limit_active;
    }

    /**
     * Writes fields in exactly the order the byte[] constructor reads them, so new
     * DRLParam(p.getCmd()) rebuilds p as long as the HexUtil helpers are inverses. The result is
     * 49 bytes only while the arrays keep their 16- and 6-byte sizes. Any other total is discarded
     * whole by that constructor.
     */
    public byte[] getCmd() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(appProgramId, 0, appProgramId.length);
        // write(int) keeps only the low 8 bits, so a negative byte goes out as the same single
        // byte.
        stream.write(appProgramIdLength);
        stream.write(stausCheck);
        stream.write(zeroAmountCheck);
        stream.write(zeroAmountOption);
        stream.write(contactlessTransLimitCheck);
        stream.write(contactlessTransLimit, 0, contactlessTransLimit.length);
        stream.write(CVMRequireLimitCheck);
        stream.write(CVMRequiredLimit, 0, CVMRequiredLimit.length);
        stream.write(contactlessFloorLimtiCheck);
        stream.write(readerContactlessFloorLimit, 0, readerContactlessFloorLimit.length);
        stream.write(terminaFloorLimit, 0, terminaFloorLimit.length);
        // Only the first two bytes of the helper's result are written.
        stream.write(HexUtil.shortToBytesHigh(limit_active), 0, 2);
        byte[] tmp = stream.toByteArray();
        return tmp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.appProgramId);
        dest.writeByte(this.appProgramIdLength);
        dest.writeByte(this.stausCheck);
        dest.writeByte(this.zeroAmountCheck);
        dest.writeByte(this.zeroAmountOption);
        dest.writeByte(this.contactlessTransLimitCheck);
        dest.writeByteArray(this.contactlessTransLimit);
        dest.writeByte(this.CVMRequireLimitCheck);
        dest.writeByteArray(this.CVMRequiredLimit);
        dest.writeByte(this.contactlessFloorLimtiCheck);
        dest.writeByteArray(this.readerContactlessFloorLimit);
        dest.writeByteArray(this.terminaFloorLimit);
        // The short goes out as a length-prefixed array and is read back into a 2-byte buffer, so
        // the helper's result must be exactly 2 bytes long.
        dest.writeByteArray(HexUtil.shortToBytesHigh(limit_active));
    }

    /**
     * The arrays are preallocated because Parcel.readByteArray(byte[]) fills an existing array and
     * throws when the written length differs. A sender whose arrays were resized through setters
     * therefore makes unparceling fail.
     */
    private DRLParam(Parcel in) {
        this.appProgramId = new byte[16];
        this.contactlessTransLimit = new byte[6];
        this.CVMRequiredLimit = new byte[6];
        this.readerContactlessFloorLimit = new byte[6];
        this.terminaFloorLimit = new byte[6];
        in.readByteArray(this.appProgramId);
        this.appProgramIdLength = in.readByte();
        this.stausCheck = in.readByte();
        this.zeroAmountCheck = in.readByte();
        this.zeroAmountOption = in.readByte();
        this.contactlessTransLimitCheck = in.readByte();
        in.readByteArray(contactlessTransLimit);
        this.CVMRequireLimitCheck = in.readByte();
        in.readByteArray(CVMRequiredLimit);
        this.contactlessFloorLimtiCheck = in.readByte();
        in.readByteArray(readerContactlessFloorLimit);
        in.readByteArray(terminaFloorLimit);
        byte[] limit = new byte[2];
        in.readByteArray(limit);
        this.limit_active = HexUtil.bytes2shortHigh(limit);
    }


    /**
     * Required by the Parcelable contract: Android calls createFromParcel when unmarshalling and
     * newArray when building typed arrays.
     */
    public static final Creator<DRLParam> CREATOR = new Creator<DRLParam>() {
        @Override
        public DRLParam createFromParcel(Parcel source){
            DRLParam k = new DRLParam(source);
            return k;
        }

        @Override
        public DRLParam[] newArray(int size) {
            return new DRLParam[size];
        }
    };
}
