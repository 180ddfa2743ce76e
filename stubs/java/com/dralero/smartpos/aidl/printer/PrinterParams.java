/* Stand-in for the Dralero SmartPOS printer AIDL (com.dralero.smartpos.aidl.printer.PrinterParams), not served by
   any registry (vendor AIDL): one printed item, a text line or an image. Public fields, because the Kotlin callers
   write p.bold / p.underLine as properties; imgHeigth is spelled as the app spells it. */
package com.dralero.smartpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PrinterParams implements Parcelable {
    public enum DATATYPE {
        TEXT, IMAGE
    }

    public enum ALIGN {
        LEFT, CENTER, RIGHT
    }

    public DATATYPE dataType = DATATYPE.TEXT;
    public String text;
    public int textSize = 24;
    public boolean bold;
    public boolean underLine;
    public ALIGN align = ALIGN.LEFT;
    public int lineHeight;
    public Bitmap bitmap;
    public int imgWidth;
    public int imgHeigth;

    public PrinterParams() {
    }

    protected PrinterParams(Parcel in) {
        int type = in.readInt();
        dataType = type >= 0 ? DATATYPE.values()[type] : null;
        text = in.readString();
        textSize = in.readInt();
        bold = in.readInt() != 0;
        underLine = in.readInt() != 0;
        int a = in.readInt();
        align = a >= 0 ? ALIGN.values()[a] : null;
        lineHeight = in.readInt();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        imgWidth = in.readInt();
        imgHeigth = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dataType != null ? dataType.ordinal() : -1);
        dest.writeString(text);
        dest.writeInt(textSize);
        dest.writeInt(bold ? 1 : 0);
        dest.writeInt(underLine ? 1 : 0);
        dest.writeInt(align != null ? align.ordinal() : -1);
        dest.writeInt(lineHeight);
        dest.writeParcelable(bitmap, flags);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeigth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrinterParams> CREATOR = new Creator<PrinterParams>() {
        @Override
        public PrinterParams createFromParcel(Parcel in) {
            return new PrinterParams(in);
        }

        @Override
        public PrinterParams[] newArray(int size) {
            return new PrinterParams[size];
        }
    };
}
