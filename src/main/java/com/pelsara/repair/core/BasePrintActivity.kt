/*
 * Binds a device-manager service on one phone type, and prints three kinds of Chinese notice slips
 * on an ESC command printer when matching bus events arrive. onCreate calls bindService. The
 * connection stores the AIDL manager and hands it to the subclass through onDeviceConnected, and
 * onDestroy unbinds while that manager is set. Each print handler asks the application's
 * mGpService for the command type and status of printer mPrinterIndex. It then builds an
 * EscCommand byte stream, Base64-encodes it and sends it through the same service. getMessStr
 * turns a numeric printer status into a toast.
 */
package com.pelsara.repair.core

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.dralero.smartpos.aidl.sys.AidlDeviceManager
import com.gprinter.command.EscCommand
import com.gprinter.command.EscCommand.JUSTIFICATION
import com.gprinter.command.GpCom
import com.pelsara.repair.R
import com.pelsara.repair.activity.MyApplication
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.ScMemberDetailNewActivity
import com.pelsara.repair.activity.sc.cycle.ScCycleMemberDetailActivity
import com.pelsara.repair.activity.sc.focus.ScFocusMemberDetailActivity
import com.pelsara.repair.activity.sc.recheck.ScRecheckMemberDetailActivity
import com.pelsara.repair.activity.sc.temp.ScTempMemberDetailActivity
import com.pelsara.repair.bus.PrintAjqkBus
import com.pelsara.repair.bus.PrintDfbyBus
import com.pelsara.repair.bus.PrintRqaqyhBus
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.MeterReaderUtils
import com.orhanobut.logger.Logger
import java.io.IOException
import org.apache.commons.lang.ArrayUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BasePrintActivity : BaseActivity() {

    /**
     * Printer slot passed to every mGpService call. Nothing in this class changes it from 0, so
     * all three notices go to printer index 0.
     */
    private var mPrinterIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding happens only when PHONE_TYPE equals PHONE_STATE_1. On any other type, manager
        // stays null and onDeviceConnected is never called.
        val type = MeterReaderUtils.PHONE_TYPE
        if (type == MeterReaderUtils.PHONE_STATE_1) {
            if (this@BasePrintActivity.javaClass.name != ScCycleMemberDetailActivity::class.java.name &&
                this@BasePrintActivity.javaClass.name != ScFocusMemberDetailActivity::class.java.name&&
                this@BasePrintActivity.javaClass.name != ScMemberDetailNewActivity::class.java.name&&
                this@BasePrintActivity.javaClass.name != ScTempMemberDetailActivity::class.java.name&&
                this@BasePrintActivity.javaClass.name != ScRecheckMemberDetailActivity::class.java.name) {
            }
            bindService()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected. onDestroy uses whether
     * it is non-null to decide whether to unbind.
     */
    var manager: AidlDeviceManager? = null

    /**
     * The same connection instance is passed to bindService and unbindService, because the system
     * matches a binding by this object.
     */
    var con: ServiceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {
            // Cleared when the connection to the service is lost, so later checks see no manager
            // until onServiceConnected runs again.
            manager = null
        }


        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // asInterface wraps the raw binder as the AIDL proxy. Only when it is non-null is the
            // subclass notified, with that same instance.
            manager = AidlDeviceManager.Stub.asInterface(service)
            if (null != manager) {
                onDeviceConnected(manager!!)
                Logger.i("----------打印服务连接成功------------")
            }
        }
    }

    fun bindService() {
        // setPackage makes the intent explicit to one service package. Android rejects bindService
        // with an implicit service intent that has no package.
        val intent = Intent()
        intent.setPackage("com.dralero.smartposservice")
        intent.action = "com.dralero.smartpos.service.MANAGER_SERVICE"
        // BIND_AUTO_CREATE starts the service if it is not running. The result arrives later
        // through con, not from this call.
        this@BasePrintActivity.bindService(intent, con, Context.BIND_AUTO_CREATE)
        Logger.i("----------打印服务绑定------------")
    }

    /**
     * Called on the main thread from onServiceConnected, with a non-null manager, after binding
     * succeeds. At onCreate time manager is still null, so device work belongs here.
     */
    abstract fun onDeviceConnected(deviceManager: AidlDeviceManager?)

    /**
     * Nested receiver that only logs the received action. Nothing in this class registers it.
     */
    class MyBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("base","action:${intent.action}")
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // unbindService is called only while manager is non-null, that is, after a connection was
        // made and not yet lost. Unbinding a connection that is not bound throws
        // IllegalArgumentException.
        if (null != manager) {
            unbindService(con)
            Logger.i("----------打印服务解除绑定------------")
        }
        LogUtils.v("onDestroy is ${this.javaClass}")

    }

    /*按打印机状态码提示*/
    fun getMessStr(ret: Int) {
        // Status 0 gets a fixed text, and five specific codes each map to their own string
        // resource. Any other value gets the generic resource with the raw code appended, so 4200
        // shows that message followed by 4200.
        when (ret) {
            0 -> ToastUtils.toastInfo("打印机状态正常")
            4099 -> {
                val message = getString(R.string.printer_device_busy)
                ToastUtils.toastInfo(message)
            }
            4115 -> {
                val message = getString(R.string.printer_low_power)
                ToastUtils.toastInfo(message)
            }
            4104 -> {
                val message = getString(R.string.printer_lack_paper)
                ToastUtils.toastInfo(message)
            }
            4102 -> {
                val message = getString(R.string.printer_over_heat)
                ToastUtils.toastInfo(message)
            }
            4103 -> {
                val message = getString(R.string.printer_over_heigh)
                ToastUtils.toastInfo(message)
            }
            else -> ToastUtils.toastInfo(getString(R.string.printer_other_exception_code) + ret)
        }
    }

    /*打印“到访不遇”通知单*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(IOException::class)
    fun printDfbyBusFun(event: PrintDfbyBus) {
        // The outer catch covers RemoteException from the type and status queries. IOException
        // from opening the image asset is not caught here; it leaves the handler, as @Throws
        // declares.
        try {
            // Nothing is printed and no message is shown unless printer mPrinterIndex reports
            // ESC_COMMAND type. The !! throws NullPointerException if the application has no
            // mGpService.
            if(MyApplication.instance.mGpService!!
                    .getPrinterCommandType(mPrinterIndex) ==  GpCom.ESC_COMMAND){
                // Any status other than STATE_NO_ERR goes to the else branch, which shows a
                // generic toast without the status value.
                val  status: Int =  MyApplication.instance.mGpService!!.queryPrinterStatus(mPrinterIndex, 500)
                if( status ==  GpCom.STATE_NO_ERR){
                    // EscCommand appends bytes in call order, so the order of the add calls below
                    // is the layout of the printed slip.
                    val esc = EscCommand()
                    esc.addPrintAndFeedLines(1.toByte())

                    // Character set, code page and Kanji mode are selected before any text, so the
                    // GB2312 double-byte text added later prints as Chinese characters.
                    esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.CHINA)
                    esc.addSelectCodePage(EscCommand.CODEPAGE.UYGUR)
                    esc.addSelectKanjiMode()
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                    // This call turns two mode flags on, and the following line feed prints under
                    // them. The next call turns every flag off, so the title and body use plain
                    // font A.
                    esc.addSelectPrintModes(
                        EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.OFF
                    )
                    esc.addPrintAndLineFeed()

                    esc.addSelectPrintModes(
                        EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF
                    )
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                    esc.addText("“到访不遇”通知单\n", "GB2312")
                    esc.addPrintAndFeedLines(1.toByte())

                    //表户信息
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT)
                    // The number is the literal DF followed directly by date1 and optUserId with
                    // no separator: date1 "0102" and optUserId "7" give DF01027.
                    esc.addText("编号：DF" + event.date1 + event.optUserId + "\n", "GB2312")
                    // userName and address are joined with no space. A null field prints as the
                    // text null, because string concatenation converts null that way.
                    esc.addText("尊敬的用户：" + event.userName + event.address+ "\n", "GB2312")
                    esc.addText("    您好！我公司工作人员于" + event.date2 + "到您家，进行入户安全检查，恰逢您家中无人，" +
                            "我们无法进户。由于本次进户工作量较大，我们不能在此久等，深表歉意！" + "请您及时与我们（服务电话：0000-00000000，00000000000）联系，" +
                            "预约下次时间，我们将为您提供更亲切、周到的服务。\n", "GB2312")

                    esc.addText("谢谢您的合作！\n", "GB2312")
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                    esc.addText("示例能源公司\n", "GB2312")
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                    //二维码
                    val `is` = resources.assets.open("images/qrcode4.png")
                    val bitmap = BitmapFactory.decodeStream(`is`)
                    esc.addRastBitImage(bitmap, bitmap.width, 0) //打印图片


                    //打印换行，满足打印机切纸位置
                    esc.addPrintAndFeedLines(3.toByte())
                    // esc.command holds boxed bytes. toTypedArray and ArrayUtils.toPrimitive turn
                    // them into a byte array for Base64, since sendEscCommand takes the command as
                    // a Base64 string.
                    val datas = esc.command
                    val mDatas = datas.toTypedArray()
                    val dataStr = Base64.encodeToString(
                        ArrayUtils.toPrimitive(mDatas)
                        , Base64.DEFAULT
                    )
                    try {
                        // The returned int is used as an index into ERROR_CODE.values(), so a
                        // result of n means the n-th declared constant. Any constant other than
                        // SUCCESS is shown through getErrorText.
                        val rel = MyApplication.instance.mGpService!!.sendEscCommand(mPrinterIndex, dataStr)
                        val result = GpCom.ERROR_CODE.values()[rel]
                        if (result != GpCom.ERROR_CODE.SUCCESS) {
                            Toast.makeText(applicationContext, GpCom.getErrorText(result), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }else{
                    // Unlike the other two handlers, this toast does not include the status value.
                    Toast.makeText(applicationContext, "打印机错误！", Toast.LENGTH_SHORT).show()
                }
            }

        } catch (e:RemoteException){
            e.printStackTrace()
        }
    }

    /*打印“安检情况”通知单*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(IOException::class)
    fun printAjqkBusFun(event: PrintAjqkBus) {
        // Same guard, setup and send path as printDfbyBusFun. This slip adds user, meter and
        // hazard fields, a signature line and fixed safety tips, and its error toast includes the
        // status value.
        try {
            if ( MyApplication.instance.mGpService!!
                    .getPrinterCommandType(mPrinterIndex) ==  GpCom.ESC_COMMAND
            ) {
                val status: Int =
                     MyApplication.instance.mGpService!!.queryPrinterStatus(mPrinterIndex, 500)
                if (status ==  GpCom.STATE_NO_ERR) {
                    val esc = EscCommand()
                    esc.addPrintAndFeedLines(1.toByte())

                    esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.CHINA)
                    esc.addSelectCodePage(EscCommand.CODEPAGE.UYGUR)
                    esc.addSelectKanjiMode()
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                    esc.addSelectPrintModes(
                        EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.OFF
                    )
                    esc.addPrintAndLineFeed()

                    esc.addSelectPrintModes(
                        EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF
                    )
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                    esc.addText("“安检情况”通知单\n", "GB2312")
                    esc.addPrintAndFeedLines(1.toByte())

                    //表户信息
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT)
                    // The number is AJ followed directly by date1 and optUserId, the same
                    // concatenation as the other notices.
                    esc.addText("通知单编号：AJ" + event.date1 + event.optUserId + "\n", "GB2312")
                    esc.addText("用户编号：" + event.userId+ "\n", "GB2312")
                    esc.addText("尊敬的用户：" + event.userName + event.address+ "\n", "GB2312")
                    esc.addText("表号：" + event.meterNumber+ "\n", "GB2312")
                    esc.addText("    您好！我公司工作人员于" + event.date2 + "到您家，进行入户安全检查\n", "GB2312")
                    esc.addText("表型：" + event.bxh + "\n", "GB2312")
                      esc.addText("表厂家：" + event.factoryName + "\n", "GB2312")
                    // lastChargePointer is printed as the current reading, with no formatting.
                    esc.addText("本次表数：" + event.lastChargePointer + "\n", "GB2312")
                    esc.addPrintAndFeedLines(1.toByte())


                    // Each hazard block is a centered divider followed by left-aligned content.
                    // Justification must go back to LEFT after each divider, or the content stays
                    // centered.
                    esc.addSelectJustification(JUSTIFICATION.CENTER)
                    esc.addText("-------隐患（自行整改）----\n", "GB2312");
                    esc.addSelectJustification(JUSTIFICATION.LEFT)
                    // danger_content_key and danger_content_key1 are printed exactly as given. A
                    // null value prints the text null.
                    esc.addText(event.danger_content_key + "\n", "GB2312")

                    esc.addSelectJustification(JUSTIFICATION.CENTER)
                    esc.addText("------隐患（上门整改）-----\n", "GB2312");
                    esc.addSelectJustification(JUSTIFICATION.LEFT)
                    esc.addText(event.danger_content_key1 + "\n", "GB2312")

                    esc.addPrintAndFeedLines(1.toByte())

                    esc.addText("安检员姓名：" + event.realname+ "\n", "GB2312")
                    esc.addText("客服电话：0000-00000000，00000000000\n", "GB2312")
                    esc.addPrintAndFeedLines(1.toByte())
                    // The blank feed after the signature label leaves an empty line on paper.
                    esc.addText("用户签字：\n", "GB2312");
                    esc.addPrintAndFeedLines(1.toByte())

                    // The safety tips are fixed text and do not use any event field.
                    esc.addText("-----燃气安全使用温馨提示----\n", "GB2312");
                    esc.addText(
                        "    1、使用天然气后请及时关闭灶具、燃气阀门。关上厨房门，" +
                                "并保持敞开通风。培养“人走火熄”的好习惯。\n", "GB2312");
                    esc.addText(
                        "    2、定期对燃气管道接口用肥皂水查漏，灶具软管两端务必用卡子紧固。" +
                                "禁止私自改动燃气管道和加装阀门管道。\n", "GB2312");
                    esc.addText("    3、燃气灶具、壁挂炉、热水器要由合法专业人员安装，在通风" +
                            "环境下使用，壁挂炉、热水器尾气有毒，必须畅通排到室外，无堵塞。\n", "GB2312");
                    esc.addText("    4、室内一旦闻到燃气异味或怀疑燃气泄漏，应冷静，" +
                            "严禁灶具点火用气，严禁开排气扇和任何电器" +
                            "此时，应及时关闭燃气管道总阀、打开门窗、并到室外拨打燃气公司服务电话，请求帮助。\n", "GB2312");
                    esc.addText("    5、连续三次打不着火，应停顿一会儿，确定燃气消散后，再重新打火。" +
                            "因为燃具虽未点着火，但燃气已多次释放，遇到明火极易燃爆。使用热水器尤其要注意这个问题。\n", "GB2312");
                    esc.addText("    6、燃气使用严禁离开人，以免溢出的汤水淋熄炉火，" +
                            "造成燃气泄漏。\n", "GB2312");
                    esc.addText("    7、长期外出应关闭室内燃气总阀，并保持室内通风。\n", "GB2312");
                    esc.addText("    8、如遇天然气其他问题，可直接拨打咨询电话0000-00000000，00000000000\n", "GB2312");
                    esc.addPrintAndFeedLines(1.toByte())

                    esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                    // The dash divider and the company line share the center justification set
                    // before them.
                    esc.addText("-  -  -  -  -  -  -  -  -  -  -\n", "GB2312");
                    esc.addText("示例能源公司\n", "GB2312")
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                    //二维码
                    val `is` = resources.assets.open("images/qrcode4.png")
                    val bitmap = BitmapFactory.decodeStream(`is`)
                    esc.addRastBitImage(bitmap, bitmap.width, 0) //打印图片


                    //打印换行，满足打印机切纸位置
                    esc.addPrintAndFeedLines(3.toByte())
                    // Same conversion as in printDfbyBusFun, done inline: boxed bytes to a byte
                    // array to a Base64 string.
                    val datas = esc.command
                    try {
                        val rel = MyApplication.instance.mGpService!!.sendEscCommand(
                            mPrinterIndex,
                            Base64.encodeToString(
                                ArrayUtils.toPrimitive(
                                    datas.toTypedArray<Byte>()
                                ), Base64.DEFAULT
                            )
                        )
                        val result = GpCom.ERROR_CODE.values()[rel]
                        if (result != GpCom.ERROR_CODE.SUCCESS) {
                            Toast.makeText(applicationContext, GpCom.getErrorText(result), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                } else {
                    // The status value is appended, so the user sees which status stopped
                    // printing.
                    Toast.makeText(
                        applicationContext,
                        "打印机错误！错误码 $status", Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /*打印燃气安全隐患整改通知书*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(IOException::class)
    fun printRqaqyhBusFun(event: PrintRqaqyhBus) {
        // These LogUtils.v calls mark the stages of this print in the log: start, data built,
        // sending, and then done or failed.
        LogUtils.v("-------------------打印开始----------------------")

        // Same guard and send path as the other handlers. The slip lists the detected hazards, two
        // ways to fix them and a refusal clause, then signature, inspector and date lines.
        try {
            if (MyApplication.instance.mGpService!!
                    .getPrinterCommandType(mPrinterIndex) == GpCom.ESC_COMMAND
            ) {
                val status: Int =
                    MyApplication.instance.mGpService!!.queryPrinterStatus(mPrinterIndex, 500)
                if (status == GpCom.STATE_NO_ERR) {
                    val esc = EscCommand()
                    esc.addPrintAndFeedLines(1.toByte())

                    esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.CHINA)
                    esc.addSelectCodePage(EscCommand.CODEPAGE.UYGUR)
                    esc.addSelectKanjiMode()
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                    esc.addSelectPrintModes(
                        EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.ON,
                        EscCommand.ENABLE.OFF
                    )
                    esc.addPrintAndLineFeed()

                    esc.addSelectPrintModes(
                        EscCommand.FONT.FONTA,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF,
                        EscCommand.ENABLE.OFF
                    )
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                    esc.addText("燃气安全隐患整改通知书\n", "GB2312")
                    esc.addPrintAndFeedLines(1.toByte())

                    //表户信息
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT)
                    // Uses the same DF prefix as printDfbyBusFun, so numbers from these two
                    // notices share the format DF, date1, optUserId.
                    esc.addText("通知单编号：DF" + event.date1+event.optUserId + "\n", "GB2312")
                    esc.addText("用户编号：" + event.userId+ "\n", "GB2312")
                    esc.addText("尊敬的用户：" + event.userName + event.address+ "\n", "GB2312")
                    esc.addText(
                        "    我公司安检人员于" + event.date2 + "来你处对燃气设备进行安全检查，" +
                                "在检查过程中发现如下问题\n", "GB2312"
                    )
                    // Justification is switched to CENTER for each divider and back to LEFT for
                    // its content, the same pattern as printAjqkBusFun.
                    esc.addSelectJustification(JUSTIFICATION.CENTER)
                    esc.addText("-------隐患（自行整改）----\n", "GB2312");
                    esc.addSelectJustification(JUSTIFICATION.LEFT)
                    esc.addText(event.danger_content_key+ "\n", "GB2312")

                    esc.addSelectJustification(JUSTIFICATION.CENTER)
                    esc.addText("------隐患（上门整改）-----\n", "GB2312");
                    esc.addSelectJustification(JUSTIFICATION.LEFT)
                    esc.addText(event.danger_content_key1 + "\n", "GB2312")

                    esc.addPrintAndFeedLines(1.toByte())

                    // Everything from here to the signature stays left-aligned, because nothing
                    // changes justification until the company line.
                    esc.addText("    现开具《燃气安全隐患整改通知书》，请予签字确认。" +
                            "为了您和家人的生命财产安全，请您选择以下方式进行整改\n", "GB2312")
                    esc.addText("一、公司上门整改\n", "GB2312")
                    esc.addText("    请与我们的现场安检人员确定一个双方都方便的时间以便我们上门整改，并收取相应的材料、人工费用。\n", "GB2312")
                    esc.addText("二、自行整改\n", "GB2312")
                    esc.addText("    请您务必于限改期限前按要求完成整改，届时我公司将组织复查，复查仍然存在安全隐患，我们将暂停对您供气。" +
                            "您的支持与配合是对我们莫大的帮助！谢谢！\n", "GB2312")
                    esc.addText("如果您拒绝签字或不同意加以整改，由此产生的一切后果将由您自行承担\n", "GB2312")
                    esc.addPrintAndFeedLines(1.toByte())

                    esc.addText("用户签名：\n", "GB2312")
                    // Each label is followed by one blank feed, leaving an empty line under the
                    // signature and inspector lines.
                    esc.addPrintAndFeedLines(1.toByte())
                    esc.addText("安检员：" + event.realname+ "\n", "GB2312")
                    esc.addPrintAndFeedLines(1.toByte())
                    // date2 also fills the visit date in the opening paragraph, so both show the
                    // same value.
                    esc.addText("安检日期：" + event.date2+ "\n", "GB2312")
                    // Right justification applies only to the company line. It is set back to
                    // CENTER before the image.
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);

                    esc.addText("示例能源公司\n", "GB2312")
                    esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
                    val `is` = resources.assets.open("images/qrcode4.png")
                    val bitmap = BitmapFactory.decodeStream(`is`)
                    esc.addRastBitImage(bitmap, bitmap.width, 0) //打印图片


                    //打印换行，满足打印机切纸位置
                    esc.addPrintAndFeedLines(3.toByte())
                    LogUtils.v("-------------------打印数据设置完毕----------------------")

                    val datas = esc.command
                    LogUtils.v("-------------------打印数据发送数据流----------------------")

                    try {
                        val rel = MyApplication.instance.mGpService!!.sendEscCommand(
                            mPrinterIndex,
                            Base64.encodeToString(
                                ArrayUtils.toPrimitive(
                                    datas.toTypedArray<Byte>()
                                ), Base64.DEFAULT
                            )
                        )
                        // The ordinal lookup and the toast work the same way as in
                        // printDfbyBusFun.
                        val result = GpCom.ERROR_CODE.values()[rel]
                        if (result != GpCom.ERROR_CODE.SUCCESS) {
                            Toast.makeText(applicationContext, GpCom.getErrorText(result), Toast.LENGTH_SHORT).show()
                        }
                        LogUtils.v("-------------------打印数据完成----------------------")
                    } catch (e: RemoteException) {
                        // Only a failure of the send is logged at this stage. A query failure goes
                        // to the outer catch without a log line.
                        LogUtils.v("-------------------打印数据异常----------------------")
                        e.printStackTrace()
                    }

                } else {
                    Toast.makeText(
                        applicationContext,
                        "打印机错误！错误码 $status", Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }
}
