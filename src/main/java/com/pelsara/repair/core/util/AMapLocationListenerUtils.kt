/*
 * Wraps an AMap location client as a lifecycle observer. On the owner's create event it reports
 * privacy consent, builds a high-accuracy one-shot client and starts it. On the destroy event it
 * stops and releases that client. Results come back through onLocationChanged, which sends either
 * a fix or an error to the listener given to setListener.
 */
package com.pelsara.repair.core.util

import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

//定位辅助类
class AMapLocationListenerUtils(val context: Context) : LifecycleObserver,
    AMapLocationListener {


    //声明AMapLocationClient类对象
    var mlocationClient: AMapLocationClient? = null

    //声明mLocationOption对象
    var mLocationOption: AMapLocationClientOption? = null

    /**
     * While this is null, results are still logged but are delivered to no one.
     */
    private var listener: LocationListener? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    @Throws(Exception::class)
    fun createLocation() {
        initLocation()
        mlocationClient!!.startLocation()
    }

    fun setListener(listener: LocationListener?) {
        this.listener = listener
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroyLocal() {
        destroyLocation()
    }

    // 初始化 定位 高德地图
    @Throws(Exception::class)
    fun initLocation() {
        // Privacy display and agreement are both reported to the SDK as accepted before the client
        // is created.
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        //初始化定位
        mlocationClient =
            AMapLocationClient(context)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位监听
        mlocationClient!!.setLocationListener(this)
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        //只定位一次,这一次后会停止定位
        mLocationOption!!.setOnceLocation(true)
        mLocationOption!!.setOnceLocationLatest(true)
        //给定位客户端对象设置定位参数
        mlocationClient!!.setLocationOption(mLocationOption)
        //启动定位
        mlocationClient!!.startLocation()
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // A null result is ignored, and neither callback fires.
        if (amapLocation != null) {
            // An errorCode of 0 marks a usable fix. Any other code is logged with its errorInfo
            // and reported through error().
            if (amapLocation.errorCode == 0) {
                listener?.success(amapLocation)
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                Log.e(
                    "AmapError",
                    "location Error, ErrCode:" + amapLocation.errorCode + ", errInfo:" + amapLocation.errorInfo
                );
                listener?.error()
            }
        }
    }

    /**
     * 销毁定位
     */
    private fun destroyLocation() {
        // This guard makes a repeat destroy, or a destroy without a prior create, do nothing.
        if (null != mlocationClient) {
            //关闭定位
            mlocationClient?.stopLocation();
            mlocationClient?.unRegisterLocationListener(this);
            mlocationClient?.onDestroy();
            // Clearing both fields lets a later initLocation build a fresh client.
            mlocationClient = null;
            mLocationOption = null;
        }
    }

    /**
     * Exactly one of these is called for each non-null result.
     */
    interface LocationListener {
        fun success(mapLocation: AMapLocation)
        fun error()
    }
}
