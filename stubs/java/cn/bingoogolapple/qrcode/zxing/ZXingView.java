/* Stand-in for BGAQRCode's ZXing flavour (cn.bingoogolapple.qrcode.zxing.ZXingView), not served by any registry:
   the view class the activity_scan_code layout names; all behaviour is in the QRCodeView stand-in. */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
