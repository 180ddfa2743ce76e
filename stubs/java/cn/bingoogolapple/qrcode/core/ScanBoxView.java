/* Stand-in for BGAQRCode (cn.bingoogolapple.qrcode.core.ScanBoxView), not served by any registry:
   the scan frame's caption, here a TextView; getTipText/setTipText are the caller's scanBoxView.tipText. */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Only a centred caption here; the library's ScanBoxView is a custom View that also draws the scan
 * frame.
 */
public class ScanBoxView extends TextView {
    private static final String QR_TIP = "将二维码放入框内，即可自动扫描";
    private static final String BARCODE_TIP = "将条码放入框内，即可自动扫描";

    private boolean barcodeStyle;

    public ScanBoxView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText(QR_TIP);
    }

    public String getTipText() {
        CharSequence t = getText();
        return t != null ? t.toString() : "";
    }

    public void setTipText(String tipText) {
        setText(tipText != null ? tipText : "");
    }

    void setBarcodeStyle(boolean barcodeStyle) {
        boolean defaultTip = getTipText().equals(this.barcodeStyle ? BARCODE_TIP : QR_TIP);
        this.barcodeStyle = barcodeStyle;
        if (defaultTip) {
            setText(barcodeStyle ? BARCODE_TIP : QR_TIP);
        }
    }
}
