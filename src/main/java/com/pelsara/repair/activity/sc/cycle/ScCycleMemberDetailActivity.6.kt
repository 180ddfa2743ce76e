package com.pelsara.repair.activity.sc.cycle

import android.os.RemoteException
import android.widget.Toast
import com.donkingliang.imageselector.utils.StringUtils
import com.gprinter.aidl.GpService
import com.pelsara.repair.bus.PrintAjqkBus
import com.pelsara.repair.bus.PrintDfbyBus
import com.pelsara.repair.bus.PrintRqaqyhBus
import com.pelsara.repair.core.BasePrintActivity
import com.pelsara.repair.core.util.DateUtil
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import org.greenrobot.eventbus.EventBus

class ScCycleMemberDetailActivity : BasePrintActivity() {
    var scPlanUserInfo: ScPlanUserInfo? = null
    private lateinit var scUser: ScUser

    fun printZcData() {
        val printNo = DateUtil.getDateTime("yyyyMMddHHmm")
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日")
        val typ = when (scPlanUserInfo?.meterType) {
            0 -> "机表"
            1 -> "卡表"
            3 -> "物联网表"
            else -> ""
        }

        var rac = ""
        scPlanUserInfo?.dangerContent?.let {
            if (it.isNotEmpty()) {
                it.split(",").forEach {
                    val d = it.split("|")
                    if (d[1] == "自行整改") {
                        if (rac.isNotEmpty()) {
                            rac += ","
                        }
                        rac += d[0]
                    }
                }
            }
        }
        if (rac.isEmpty()) {
            rac = "无"
        }
        var rac_door = ""
        scPlanUserInfo?.dangerContent?.let {
            if (it.isNotEmpty()) {
                it.split(",").forEach {
                    val d = it.split("|")
                    if (d[1] == "上门整改") {
                        if (rac_door.isNotEmpty()) {
                            rac_door += ","
                        }
                        rac_door += d[0]
                    }
                }
            }
        }
        if (rac_door.isEmpty()) {
            rac_door = "无"
        }

        val bus = EventBus.getDefault()
        bus.post(
            PrintAjqkBus(printNo,
                printDate,
                scUser.optUserId.toString(),
                scPlanUserInfo?.userId.toString(),
                scPlanUserInfo?.userName.toString(),
                scPlanUserInfo?.address.let {
                    if (StringUtils.isEmptyString(it)) {
                        ""
                    } else {
                        it
                    }
                }.toString(),
                scPlanUserInfo?.meterNumber.toString(),
                typ,
                scPlanUserInfo?.factoryName.toString(),
                scPlanUserInfo?.lastChargePointer.toString(),
                rac,
                rac_door,
                scUser.realname.toString()
            )
        )
    }

    fun printDfbyData() {
        try {
            //查询打印机状态
            if (mGpService?.getPrinterCommandType(mPrinterIndex) == 1) {
                val status = mGpService?.queryPrinterStatus(mPrinterIndex, 500)
                if (status == 0) {
                    _printDfbyData()
                } else {
                    Toast.makeText(applicationContext, "打印机错误！", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun _printDfbyData(){
        val printNo = DateUtil.getDateTime("yyyyMMddHHmm")
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日HH时mm分")

        val bus = EventBus.getDefault()
        bus.post(
            PrintDfbyBus(printNo, printDate, scUser.optUserId.toString(),
                scPlanUserInfo?.userName.toString(),
                scPlanUserInfo?.address.let {
                    if (StringUtils.isEmptyString(it)) {
                        ""
                    } else {
                        it
                    }
                }.toString()
            )
        )
    }

    fun printYhzgtzsData(){
        val printNo = DateUtil.getDateTime("yyyyMMddHHmm")
        val printDate = DateUtil.getDateTime("yyyy年MM月dd日")

        var rac = ""
        scPlanUserInfo?.dangerContent?.let {
            if (it.isNotEmpty()) {
                it.split(",").forEach {
                    val d = it.split("|")
                    if (d[1] == "自行整改") {
                        if (rac.isNotEmpty()) {
                            rac += ","
                        }
                        rac += d[0]
                    }
                }
            }
        }
        if (rac.isEmpty()) {
            rac = "无"
        }
        var rac_door = ""
        scPlanUserInfo?.dangerContent?.let {
            if (it.isNotEmpty()) {
                it.split(",").forEach {
                    val d = it.split("|")
                    if (d[1] == "上门整改") {
                        if (rac_door.isNotEmpty()) {
                            rac_door += ","
                        }
                        rac_door += d[0]
                    }
                }
            }
        }
        if (rac_door.isEmpty()) {
            rac_door = "无"
        }

        val bus = EventBus.getDefault()
        bus.post(
            PrintRqaqyhBus(printNo,
                printDate,
                scUser.optUserId.toString(),
                scPlanUserInfo?.userId.toString(),
                scPlanUserInfo?.userName.toString(),
                scPlanUserInfo?.address.let {
                    if (StringUtils.isEmptyString(it)) {
                        ""
                    } else {
                        it
                    }
                }.toString(),
                rac.toString(),
                rac_door.toString(),
                scUser.realname.toString()
            )
        )
    }


    override var mGpService: GpService? = null
    var mPrinterIndex = 0
}
