/*
 * Asks whether to print an inspection notice for a gas user and then whether to save, and turns a
 * plan-user record plus the acting inspector into one of three notices. showScSaveDialog picks the
 * print prompt or the save prompt from the company config. showOuterDialog maps a numeric type to
 * a notice. The allot methods route by MeterReaderUtils.PHONE_TYPE: value 0 posts an EventBus
 * event, and value 1 builds an AidlPrinter job here. Both buttons of the print prompt lead to
 * showDialog, whose confirm button is the only place the caller's responseResult runs. The
 * EventBus variants and the printer variants compute the same dates, notice numbers and hazard
 * lists, so a change to one layout usually needs the matching change in the other.
 */
package com.pelsara.repair.core.util

import android.app.AlertDialog
import android.content.Context
import android.graphics.BitmapFactory
import com.dralero.smartpos.aidl.printer.AidlPrinter
import com.dralero.smartpos.aidl.printer.PrinterParams
import com.donkingliang.imageselector.utils.StringUtils
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.bus.PrintAjqkBus
import com.pelsara.repair.bus.PrintDfbyBus
import com.pelsara.repair.bus.PrintRqaqyhBus
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.pelsara.repair.db.entiey.ScUser
import org.greenrobot.eventbus.EventBus

/**
 * Each method works from its arguments and from the singletons it reads (SystemConst,
 * MeterReaderUtils, DateUtil), so one instance can serve any number of calls.
 */
class ScMemberHelp {
    private var printDev:AidlPrinter? = null

    /**
     * The print prompt appears only when companyConfig exists and its print flag is true;
     * otherwise the save prompt opens at once. The elvis branch runs only when companyConfig is
     * null, because let returns the Unit from the dialog call, which is never null. Example:
     * config present with print=false goes to showDialog inside let, and config null goes to
     * showDialog through run.
     */
    fun showScSaveDialog(context: Context,type:Int,title:String,scPlanUserInfo: ScPlanUserInfo,scUser: ScUser,printDev: AidlPrinter?,responseResult: () -> Unit){
        SystemConst.getInstance().companyConfig?.let {
            if (it.print){
                showOuterDialog(context,type,title,scPlanUserInfo,scUser,printDev,responseResult)
            }else{
                showDialog(context,responseResult)
            }
        }?: kotlin.run {
            showDialog(context,responseResult)
        }
     }

    /**
     * Type 0 selects the safety-check notice, 1 the visit-missed notice and 2 the
     * hazard-rectification notice, each routed by PHONE_TYPE. Any other type calls the printer
     * variant of printZcData directly, skipping the PHONE_TYPE check. The title is used only in
     * the prompt text. Cancel also opens the save prompt, so the caller can still save after
     * declining to print.
     */
    fun showOuterDialog(context: Context,type:Int,title:String,scPlanUserInfo: ScPlanUserInfo,scUser: ScUser,printDev: AidlPrinter?,responseResult: () -> Unit){
        //创建对话框
        AlertDialog.Builder(context)
            .setTitle("是否要打印“${title}”?")
            .setPositiveButton("打印") { dialog, which ->
                    //打印
                    if(type == 0){
                        allotPrintZcData(context,scPlanUserInfo,scUser,printDev)
                    }else if(type == 1){
                        allotPrintDfbyData(context,scPlanUserInfo,scUser,printDev)
                    }else if(type == 2){
                        allotPrintYhzgtzsData(context,scPlanUserInfo,scUser,printDev)
                    }else{
                        printZcData(context,scPlanUserInfo,scUser,printDev)
                    }

                    // This runs after the print call returns. With type 0 to 2 and a PHONE_TYPE
                    // other than 0 or 1, nothing is printed but the save prompt still appears.
                    showDialog(context,responseResult)
             }
            .setNeutralButton("取消") { dialog, which ->
                showDialog(context,responseResult)
            }
            .create()
            .show()
    }

    /**
     * Confirm invokes responseResult. Cancel has a null listener, so the dialog just closes and
     * the callback never runs. Nothing here saves by itself; saving is whatever the callback does.
     */
    fun showDialog(context: Context,responseResult: () -> Unit){
        //创建对话框
        AlertDialog.Builder(context)
            .setTitle("是否需要保存?")
            .setPositiveButton("确认") { dialog, which ->
                    responseResult()
            }
            .setNeutralButton("取消",null)
            .create()
            .show()
    }

    /**
     * PHONE_TYPE 0 hands the data to an EventBus subscriber as PrintAjqkBus, and 1 prints directly
     * on printDev. The when has no else branch, so any other value does nothing and shows no
     * message.
     */
    fun allotPrintZcData(context: Context,scPlanUserInfo: ScPlanUserInfo,scUser: ScUser,printDev: AidlPrinter?){
        when(MeterReaderUtils.PHONE_TYPE){
            0 ->{
                printZcData(scPlanUserInfo,scUser)
            }
            1 ->{
                printZcData(context,scPlanUserInfo,scUser,printDev)
            }
        }
    }

    /**
     * Same routing as allotPrintZcData: 0 posts PrintRqaqyhBus, 1 prints on printDev, and any
     * other value does nothing.
     */
    fun allotPrintYhzgtzsData(context: Context,scPlanUserInfo: ScPlanUserInfo,scUser: ScUser,printDev: AidlPrinter?){
        when(MeterReaderUtils.PHONE_TYPE){
            0 ->{
                printYhzgtzsData(scPlanUserInfo,scUser)
            }
            1 ->{
                printYhzgtzsData(context,scPlanUserInfo,scUser,printDev)
            }
        }
    }

    /**
     * Same routing as allotPrintZcData: 0 posts PrintDfbyBus, 1 prints on printDev, and any other
     * value does nothing.
     */
    fun allotPrintDfbyData(context: Context,scPlanUserInfo: ScPlanUserInfo,scUser: ScUser,printDev: AidlPrinter?){
        when(MeterReaderUtils.PHONE_TYPE){
            0 ->{
                printDfbyData(scPlanUserInfo,scUser)
            }
            1 ->{
                printDfbyData(context,scPlanUserInfo,scUser,printDev)
            }
        }
    }
    //用户燃气安全隐患整改通知书
    fun printYhzgtzsData(scPlanUserInfo: ScPlanUserInfo, scUser: ScUser){
        // data1 is a 12-digit minute stamp and data2 is the calendar date in Chinese form without
        // a time. Each is read once, so all fields of one event share the same moment.
        val data1: String = DateUtil.getDateTime("yyyyMMddHHmm")
        val data2: String = DateUtil.getDateTime("yyyy年MM月dd日")

        var danger1 = ""
        // dangerContent is read as comma-separated entries of the form item|mode, and every entry
        // is expected to contain a '|' so that strArr[1] exists. Only entries whose mode is
        // exactly 自行整改 are kept, joined by commas in input order. Example: "A|自行整改,B|上门整改,C|自行整改"
        // gives "A,C".
        scPlanUserInfo.dangerContent?.let {danger->
            if(danger.length > 0){
                var dangerArr = danger.split(",")
                for (index in dangerArr){
                    var strArr = index.split("|")
                    if(strArr[1] == "自行整改"){
                        if(danger1.length > 0){
                            danger1+=","
                        }
                        danger1+=strArr[0]
                    }
                }
            }
        }
        // A null string, an empty string and a string with no matching entry all yield the
        // placeholder 无, so the notice never shows a blank hazard list.
        danger1 = if(danger1.length > 0) danger1 else "无"

        var danger2 = ""
        // This is a second pass over the same string that keeps 上门整改 entries; the example above
        // gives "B". Entries with any other mode land in neither list.
        scPlanUserInfo.dangerContent?.let {danger->
            if(danger.length > 0){
                var dangerArr = danger.split(",")
                for (index in dangerArr){
                    var strArr = index.split("|")
                    if(strArr[1] == "上门整改"){
                        if(danger2.length > 0){
                            danger2+=","
                        }
                        danger2+=strArr[0]
                    }
                }
            }
        }
        danger2 = if(danger2.length > 0) danger2 else "无"
        // The event takes its values positionally, so the argument order must match its
        // constructor. Nullable fields pass through toString(), so a null userName or realname
        // becomes the text "null". An address that isEmptyString reports as empty becomes an empty
        // string instead.
        val responseResult:PrintRqaqyhBus = PrintRqaqyhBus(data1,data2,scUser.optUserId.toString(),scPlanUserInfo.userId.toString(),scPlanUserInfo.userName.toString(),if(StringUtils.isEmptyString(scPlanUserInfo.address)) "" else scPlanUserInfo.address.toString() ,danger1,danger2,scUser.realname.toString())
        // Rendering is left to whoever subscribes to this event type. If no subscriber is
        // registered, nothing prints, and this method cannot tell.
        EventBus.getDefault().post(responseResult)
    }

    //入户安全检查
    fun printZcData(scPlanUserInfo: ScPlanUserInfo, scUser: ScUser){

        // This builds the same stamps as printYhzgtzsData: a 12-digit minute stamp and a date
        // without a time.
        val data1: String = DateUtil.getDateTime("yyyyMMddHHmm")
        val data2: String = DateUtil.getDateTime("yyyy年MM月dd日")

        var meterTypeLabel = ""
        // Meter type 0 gives 机表, 1 gives 卡表 and 3 gives 物联网表. A null type, 2 or any other value
        // leaves the label empty.
        if(scPlanUserInfo!!.meterType != null &&  scPlanUserInfo!!.meterType == 0){
            meterTypeLabel = "机表"
        }else if(scPlanUserInfo!!.meterType != null &&  scPlanUserInfo!!.meterType == 1){
            meterTypeLabel = "卡表"
        }else if(scPlanUserInfo!!.meterType != null &&  scPlanUserInfo!!.meterType == 3){
            meterTypeLabel = "物联网表"
        }
        var danger1 = ""
        // This uses the same item|mode split as printYhzgtzsData, keeping 自行整改 entries and falling
        // back to 无.
        scPlanUserInfo.dangerContent?.let {danger->
            if(danger.length > 0){
                var dangerArr = danger.split(",")
                for (index in dangerArr){
                    var strArr = index.split("|")
                    if(strArr[1] == "自行整改"){
                        if(danger1.length > 0){
                            danger1+=","
                        }
                        danger1+=strArr[0]
                    }
                }
            }
        }
        danger1 = if(danger1.length > 0) danger1 else "无"

        var danger2 = ""
        // This pass keeps 上门整改 entries, again with 无 when none match.
        scPlanUserInfo.dangerContent?.let {danger->
            if(danger.length > 0){
                var dangerArr = danger.split(",")
                for (index in dangerArr){
                    var strArr = index.split("|")
                    if(strArr[1] == "上门整改"){
                        if(danger2.length > 0){
                            danger2+=","
                        }
                        danger2+=strArr[0]
                    }
                }
            }
        }
        danger2 = if(danger2.length > 0) danger2 else "无"
        // Beyond the fields of the rectification event, this one carries meterNumber, the
        // meter-type label, factoryName and lastChargePointer. Each nullable value becomes "null"
        // through toString() when absent.
        val responseResult:PrintAjqkBus = PrintAjqkBus(data1,data2,scUser.optUserId.toString(),scPlanUserInfo.userId.toString(),scPlanUserInfo.userName.toString(),if(StringUtils.isEmptyString(scPlanUserInfo.address)) "" else scPlanUserInfo.address.toString() ,scPlanUserInfo.meterNumber.toString(),meterTypeLabel,scPlanUserInfo.factoryName.toString(),scPlanUserInfo.lastChargePointer.toString(),danger1,danger2,scUser.realname.toString())
        EventBus.getDefault().post(responseResult)
    }

    //到访不遇
    fun printDfbyData(scPlanUserInfo: ScPlanUserInfo, scUser: ScUser){

        val data1: String = DateUtil.getDateTime("yyyyMMddHHmm")
        // data2 here includes hour and minute, unlike the date-only stamp of the other two events.
        val data2: String = DateUtil.getDateTime("yyyy年MM月dd日HH时mm分")
        // Only the minute stamp, the visit time, the inspector id, the user name and the address
        // go out; this event has no user id, meter data or hazard lists.
        val responseResult:PrintDfbyBus = PrintDfbyBus(data1,data2,scUser.optUserId.toString(),scPlanUserInfo.userName.toString(),if(StringUtils.isEmptyString(scPlanUserInfo.address)) "" else scPlanUserInfo.address.toString())
        EventBus.getDefault().post(responseResult)
    }

    //定制打印入户安全检香
    fun printZcData(context: Context,scPlanUserInfo: ScPlanUserInfo, scUser: ScUser,printDev: AidlPrinter?){
        // The field is assigned before the check, so a null printer also clears it. The check
        // tests the parameter, which shadows the field, and that lets the final printData call
        // compile through a smart cast. On null, the operator sees a failure toast and nothing is
        // built.
        this.printDev = printDev
        if(printDev == null){
            ToastUtils.toastFail("打印初始化失败")
            return
        }
        val data1: String = DateUtil.getDateTime("yyyyMMddHHmm")
        val data2: String = DateUtil.getDateTime("yyyy年MM月dd日HH时mm分")

        // Rows print in list order, and each PrinterParams is one text row or one image, so
        // reordering the add calls reorders the slip.
        var datas = ArrayList<PrinterParams>()

        // The title row uses size 26, bold, with line height 60; body rows use size 24.
        val head = PrinterParams()
        head.dataType = PrinterParams.DATATYPE.TEXT
        head.text = "“安检情况”通知单"
        head.textSize = 26
        head.bold = true
        head.align = PrinterParams.ALIGN.CENTER
        head.underLine = false
        head.lineHeight = 60
        datas.add(head)

        // This empty text row serves as a spacer under the title.
        val head1 = PrinterParams()
        head1.dataType = PrinterParams.DATATYPE.TEXT
        head1.text = ""
        head1.textSize = 24
        head1.bold = false
        head1.align = PrinterParams.ALIGN.LEFT
        head1.underLine = false
        datas.add(head1)

        val headXh = PrinterParams()
        headXh.dataType = PrinterParams.DATATYPE.TEXT
        // The notice number is "AJ", then the 12-digit minute stamp, then optUserId. With
        // optUserId 7 it reads AJ, the twelve digits, then 7. Two notices from the same inspector
        // within the same minute get the same number.
        headXh.text = "通知单编号：" + "AJ"+data1+scUser.optUserId
        headXh.textSize = 24
        headXh.bold = false
        headXh.align = PrinterParams.ALIGN.LEFT
        datas.add(headXh)

        val headYhh = PrinterParams()
        headYhh.dataType = PrinterParams.DATATYPE.TEXT
        headYhh.text = "用户编号：" + scPlanUserInfo.userId
        headYhh.textSize = 24
        headYhh.bold = false
        headYhh.align = PrinterParams.ALIGN.LEFT
        datas.add(headYhh)

        val headXm = PrinterParams()
        headXm.dataType = PrinterParams.DATATYPE.TEXT
        // The user name and the address are concatenated with no separator. String concatenation
        // turns a null userName into "null".
        headXm.text = "尊敬的用户：" + scPlanUserInfo.userName + if(StringUtils.isEmptyString(scPlanUserInfo.address)) "" else scPlanUserInfo.address.toString()
        headXm.textSize = 24
        headXm.bold = false
        headXm.align = PrinterParams.ALIGN.LEFT
        datas.add(headXm)

        val head2 = PrinterParams()
        head2.dataType = PrinterParams.DATATYPE.TEXT
        // Concatenation turns a null meterNumber, factoryName or lastChargePointer into the text
        // "null". The !! operator is applied to a non-null parameter type, so it never throws
        // here.
        head2.text = "表号：" + scPlanUserInfo!!.meterNumber
        head2.textSize = 24
        head2.bold = false
        head2.align = PrinterParams.ALIGN.LEFT
        datas.add(head2)

        val head3 = PrinterParams()
        head3.dataType = PrinterParams.DATATYPE.TEXT
        // The visit time comes from data2, which in this method includes hour and minute.
        head3.text = "    您好！我公司工作人员于"+data2+"到您家，进行入户安全检查"
        head3.textSize = 24
        head3.bold = false
        head3.align = PrinterParams.ALIGN.LEFT
        datas.add(head3)

        var meterTypeLabel = ""
        // This mapping matches the one in the EventBus variant; an unmapped type prints 表型： with
        // nothing after it.
        if(scPlanUserInfo!!.meterType != null &&  scPlanUserInfo!!.meterType == 0){
            meterTypeLabel = "机表"
        }else if(scPlanUserInfo!!.meterType != null &&  scPlanUserInfo!!.meterType == 1){
            meterTypeLabel = "卡表"
        }else if(scPlanUserInfo!!.meterType != null &&  scPlanUserInfo!!.meterType == 3){
            meterTypeLabel = "物联网表"
        }

        val drf = PrinterParams()
        drf.dataType = PrinterParams.DATATYPE.TEXT
        drf.text = "表型：" + meterTypeLabel
        drf.textSize = 24
        drf.bold = false
        drf.align = PrinterParams.ALIGN.LEFT
        datas.add(drf)

        val drf1 = PrinterParams()
        drf1.dataType = PrinterParams.DATATYPE.TEXT
        drf1.text = "表厂家：" + scPlanUserInfo!!.factoryName
        drf1.textSize = 24
        drf1.bold = false
        drf1.align = PrinterParams.ALIGN.LEFT
        datas.add(drf1)

        val drf2 = PrinterParams()
        drf2.dataType = PrinterParams.DATATYPE.TEXT
        drf2.text = "本次表数：" + scPlanUserInfo!!.lastChargePointer
        drf2.textSize = 24
        drf2.bold = false
        drf2.align = PrinterParams.ALIGN.LEFT
        datas.add(drf2)

        var danger1 = ""
        // This uses the same item|mode split, keeping 自行整改 entries; the result fills the row below
        // the first section header.
        scPlanUserInfo.dangerContent?.let {danger->
            if(danger.length > 0){
                var dangerArr = danger.split(",")
                for (index in dangerArr){
                    var strArr = index.split("|")
                    if(strArr[1] == "自行整改"){
                        if(danger1.length > 0){
                            danger1+=","
                        }
                        danger1+=strArr[0]
                    }
                }
            }
        }
        danger1 = if(danger1.length > 0) danger1 else "无"

        val drf3 = PrinterParams()
        drf3.dataType = PrinterParams.DATATYPE.TEXT
        // Section headers are centered runs of dashes around the section name, while the hazard
        // rows under them are left aligned.
        drf3.text = "-------隐患（自行整改）----"
        drf3.textSize = 24
        drf3.bold = false
        drf3.align = PrinterParams.ALIGN.CENTER
        datas.add(drf3)

        val drf4 = PrinterParams()
        drf4.dataType = PrinterParams.DATATYPE.TEXT
        drf4.text = danger1
        drf4.textSize = 24
        drf4.bold = false
        drf4.align = PrinterParams.ALIGN.LEFT
        datas.add(drf4)

        val drf5 = PrinterParams()
        drf5.dataType = PrinterParams.DATATYPE.TEXT
        drf5.text = "------隐患（上门整改）-----"
        drf5.textSize = 24
        drf5.bold = false
        drf5.align = PrinterParams.ALIGN.CENTER
        datas.add(drf5)

        var danger2 = ""
        // This pass keeps 上门整改 entries. It is computed after the second header is added, which is
        // harmless because the string is not read until drf6.
        scPlanUserInfo.dangerContent?.let {danger->
            if(danger.length > 0){
                var dangerArr = danger.split(",")
                for (index in dangerArr){
                    var strArr = index.split("|")
                    if(strArr[1] == "上门整改"){
                        if(danger2.length > 0){
                            danger2+=","
                        }
                        danger2+=strArr[0]
                    }
                }
            }
        }
        danger2 = if(danger2.length > 0) danger2 else "无"

        val drf6 = PrinterParams()
        drf6.dataType = PrinterParams.DATATYPE.TEXT
        drf6.text = danger2
        drf6.textSize = 24
        drf6.bold = false
        drf6.align = PrinterParams.ALIGN.LEFT
        datas.add(drf6)

        val drf7 = PrinterParams()
        drf7.dataType = PrinterParams.DATATYPE.TEXT
        drf7.text = "安检员姓名："+scUser.realname
        drf7.textSize = 24
        drf7.bold = false
        drf7.align = PrinterParams.ALIGN.LEFT
        datas.add(drf7)

        val drf8 = PrinterParams()
        drf8.dataType = PrinterParams.DATATYPE.TEXT
        drf8.text = "客服电话：0000-12345678，13000000000"
        drf8.textSize = 24
        drf8.bold = false
        drf8.align = PrinterParams.ALIGN.LEFT
        datas.add(drf8)

        val drf9 = PrinterParams()
        drf9.dataType = PrinterParams.DATATYPE.TEXT
        drf9.text = "用户签字"
        drf9.textSize = 24
        drf9.bold = false
        drf9.align = PrinterParams.ALIGN.LEFT
        datas.add(drf9)

        val drf10 = PrinterParams()
        drf10.dataType = PrinterParams.DATATYPE.TEXT
        drf10.text = "----燃气安全使用温馨提示----"
        drf10.textSize = 24
        drf10.bold = false
        drf10.align = PrinterParams.ALIGN.CENTER
        datas.add(drf10)

        val drf11 = PrinterParams()
        drf11.dataType = PrinterParams.DATATYPE.TEXT
        // Each tip starts with four U+2002 en spaces as an indent inside a centered row. The eight
        // tips that follow repeat this pattern.
        drf11.text = "\u2002\u2002\u2002\u20021、使用天然气后请及时关闭灶具、燃气阀门。关上厨房门，并保持敞开通风。培养“人走火熄”的好习惯。"
        drf11.textSize = 24
        drf11.bold = false
        drf11.align = PrinterParams.ALIGN.CENTER
        datas.add(drf11)

        val drf12 = PrinterParams()
        drf12.dataType = PrinterParams.DATATYPE.TEXT
        drf12.text = "\u2002\u2002\u2002\u20022、定期对燃气管道接口用肥皂水查漏，灶具软管两端务必用卡子紧固。禁止私自改动燃气管道和加装阀门管道。"
        drf12.textSize = 24
        drf12.bold = false
        drf12.align = PrinterParams.ALIGN.CENTER
        datas.add(drf12)

        val drf13 = PrinterParams()
        drf13.dataType = PrinterParams.DATATYPE.TEXT
        drf13.text = "\u2002\u2002\u2002\u20023、燃气灶具、壁挂炉、热水器要由合法专业人员安装，在通风环境下使用，壁挂炉、热水器尾气有毒，必须畅通排到室外，无堵塞。"
        drf13.textSize = 24
        drf13.bold = false
        drf13.align = PrinterParams.ALIGN.CENTER
        datas.add(drf13)

        val drf14 = PrinterParams()
        drf14.dataType = PrinterParams.DATATYPE.TEXT
        drf14.text = "\u2002\u2002\u2002\u20024、室内一旦闻到燃气异味或怀疑燃气泄漏，应冷静，严禁灶具点火用气，严禁开排气扇和任何电器此时，应及时关闭燃气管道总阀、打开门窗、并到室外拨打燃气公司服务电话，请求帮助。"
        drf14.textSize = 24
        drf14.bold = false
        drf14.align = PrinterParams.ALIGN.CENTER
        datas.add(drf14)

        val drf15 = PrinterParams()
        drf15.dataType = PrinterParams.DATATYPE.TEXT
        drf15.text = "\u2002\u2002\u2002\u20025、连续三次打不着火，应停顿一会儿，确定燃气消散后，再重新打火。因为燃具虽未点着火，但燃气已多次释放，遇到明火极易燃爆。使用热水器尤其要注意这个问题。"
        drf15.textSize = 24
        drf15.bold = false
        drf15.align = PrinterParams.ALIGN.CENTER
        datas.add(drf15)

        val drf16 = PrinterParams()
        drf16.dataType = PrinterParams.DATATYPE.TEXT
        drf16.text = "\u2002\u2002\u2002\u20026、燃气使用严禁离开人，以免溢出的汤水淋熄炉火，造成燃气泄漏。"
        drf16.textSize = 24
        drf16.bold = false
        drf16.align = PrinterParams.ALIGN.CENTER
        datas.add(drf16)

        val drf17 = PrinterParams()
        drf17.dataType = PrinterParams.DATATYPE.TEXT
        drf17.text = "\u2002\u2002\u2002\u20027、长期外出应关闭室内燃气总阀，并保持室内通风。"
        drf17.textSize = 24
        drf17.bold = false
        drf17.align = PrinterParams.ALIGN.CENTER
        datas.add(drf17)

        val drf18 = PrinterParams()
        drf18.dataType = PrinterParams.DATATYPE.TEXT
        drf18.text = "\u2002\u2002\u2002\u20028、如遇天然气其他问题，可直接拨打咨询电话0000-12345678，13000000000"
        drf18.textSize = 24
        drf18.bold = false
        drf18.align = PrinterParams.ALIGN.CENTER
        datas.add(drf18)

        val drf19 = PrinterParams()
        drf19.dataType = PrinterParams.DATATYPE.TEXT
        drf19.text = "示例能源公司"
        drf19.textSize = 24
        drf19.bold = false
        drf19.align = PrinterParams.ALIGN.RIGHT
        datas.add(drf19)

        //显示二维码
        val code = PrinterParams()
        code.dataType = PrinterParams.DATATYPE.IMAGE
        // The asset is opened on every print. AssetManager.open throws IOException if
        // images/qrcode4.png is missing, and because printData is the last step, nothing reaches
        // the printer in that case.
        val is1 = context.getResources().getAssets().open("images/qrcode4.png")
        // decodeStream returns null for data it cannot decode, and that null bitmap is still added
        // as an image row.
        code.bitmap = BitmapFactory.decodeStream(is1)
        code.imgHeigth = 220
        code.imgWidth = 220
        code.align = PrinterParams.ALIGN.CENTER
        datas.add(code) //补空行

        val drf20 = PrinterParams()
        drf20.dataType = PrinterParams.DATATYPE.TEXT
        drf20.text = ""
        drf20.textSize = 24
        drf20.bold = false
        drf20.align = PrinterParams.ALIGN.CENTER
        datas.add(drf20)

        val drf21 = PrinterParams()
        drf21.dataType = PrinterParams.DATATYPE.TEXT
        drf21.text = ""
        drf21.textSize = 24
        drf21.bold = false
        drf21.align = PrinterParams.ALIGN.CENTER
        datas.add(drf21)

        val drf22 = PrinterParams()
        drf22.dataType = PrinterParams.DATATYPE.TEXT
        drf22.text = ""
        drf22.textSize = 24
        drf22.bold = false
        drf22.align = PrinterParams.ALIGN.CENTER
        datas.add(drf22)

        // One call submits the whole slip. printDev is non-null here through the smart cast from
        // the guard at the top.
        printDev.printData(datas)
    }

    //定制打印用户燃气安全隐患整改通知书
    fun printYhzgtzsData(context: Context,scPlanUserInfo: ScPlanUserInfo, scUser: ScUser,printDev: AidlPrinter?){
        // This uses the same printer guard as printZcData: the field is updated first, and a null
        // printer ends the method with a toast.
        this.printDev = printDev
        if(printDev == null){
            ToastUtils.toastFail("打印初始化失败")
            return
        }
        val data1: String = DateUtil.getDateTime("yyyyMMddHHmm")
        // data2 is date only, so this notice states the day of the inspection but not the time.
        val data2: String = DateUtil.getDateTime("yyyy年MM月dd日")

        var datas = ArrayList<PrinterParams>()

        val head = PrinterParams()
        head.dataType = PrinterParams.DATATYPE.TEXT
        head.text = "燃气安全隐患整改通知书"
        head.textSize = 26
        head.bold = true
        head.align = PrinterParams.ALIGN.CENTER
        head.underLine = false
        head.lineHeight = 60
        datas.add(head)

        val head1 = PrinterParams()
        head1.dataType = PrinterParams.DATATYPE.TEXT
        head1.text = ""
        head1.textSize = 24
        head1.bold = false
        head1.align = PrinterParams.ALIGN.LEFT
        head1.underLine = false
        datas.add(head1)

        val head2 = PrinterParams()
        head2.dataType = PrinterParams.DATATYPE.TEXT
        // The number uses the prefix "DF" and is otherwise built like the AJ number: prefix,
        // 12-digit minute stamp, then optUserId.
        head2.text = "通知单编号：" + "DF"+data1+scUser.optUserId
        head2.textSize = 24
        head2.bold = false
        // Several rows of this notice set lineHeight to 30. Rows that leave it unset keep whatever
        // default PrinterParams has.
        head2.lineHeight = 30
        head2.align = PrinterParams.ALIGN.LEFT
        datas.add(head2)

        val head3 = PrinterParams()
        head3.dataType = PrinterParams.DATATYPE.TEXT
        head3.text = "用户编号：" + scPlanUserInfo.userId
        head3.textSize = 24
        head3.bold = false
        head3.align = PrinterParams.ALIGN.LEFT
        datas.add(head3)

        val head4 = PrinterParams()
        head4.dataType = PrinterParams.DATATYPE.TEXT
        head4.text = "尊敬的用户：" + scPlanUserInfo.userName + if(StringUtils.isEmptyString(scPlanUserInfo.address)) "" else scPlanUserInfo.address.toString()
        head4.textSize = 24
        head4.bold = false
        head4.align = PrinterParams.ALIGN.LEFT
        datas.add(head4)

        val head5 = PrinterParams()
        head5.dataType = PrinterParams.DATATYPE.TEXT
        head5.text = "    我公司安检人员于"+data2+"来你处对燃气设备进行安全检查，在检查过程中发现如下问题"
        head5.textSize = 24
        head5.lineHeight = 30
        head5.bold = false
        head5.align = PrinterParams.ALIGN.LEFT
        datas.add(head5)

        var danger1 = ""
        // This uses the same item|mode split as the other methods, keeping 自行整改 entries and
        // falling back to 无.
        scPlanUserInfo.dangerContent?.let {danger->
            if(danger.length > 0){
                var dangerArr = danger.split(",")
                for (index in dangerArr){
                    var strArr = index.split("|")
                    if(strArr[1] == "自行整改"){
                        if(danger1.length > 0){
                            danger1+=","
                        }
                        danger1+=strArr[0]
                    }
                }
            }
        }
        danger1 = if(danger1.length > 0) danger1 else "无"

        val drf2 = PrinterParams()
        drf2.dataType = PrinterParams.DATATYPE.TEXT
        drf2.text = "-------隐患（自行整改）----"
        drf2.textSize = 24
        drf2.lineHeight = 30
        drf2.bold = false
        drf2.align = PrinterParams.ALIGN.CENTER
        datas.add(drf2)

        val drf3 = PrinterParams()
        drf3.dataType = PrinterParams.DATATYPE.TEXT
        drf3.text = danger1
        drf3.textSize = 24
        drf3.lineHeight = 30
        drf3.bold = false
        drf3.align = PrinterParams.ALIGN.LEFT
        datas.add(drf3)

        val drf4 = PrinterParams()
        drf4.dataType = PrinterParams.DATATYPE.TEXT
        drf4.text = "------隐患（上门整改）-----"
        drf4.textSize = 24
        drf4.lineHeight = 30
        drf4.bold = false
        drf4.align = PrinterParams.ALIGN.CENTER
        datas.add(drf4)

        var danger2 = ""
        // This pass keeps 上门整改 entries for the second hazard section.
        scPlanUserInfo.dangerContent?.let {danger->
            if(danger.length > 0){
                var dangerArr = danger.split(",")
                for (index in dangerArr){
                    var strArr = index.split("|")
                    if(strArr[1] == "上门整改"){
                        if(danger2.length > 0){
                            danger2+=","
                        }
                        danger2+=strArr[0]
                    }
                }
            }
        }
        danger2 = if(danger2.length > 0) danger2 else "无"

        val drf5 = PrinterParams()
        drf5.dataType = PrinterParams.DATATYPE.TEXT
        drf5.text = danger2
        drf5.textSize = 24
        drf5.lineHeight = 30
        drf5.bold = false
        drf5.align = PrinterParams.ALIGN.LEFT
        datas.add(drf5)

        val drf6 = PrinterParams()
        drf6.dataType = PrinterParams.DATATYPE.TEXT
        // The rows from here to the bold warning are fixed text and do not depend on the user or
        // on the hazards found.
        drf6.text = "    现开具《燃气安全隐患整改通知书》，请予签字确认。为了您和家人的生命财产安全，请您选择以下方式进行整改"
        drf6.textSize = 24
        drf6.bold = false
        drf6.align = PrinterParams.ALIGN.LEFT
        datas.add(drf6)

        val drf7 = PrinterParams()
        drf7.dataType = PrinterParams.DATATYPE.TEXT
        drf7.text = "一、公司上门整改"
        drf7.textSize = 24
        drf7.bold = false
        drf7.align = PrinterParams.ALIGN.LEFT
        datas.add(drf7)

        val drf8 = PrinterParams()
        drf8.dataType = PrinterParams.DATATYPE.TEXT
        drf8.text = "    请与我们的现场安检人员确定一个双方都方便的时间以便我们上门整改，并收取相应的材料、人工费用。"
        drf8.textSize = 24
        drf8.bold = false
        drf8.align = PrinterParams.ALIGN.LEFT
        datas.add(drf8)

        val drf9 = PrinterParams()
        drf9.dataType = PrinterParams.DATATYPE.TEXT
        drf9.text = "二、自行整改"
        drf9.textSize = 24
        drf9.bold = false
        drf9.align = PrinterParams.ALIGN.LEFT
        datas.add(drf9)

        val drf10 = PrinterParams()
        drf10.dataType = PrinterParams.DATATYPE.TEXT
        drf10.text = "    请您务必于限改期限前按要求完成整改，届时我公司将组织复查，复查仍然存在安全隐患，我们将暂停对您供气。您的支持与配合是对我们莫大的帮助！谢谢！"
        drf10.textSize = 24
        drf10.bold = false
        drf10.align = PrinterParams.ALIGN.LEFT
        datas.add(drf10)

        val drf11 = PrinterParams()
        drf11.dataType = PrinterParams.DATATYPE.TEXT
        drf11.text = "如果您拒绝签字或不同意加以整改，由此产生的一切后果将由您自行承担"
        drf11.textSize = 24
        drf11.lineHeight = 30
        // Apart from the title, this warning is the only bold row on the slip.
        drf11.bold = true
        drf11.align = PrinterParams.ALIGN.LEFT
        datas.add(drf11)

        val drf12 = PrinterParams()
        drf12.dataType = PrinterParams.DATATYPE.TEXT
        // The signature and inspector rows end in a colon with no value after it. The inspector's
        // name is not filled in on this notice.
        drf12.text = "用户签名："
        drf12.textSize = 24
        drf12.lineHeight = 30
        drf12.bold = false
        drf12.align = PrinterParams.ALIGN.LEFT
        datas.add(drf12)

        val drf13 = PrinterParams()
        drf13.dataType = PrinterParams.DATATYPE.TEXT
        drf13.text = "安检员："
        drf13.textSize = 24
        drf13.lineHeight = 30
        drf13.bold = false
        drf13.align = PrinterParams.ALIGN.LEFT
        datas.add(drf13)

        val drf14 = PrinterParams()
        drf14.dataType = PrinterParams.DATATYPE.TEXT
        // This reuses data2, so the inspection date matches the date in the opening paragraph.
        drf14.text = "安检日期："+data2
        drf14.textSize = 24
        drf14.lineHeight = 30
        drf14.bold = false
        drf14.align = PrinterParams.ALIGN.LEFT
        datas.add(drf14)

        val drf15 = PrinterParams()
        drf15.dataType = PrinterParams.DATATYPE.TEXT
        drf15.text = "示例能源公司"
        drf15.textSize = 24
        drf15.lineHeight = 30
        drf15.bold = false
        drf15.align = PrinterParams.ALIGN.RIGHT
        datas.add(drf15)

        //显示二维码
        val code = PrinterParams()
        code.dataType = PrinterParams.DATATYPE.IMAGE
        // The same QR asset and the same 220 size are used as in the other printed notices, with
        // the same failure behaviour if the asset is missing.
        val is1 = context.getResources().getAssets().open("images/qrcode4.png")
        code.bitmap = BitmapFactory.decodeStream(is1)
        code.imgHeigth = 220
        code.imgWidth = 220
        code.align = PrinterParams.ALIGN.CENTER
        datas.add(code) //补空行

        val drf16 = PrinterParams()
        drf16.dataType = PrinterParams.DATATYPE.TEXT
        drf16.text = ""
        drf16.textSize = 24
        drf16.bold = false
        drf16.align = PrinterParams.ALIGN.CENTER
        datas.add(drf16)

        val drf17 = PrinterParams()
        drf17.dataType = PrinterParams.DATATYPE.TEXT
        drf17.text = ""
        drf17.textSize = 24
        drf17.bold = false
        drf17.align = PrinterParams.ALIGN.CENTER
        datas.add(drf17)

        val drf18 = PrinterParams()
        drf18.dataType = PrinterParams.DATATYPE.TEXT
        drf18.text = ""
        drf18.textSize = 24
        drf18.bold = false
        drf18.align = PrinterParams.ALIGN.CENTER
        datas.add(drf18)

        // The list is sent in one call after every row is built, so an exception while building
        // any row means nothing prints.
        printDev.printData(datas)
    }

    /**
     * This notice has the same printer guard and the same stamps as printZcData, but no meter or
     * hazard rows. Its body carries the visit time to the minute.
     */
    fun printDfbyData(context: Context,scPlanUserInfo: ScPlanUserInfo, scUser: ScUser,printDev: AidlPrinter?){
        this.printDev = printDev
        if(printDev == null){
            ToastUtils.toastFail("打印初始化失败")
            return
        }
        val data1: String = DateUtil.getDateTime("yyyyMMddHHmm")
        val data2: String = DateUtil.getDateTime("yyyy年MM月dd日HH时mm分")

        var datas = ArrayList<PrinterParams>()

        val head = PrinterParams()
        head.dataType = PrinterParams.DATATYPE.TEXT
        head.text = "“到访不遇”通知单"
        head.textSize = 26
        head.bold = true
        head.align = PrinterParams.ALIGN.CENTER
        head.underLine = false
        head.lineHeight = 60
        datas.add(head)

        val head1 = PrinterParams()
        head1.dataType = PrinterParams.DATATYPE.TEXT
        head1.text = ""
        head1.textSize = 24
        head1.bold = false
        head1.align = PrinterParams.ALIGN.LEFT
        head1.underLine = false
        datas.add(head1)

        val headXh = PrinterParams()
        headXh.dataType = PrinterParams.DATATYPE.TEXT
        // The number is "DF", then the minute stamp, then optUserId, and it is labelled 编号 rather
        // than 通知单编号.
        headXh.text = "编号：" + "DF"+data1+scUser.optUserId
        headXh.textSize = 24
        headXh.bold = false
        headXh.align = PrinterParams.ALIGN.LEFT
        datas.add(headXh)

        val headXm = PrinterParams()
        headXm.dataType = PrinterParams.DATATYPE.TEXT
        headXm.text = "尊敬的用户：" + scPlanUserInfo.userName + if(StringUtils.isEmptyString(scPlanUserInfo.address)) "" else scPlanUserInfo.address.toString()
        headXm.textSize = 24
        headXm.bold = false
        headXm.align = PrinterParams.ALIGN.LEFT
        datas.add(headXm)

        val head3 = PrinterParams()
        head3.dataType = PrinterParams.DATATYPE.TEXT
        // This paragraph is a single row; the visit time from data2 is inlined into fixed text.
        head3.text = "    您好！我公司工作人员于"+data2+"到您家，进行入户安全检查，恰逢您家中无人，我们无法进户。由于本次进户工作量较大，我们不能在此久等，深表歉意！请您及时与我们（服务电话：0000-12345678，13000000000）联系，预约下次时间，我们将为您提供更亲切、周到的服务。"
        head3.textSize = 24
        head3.bold = false
        head3.align = PrinterParams.ALIGN.LEFT
        datas.add(head3)

        val head4 = PrinterParams()
        head4.dataType = PrinterParams.DATATYPE.TEXT
        head4.text = "谢谢您的合作！"
        head4.textSize = 24
        head4.bold = false
        head4.align = PrinterParams.ALIGN.LEFT
        datas.add(head4)

        val head5 = PrinterParams()
        head5.dataType = PrinterParams.DATATYPE.TEXT
        head5.text = "示例能源公司"
        head5.textSize = 24
        head5.bold = false
        head5.align = PrinterParams.ALIGN.RIGHT
        datas.add(head5)

        //显示二维码
        val code = PrinterParams()
        code.dataType = PrinterParams.DATATYPE.IMAGE
        // The same asset image is opened and decoded here as in the other notices.
        val is1 = context.getResources().getAssets().open("images/qrcode4.png")
        code.bitmap = BitmapFactory.decodeStream(is1)
        code.imgHeigth = 220
        code.imgWidth = 220
        code.align = PrinterParams.ALIGN.CENTER
        datas.add(code) //补空行

        val drf16 = PrinterParams()
        drf16.dataType = PrinterParams.DATATYPE.TEXT
        drf16.text = ""
        drf16.textSize = 24
        drf16.bold = false
        drf16.align = PrinterParams.ALIGN.CENTER
        datas.add(drf16)

        val drf17 = PrinterParams()
        drf17.dataType = PrinterParams.DATATYPE.TEXT
        drf17.text = ""
        drf17.textSize = 24
        drf17.bold = false
        drf17.align = PrinterParams.ALIGN.CENTER
        datas.add(drf17)

        val drf18 = PrinterParams()
        drf18.dataType = PrinterParams.DATATYPE.TEXT
        drf18.text = ""
        drf18.textSize = 24
        drf18.bold = false
        drf18.align = PrinterParams.ALIGN.CENTER
        datas.add(drf18)

        // This submits the whole slip in one call.
        printDev.printData(datas)
    }
}
