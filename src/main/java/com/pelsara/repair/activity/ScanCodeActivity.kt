/*
 * Scans barcodes and QR codes with the camera and returns the decoded text to the caller as the
 * "result" extra with RESULT_OK. onCreate sets up the scan view and makes this activity its
 * delegate. onStart then asks for camera permission each time the activity becomes visible, and
 * the camera and recognition start only after the grant. The success callback vibrates, stops
 * recognition, sets the result and finishes. onStop stops the camera and onDestroy releases the
 * view.
 */
package com.pelsara.repair.activity

import android.Manifest.permission.CAMERA
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.widget.LinearLayout
import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.pelsara.repair.R
import com.pelsara.repair.core.BaseActivity
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_scan_code.*

class ScanCodeActivity : BaseActivity(), QRCodeView.Delegate {
    val TAG: String = ScanCodeActivity::class.java.simpleName
    val REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_code)
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener {
            finish()
        }

        // 切换到扫描条码样式
        zxingview.changeToScanBarcodeStyle();

        // 设置二维码摄像头可以识别的格式类型
        zxingview.setType(BarcodeType.ALL, null)
        // From here on, success, camera-error and brightness events reach the overrides below.
        zxingview.setDelegate(this)

    }


    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    // A null result is still put into the intent as it is, so the caller must handle a missing
    // value.
    override fun onScanQRCodeSuccess(result: String?) {
        Log.i(TAG, "result:$result")
        vibrate()
        zxingview.stopSpot()
        val intent = Intent();
        intent.putExtra("result", result)
        // 设置结果，并进行传送
        setResult(RESULT_OK, intent);
        finish()
    }

    // The contains checks make repeated callbacks idempotent. For tip "T": dark gives "T\n" plus
    // the hint, a second dark leaves it unchanged, and light restores "T".
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        val tipText = zxingview.scanBoxView.tipText
        if (isDark) {
            if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                zxingview.scanBoxView.tipText = tipText + "\n环境过暗，请打开闪光灯"
            }
        } else {
            if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                // Cuts at the first hint occurrence, so any text after the hint is dropped as
                // well.
                val tipTextNew = tipText.substring(0, tipText.indexOf("\n环境过暗，请打开闪光灯"))
                zxingview.scanBoxView.tipText = tipTextNew
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错")
    }

    // Requesting here rather than in onCreate restarts the camera whenever the activity returns
    // after onStop has stopped it.
    override fun onStart() {
        super.onStart()
        setPermissionX()
    }

    override fun onStop() {
        zxingview.stopCamera();
        super.onStop()
    }

    override fun onDestroy() {
        zxingview.onDestroy() // 销毁二维码扫描控件
        super.onDestroy()
    }


    // If permission is denied, the camera never starts and the screen stays idle. Permanently
    // denied requests lead to a dialog that points to the app settings.
    fun setPermissionX() {
        PermissionX.init(this)
                .permissions(
                        CAMERA,
                )
                .onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(
                            deniedList, "您需要去应用程序设置当中手动开启权限",
                            "我已明白"
                    )
                }
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        zxingview.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
                        zxingview.startSpotAndShowRect() // 显示扫描框，并开始识别
                    }
                }
    }


}
