/*
 * Drives one screen in three modes, picked by the "type" extra: 1 sends meter instructions, 2 adds
 * a meter to or removes it from the blacklist, and 3 looks up a customer. onCreate hides every
 * optional section, shows the ones the mode needs, and starts a chain. getArea fills the area
 * spinner, and outside mode 3 each area choice loads that area's factories into the factory
 * spinner. Refresh runs getData (meter lookup) or getUserData (customer lookup), and either one
 * stores the returned UserControlsBean and fills the views. Instruction and blacklist submissions
 * read that bean, the area captured at lookup time and the current factory choice, then rerun
 * getData after success.
 */
package com.pelsara.repair.activity.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.recyclerview.widget.RecyclerView
import com.pelsara.repair.R
import com.pelsara.repair.activity.ScanCodeActivity
import com.pelsara.repair.activity.bean.BlackData
import com.pelsara.repair.activity.bean.Dictionary
import com.pelsara.repair.activity.bean.InstructDLL
import com.pelsara.repair.activity.bean.InstructData
import com.pelsara.repair.activity.bean.UserControlsBean
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.bean.BaseGsonObserver
import com.pelsara.repair.activity.network.bean.BaseObserver2
import com.pelsara.repair.activity.network.bean.ResModel
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.repair.bean.RepairInfo
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.dialog.DialogUtils
import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.SystemConst
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserControlsActivity : BaseActivity() {
    /**
     * Screen mode from the launching intent. 0, the default when the extra is missing, matches
     * none of the branches in onCreate, so every optional section stays hidden.
     */
    private var type = 0
    /**
     * Areas from queryArea, in the same order as the area spinner's items, so a spinner position
     * indexes straight into this list.
     */
    var areaList = ArrayList<Dictionary>()
    private var factoryList = ArrayList<Dictionary>()
    /**
     * Instruction types offered for the meter last looked up, taken from the bean in initUserData.
     * Their positions match the instruction spinner's items.
     */
    private var instructDLLs = ArrayList<InstructDLL?>()
    /**
     * Position of the chosen area in areaList, or -1 before any choice. Both lookups refuse to run
     * while it is -1.
     */
    var selectSrea = -1
    /**
     * Position of the chosen factory in factoryList, or -1 before any choice. getData and both
     * submissions index factoryList with it.
     */
    private var selectFactory = -1
    /**
     * Chosen instruction position. initUserData resets it to -1 for each new meter, and
     * onOrderData refuses to send while it is -1.
     */
    private var selectDll = -1
    /**
     * Area position captured when a meter lookup succeeded. Submissions use it instead of
     * selectSrea, so moving the area spinner after a lookup does not change the area that is sent.
     */
    private var userArea = -1
    private var adapter: UserInstructAdapter? = null
    private var data_list = ArrayList<RepairInfo>()
    /**
     * Result of the last successful lookup. The click handlers and submit methods dereference it
     * with !!, so each of them requires a lookup to have succeeded first.
     */
    private var userBean: UserControlsBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_controls)
        // Read before any view changes, because the branches below and the refresh handler all
        // switch on it.
        type = intent.getIntExtra("type", 0)
        // Start from a state with every optional section hidden, so each mode only has to turn on
        // what it uses.
        findViewById<View>(R.id.ll_meterState).visibility = View.GONE
        findViewById<View>(R.id.v_meterState).visibility = View.GONE
        findViewById<View>(R.id.ll_zlgl).visibility = View.GONE
        findViewById<View>(R.id.ll_hmd).visibility = View.GONE
        findViewById<View>(R.id.ll_hmd2).visibility = View.GONE
        findViewById<View>(R.id.ll_hmd3).visibility = View.GONE
        findViewById<View>(R.id.ll_memo).visibility = View.GONE
        findViewById<View>(R.id.ll_memo2).visibility = View.GONE
        findViewById<View>(R.id.ll_order).visibility = View.GONE
        findViewById<View>(R.id.ll_blacklist).visibility = View.GONE
        findViewById<View>(R.id.ll_userSearch).visibility = View.GONE
        findViewById<View>(R.id.ll_factory).visibility = View.GONE
        findViewById<View>(R.id.ll_member).visibility = View.GONE
        findViewById<View>(R.id.userSearch).visibility = View.GONE
        // Each mode adds its own set of visible sections. Mode 3 also hides the scan control and
        // the meter info row and shows the meter type row.
        if (type != 0) {
            if (type == 1) {
                findViewById<TextView>(R.id.tv_title).text = "指令管理"
                findViewById<View>(R.id.ll_zlgl).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_order).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_factory).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_member).visibility = View.VISIBLE
            }
            if (type == 2) {
                findViewById<TextView>(R.id.tv_title).text = "物联网表黑名单"
                findViewById<View>(R.id.ll_hmd).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_hmd2).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_hmd3).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_meterState).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_factory).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_member).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_memo).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_memo2).visibility = View.VISIBLE
            }
            if (type == 3) {
                findViewById<TextView>(R.id.tv_title).text = "客户查询"
                findViewById<View>(R.id.userSearch).visibility = View.VISIBLE
                findViewById<View>(R.id.v_meterState).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_hmd).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_userSearch).visibility = View.VISIBLE
                // Hidden in customer-lookup mode, so the scanner, which fills the meter number
                // field, cannot be reached there.
                findViewById<View>(R.id.ll_sm).visibility = View.GONE
                findViewById<View>(R.id.ll_memo2).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_meterInfo).visibility = View.GONE
                findViewById<View>(R.id.ll_meterType).visibility = View.VISIBLE
                findViewById<View>(R.id.v_MeterType).visibility = View.VISIBLE
            }
        }
        findViewById<View>(R.id.toolbarBack).setOnClickListener { finish() }
        // Refresh picks the lookup by mode: by customer number in mode 3, by meter number in every
        // other mode.
        findViewById<View>(R.id.ll_refresh).setOnClickListener {
            if (type == 3) {
                getUserData()
            } else {
                getData()
            }
        }
        // Opens UserRecordsActivity for the current customer with type 0. The next handler does
        // the same with type 1.
        findViewById<View>(R.id.tv_jf).setOnClickListener {
            if (TextUtils.isEmpty(userBean!!.gasUserID)) {
                ToastUtils.toastInfo("客户不能为空")
                return@setOnClickListener
            }
            val intent = Intent(this@UserControlsActivity, UserRecordsActivity::class.java)
            // Taken from selectSrea, so this is the area selected in the spinner now, not
            // necessarily the one used for the lookup.
            intent.putExtra("areaCode", areaList[selectSrea].value)
            intent.putExtra("gasUserId", userBean!!.gasUserID)
            intent.putExtra("type", 0)
            startActivity(intent)
        }
        findViewById<View>(R.id.tv_hc).setOnClickListener {
            if (TextUtils.isEmpty(userBean!!.gasUserID)) {
                ToastUtils.toastInfo("客户不能为空")
                return@setOnClickListener
            }
            val intent = Intent(this@UserControlsActivity, UserRecordsActivity::class.java)
            intent.putExtra("areaCode", areaList[selectSrea].value)
            intent.putExtra("gasUserId", userBean!!.gasUserID)
            intent.putExtra("type", 1)
            startActivity(intent)
        }
        // Starts the scanner through launcher, and its result arrives in handleScanResult.
        findViewById<View>(R.id.ll_sm).setOnClickListener {
            val intent = Intent(this@UserControlsActivity, ScanCodeActivity::class.java)
            launcher.launch(intent)
        }
        findViewById<View>(R.id.btn_order).setOnClickListener { onOrderData() }
        // One handler serves both buttons. Its argument, 1 or 2, becomes the Type field of the
        // blacklist request.
        findViewById<View>(R.id.btn_addBlack).setOnClickListener { onBlackData(1) }
        findViewById<View>(R.id.btn_delBlack).setOnClickListener { onBlackData(2) }
        // Loading areas is the first link of the chain, and every spinner and lookup depends on
        // it.
        getArea()
    }

    /**
     * Fetches the area dictionary on the IO scheduler and handles the result on the main thread,
     * where views may be touched. A loading tip stays up until one of the callbacks dismisses it.
     */
    fun getArea() {
        ToastUtils.toastLoading(this)
        RepairApi.getApiUrl().queryArea()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<Dictionary>>() {
                override fun onSuccess(result: ArrayList<Dictionary>?) {
                    ToastUtils.dismissTipDialog()
                    // A null result leaves the previous list and spinner unchanged.
                    if (null != result) {
                        areaList = result
                        // The spinner is rebuilt only after areaList is replaced, so its positions
                        // line up with the new list.
                        initSpinner()
                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastInfo(errorMsg!!)
                }
            })
    }

    /**
     * Loads the factories for one area code. It is called from the area spinner on each choice
     * outside mode 3. It replaces factoryList and rebuilds the factory spinner, but leaves
     * selectFactory as it was until the new spinner reports a choice.
     */
    fun getFactory(areaCode: String) {
        ToastUtils.toastLoading(this)
        RepairApi.getApiUrl().queryFactory(areaCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<Dictionary>>() {
                override fun onSuccess(result: ArrayList<Dictionary>?) {
                    ToastUtils.dismissTipDialog()
                    if (null != result) {
                        factoryList = result
                        initFactorySpinner()
                    }
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastInfo(errorMsg!!)
                }
            })
    }

    /**
     * Builds the area spinner from area names in list order, so the pos the listener receives
     * indexes areaList directly. A null name throws.
     */
    fun initSpinner() {
        val list = ArrayList<String>()
        for (dictionary in areaList) {
            list.add(dictionary.name!!)
        }
        val adapter1 = ArrayAdapter<String>(this, R.layout.list_item_string, list)
        findViewById<Spinner>(R.id.sp_area).onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                selectSrea = pos
                // The mode-3 customer lookup needs no factory, so the factory request is skipped
                // there.
                if (type != 3) {
                    getFactory(areaList[pos].value!!)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        }
        findViewById<Spinner>(R.id.sp_area).adapter = adapter1
    }

    /**
     * Same pattern for factories, labelled by mfName. The chosen position goes to selectFactory,
     * from which getData and the submissions read mfID and mfName.
     */
    fun initFactorySpinner() {
        val list = ArrayList<String>()
        for (dictionary in factoryList) {
            list.add(dictionary.mfName!!)
        }
        val adapter1 = ArrayAdapter<String>(this, R.layout.list_item_string, list)
        findViewById<Spinner>(R.id.factory).onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                selectFactory = pos
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        }
        findViewById<Spinner>(R.id.factory).adapter = adapter1
    }

    /**
     * Fills the instruction spinner from instructDLLs. Choosing an entry whose name contains 累计气量值
     * shows the BiaoDiPointer input row, and any other entry hides it. onOrderData applies the
     * same name test to make that input required.
     */
    fun initInstructDLL() {
        val list = ArrayList<String>()
        for (dll in instructDLLs) {
            list.add(dll!!.name!!)
        }
        val adapter1 = ArrayAdapter<String>(this, R.layout.list_item_string, list)
        findViewById<Spinner>(R.id.sp_InstructDLL).onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                selectDll = pos
                val name = instructDLLs[selectDll]!!.name
                if (name!!.contains("累计气量值")) {
                    findViewById<View>(R.id.ll_biaoDi).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.ll_biaoDi).visibility = View.GONE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                LogUtils.v(".....onNothingSelected")
            }
        }
        findViewById<Spinner>(R.id.sp_InstructDLL).adapter = adapter1
    }

    /**
     * Meter lookup. It checks area, factory and meter number in that order, stopping with a toast
     * at the first one missing, then queries by area value, factory id, factory name and meter
     * number. It is also the reload step after a successful submission.
     */
    fun getData() {
        // Cleared first, so even a rejected or failed lookup leaves the reason field empty. A
        // reload after a blacklist change therefore starts with no reason.
        findViewById<EditText>(R.id.et_memo).setText("")
        if (selectSrea == -1) {
            ToastUtils.toastInfo("请选择所属区域")
            return
        }
        if (selectFactory == -1) {
            ToastUtils.toastInfo("请选择所属表厂")
            return
        }
        // Trimmed, so input made only of spaces counts as empty.
        val memberNo = findViewById<EditText>(R.id.memberNo).text.toString().trim()
        if (TextUtils.isEmpty(memberNo)) {
            ToastUtils.toastInfo("请填写气表编号")
            return
        }
        // Captures the area position now. On success it becomes userArea, so later submissions
        // send the area used for this lookup even if the spinner changes while the request runs.
        val area = selectSrea
        ToastUtils.toastLoading(this)
        RepairApi.getApiUrl().queryNetMeterUser(areaList[selectSrea].value, factoryList[selectFactory].mfID,
                factoryList[selectFactory].mfName, memberNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseGsonObserver<UserControlsBean>() {
                    override fun onSuccess(result: UserControlsBean?) {
                        ToastUtils.dismissTipDialog()
                        // A null body shows the empty-data view. The previous bean and the views
                        // filled from it are not cleared.
                        if (null != result) {
                            userBean = result
                            userArea = area
                            findViewById<View>(R.id.ll_main).visibility = View.VISIBLE
                            initUserData()
                        } else {
                            findViewById<View>(R.id.tv_empty_data).visibility = View.VISIBLE
                            ToastUtils.toastInfo("查询不到此客户！")
                        }
                    }

                    override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                        ToastUtils.dismissTipDialog()
                        findViewById<View>(R.id.tv_empty_data).visibility = View.VISIBLE
                        ToastUtils.toastFail(errorMsg!!)
                    }
                })
    }

    /**
     * Customer lookup for mode 3. It needs only an area and a customer number, and shows a hit
     * through initUserTypeData. It does not set userArea.
     */
    fun getUserData() {
        if (selectSrea == -1) {
            ToastUtils.toastInfo("请选择所属区域")
            return
        }
        val userNo = findViewById<EditText>(R.id.userNo).text.toString().trim()
        if (TextUtils.isEmpty(userNo)) {
            ToastUtils.toastInfo("请填写客户编号")
            return
        }
        ToastUtils.toastLoading(this)
        RepairApi.getApiUrl().queryuser(areaList[selectSrea].value, userNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseGsonObserver<UserControlsBean?>() {
                    override fun onSuccess(result: UserControlsBean?) {
                        ToastUtils.dismissTipDialog()
                        if (null != result) {
                            userBean = result
                            findViewById<View>(R.id.ll_main).visibility = View.VISIBLE
                            initUserTypeData()
                        } else {
                            findViewById<View>(R.id.tv_empty_data).visibility = View.VISIBLE
                            ToastUtils.toastInfo("查询不到此客户！")
                        }
                    }

                    override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                        ToastUtils.dismissTipDialog()
                        findViewById<View>(R.id.tv_empty_data).visibility = View.VISIBLE
                        ToastUtils.toastFail(errorMsg!!)
                    }
                })
    }

    /**
     * Shows a meter lookup result. The balance view takes accountBalance when it is zero or more.
     * If ownFeeMoney is above zero it then overwrites that with the fee, prefixed by a minus and
     * in red. For example, balance 0 with a positive fee ends as the negative fee in red. If
     * neither case applies, the view keeps its earlier text.
     */
    fun initUserData() {
        findViewById<TextView>(R.id.tv_GasUserID).text = userBean!!.gasUserID
        findViewById<TextView>(R.id.tv_UserName).text = userBean!!.userName
        findViewById<TextView>(R.id.tv_Addr).text = userBean!!.addr
        findViewById<TextView>(R.id.tv_FactoryName).text = userBean!!.factoryName
        findViewById<TextView>(R.id.tv_MeterNumber).text = userBean!!.meterNumber
        findViewById<TextView>(R.id.tv_GasUserID).text = userBean!!.gasUserID
        findViewById<TextView>(R.id.et_StatueName).text = userBean!!.statueName
        findViewById<TextView>(R.id.et_memo2).text = userBean!!.memo
        if (null != userBean!!.accountBalance && userBean!!.accountBalance!! >= 0) {
            findViewById<TextView>(R.id.tv_ey).text = userBean!!.accountBalance.toString()
            findViewById<TextView>(R.id.tv_ey).setTextColor(Color.BLACK)
        }
        if (null != userBean!!.ownFeeMoney && userBean!!.ownFeeMoney!! > 0) {
            findViewById<TextView>(R.id.tv_ey).text = "-" + userBean!!.ownFeeMoney
            findViewById<TextView>(R.id.tv_ey).setTextColor(Color.RED)
        }
        // Throws if the bean has no instruction list. selectDll is reset so the previous meter's
        // choice is not reused. The spinner is rebuilt only when the list has entries.
        instructDLLs = userBean!!.instructDLL!!
        selectDll = -1
        if (instructDLLs.size > 0) {
            initInstructDLL()
        }
        findViewById<View>(R.id.ll_hmd2).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_hmd3).visibility = View.VISIBLE
        // Mode 1 lists the instruction records in the shared list, and the count shows 0 when the
        // bean has none.
        if (type == 1) {
            findViewById<TextView>(R.id.txt_record).text = "指令记录"
            findViewById<TextView>(R.id.num).text = if (userBean!!.instructData == null) "0" else userBean!!.instructData!!.size.toString()
            initInstructView(userBean!!.instructData)
        }
        // Mode 2 shows the blacklist controls. A blackState equal to 是 shows only the remove
        // button, the blacklisted state label and a prompt for a removal reason. Any other value
        // shows the add button and a prompt for an adding reason.
        if (type == 2) {
            findViewById<View>(R.id.ll_submit).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_blacklist).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_userSearch).visibility = View.VISIBLE
            if (userBean!!.blackState.equals("是")) {
                findViewById<View>(R.id.btn_addBlack).visibility = View.GONE
                findViewById<View>(R.id.btn_delBlack).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.btn_delBlack).visibility = View.GONE
                findViewById<View>(R.id.btn_addBlack).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_meterState).text = if (userBean!!.blackState.equals("是")) "黑名单" else "正常"
            val s = if (userBean!!.blackState.equals("是")) "撤销原因" else "加入原因"
            findViewById<TextView>(R.id.txt_memo).text = s
            findViewById<EditText>(R.id.et_memo).hint = "请输入$s"
            findViewById<TextView>(R.id.txt_record).text = "黑名单记录"
            findViewById<TextView>(R.id.num).text = if (userBean!!.blackListData == null) "0" else userBean!!.blackListData!!.size.toString()
            initBlackView(userBean!!.blackListData)
        }
    }

    /**
     * Shows a customer lookup result. Meter type and gasUserState take the places of meter number
     * and statueName, and no instruction or blacklist list is built. Only a balance above zero is
     * shown here, so a zero balance keeps the view's earlier text unless a fee overwrites it.
     */
    fun initUserTypeData() {
        findViewById<View>(R.id.ll_submit).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_GasUserID).text = userBean!!.gasUserID
        findViewById<TextView>(R.id.tv_UserName).text = userBean!!.userName
        findViewById<TextView>(R.id.tv_Addr).text = userBean!!.addr
        findViewById<TextView>(R.id.tv_FactoryName).text = userBean!!.factoryName
        findViewById<TextView>(R.id.tv_MeterType).text = userBean!!.meterType
        findViewById<TextView>(R.id.et_StatueName).text = userBean!!.gasUserState
        findViewById<TextView>(R.id.et_memo2).text = userBean!!.memo
        if (null != userBean!!.accountBalance && userBean!!.accountBalance!! > 0) {
            findViewById<TextView>(R.id.tv_ey).text = userBean!!.accountBalance.toString()
            findViewById<TextView>(R.id.tv_ey).setTextColor(Color.BLACK)
        }
        if (null != userBean!!.ownFeeMoney && userBean!!.ownFeeMoney!! > 0) {
            findViewById<TextView>(R.id.tv_ey).text = "-" + userBean!!.ownFeeMoney
            findViewById<TextView>(R.id.tv_ey).setTextColor(Color.RED)
        }
        findViewById<View>(R.id.ll_hmd3).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_submit).visibility = View.VISIBLE
    }

    /**
     * Replaces the shared record list with instruction rows. When a row asks for a resend (type 0)
     * or a revoke (any other type), a confirmation dialog opens first, and the closure it gets
     * holds this activity, the row's data and the type.
     */
    fun initInstructView(list: ArrayList<InstructData>?) {
        val adapter1 = UserInstructAdapter(this, list, object : UserInstructAdapter.OnItemClickListeren {
            override fun updateInstruct(type: Int, data: InstructData) {
                DialogUtils.customDialog(this@UserControlsActivity, "温馨提示", "确定要【" + (if (0 == type) "重发" else "撤销") + "】这条指令吗？",
                        UserControlsActivityInitInstructViewAdapterUpdateInstructClosure(this@UserControlsActivity, data, type))
            }
        })
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter1
    }

    /**
     * Puts blacklist rows into the same RecyclerView, replacing whatever adapter an earlier lookup
     * set.
     */
    fun initBlackView(list: ArrayList<BlackData>?) {
        val adapter1 = UserBlackAdapter(this, list, UserControlsActivityInitBlackViewAdapterClosure())
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter1
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * activity result API requires.
     */
    val launcher = registerForActivityResult<Intent, ActivityResult>(
            StartActivityForResult()
    ) { result: ActivityResult ->
        val resultCode = result.resultCode
        val data = result.data
        // Cancelled or failed scans are ignored.
        if (resultCode == Activity.RESULT_OK) {
            handleScanResult(data)
        }
    }

    /**
     * Writes the scanned text into the meter number field even when it is empty, then warns. The
     * lookup itself still waits for refresh.
     */
    private fun handleScanResult(data: Intent?) {
        if (null != data) {
            val s = data.getStringExtra("result")
            findViewById<EditText>(R.id.memberNo).setText(s)
            if (TextUtils.isEmpty(s)) {
                ToastUtils.toastInfo("扫码失败")
            }
        }
    }

    /**
     * Validates, asks for confirmation, then sends an instruction. The checks run in this order:
     * customer present, instruction chosen, meter reading filled in for 累计气量值 instructions, and
     * fewer than 3 pending instructions.
     */
    fun onOrderData() {
        if (TextUtils.isEmpty(userBean!!.gasUserID)) {
            ToastUtils.toastInfo("客户不能为空")
            return
        }
        if (selectDll == -1) {
            ToastUtils.toastInfo("请选择指令")
            return
        }
        val name = instructDLLs[selectDll]!!.name
        if (name!!.contains("累计气量值") && TextUtils.isEmpty(findViewById<EditText>(R.id.BiaoDiPointer).text.toString().trim { it <= ' ' })) {
            ToastUtils.toastInfo("请填写本次表底数！")
            return
        }
        // Count instructions still waiting to be issued, stopping once the limit is reached
        var num = 0
        // Counts records whose Issued is 0. For example, statuses 0, 1, 0, 0 reach 3 at the fourth
        // record and the send is refused, while 0, 1, 0 gives 2 and passes.
        if (null != userBean!!.instructData) {
            for (data in userBean!!.instructData!!) {
                if (data!!.Issued == 0) {
                    num++
                    if (num >= 3) break
                }
            }
        }
        if (num >= 3) {
            ToastUtils.toastInfo("待下发的指令不能大于3次！")
            return
        }
        // Code 1 from the dialog means confirmed. Any other code sends nothing.
        DialogUtils.customDialog(this, "温馨提示", "确定要下发【$name】指令吗？") { code ->
            if (code == 1) {
                val map: HashMap<String, Any> = HashMap()
                // The area comes from userArea, captured by the last meter lookup. The factory
                // comes from the spinner's current choice.
                map["AreaCode"] = areaList[userArea].value!!
                map["TypeID"] = instructDLLs[selectDll]!!.value!!
                map["TypeName"] = instructDLLs[selectDll]!!.name!!
                map["MeterNumber"] = userBean!!.meterNumber!!
                map["FactoryId"] = factoryList[selectFactory].mfID!!
                map["FactoryName"] = factoryList[selectFactory].mfName!!
                map["GasUserID"] = userBean!!.gasUserID!!
                // OptUser joins the logged-in user's id and name with an underscore. For example,
                // id 7 and name abc give 7_abc.
                map["OptUser"] = SystemConst.getInstance().repairUser!!.userID + "_" + SystemConst.getInstance().repairUser!!.userName
                // Sent for every instruction type with whatever the field holds, even when its row
                // is hidden.
                map["BiaoDiPointer"] = this.findViewById<EditText>(R.id.BiaoDiPointer).text.toString().trim { it <= ' ' }
                map["Type"] = 1
                updateUserInstruct(map)
            }
        }
    }

    /**
     * Posts the instruction map. A retCode of 00 counts as success and triggers getData, which
     * reruns the meter lookup so the record list and the pending count include the new
     * instruction. Any other code shows the server's message.
     */
    fun updateUserInstruct(map: HashMap<String, Any>) {
        ToastUtils.toastLoading(this)
        RepairApi.getApiUrl().editInstruct(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver2<ResModel>() {
                    override fun onSuccess(result: ResModel) {
                        ToastUtils.dismissTipDialog()
                        if (result.retCode.equals("00")) {
                            ToastUtils.toastSuccess("提交成功")
                            getData()
                        } else {
                            ToastUtils.toastFail(result.message)
                        }
                    }

                    override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                        ToastUtils.dismissTipDialog()
                        ToastUtils.toastInfo(errorMsg!!)
                    }
                })
    }

    /**
     * Type 1 adds and 2 removes. Both need the reason text, and the request uses lowercase keys,
     * unlike the instruction request.
     */
    fun onBlackData(type: Int) {
        if (TextUtils.isEmpty(userBean!!.gasUserID)) {
            ToastUtils.toastInfo("客户不能为空")
            return
        }
        val title = if (type == 1) "加入" else "撤销"
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_memo).text.toString().trim { it <= ' ' })) {
            ToastUtils.toastInfo("请填写" + title + "黑名单原因！")
            return
        }

        DialogUtils.customDialog(this, "温馨提示", "确定要【$title】黑名单吗？") { code ->
            if (code == 1) {
                val map: HashMap<String, Any> = HashMap()
                // Same split as in onOrderData: the area from userArea, the factory from the
                // spinner's current choice.
                map["areacode"] = areaList[userArea].value!!
                map["meternumber"] = userBean!!.meterNumber!!
                map["factoryid"] = factoryList[selectFactory].mfID!!
                map["factoryname"] = factoryList[selectFactory].mfName!!
                map["gasuserid"] = userBean!!.gasUserID!!
                map["optname"] = SystemConst.getInstance().repairUser!!.userID + "_" + SystemConst.getInstance().repairUser!!.userName
                map["reason"] = this.findViewById<EditText>(R.id.et_memo).text.toString().trim { it <= ' ' }
                map["Type"] = type
                updateBlack(map)
            }
        }
    }

    /**
     * Same flow as updateUserInstruct, against the blacklist endpoint. A successful change reloads
     * through getData, which also clears the reason field and switches which blacklist button is
     * visible.
     */
    fun updateBlack(map: HashMap<String, Any>) {
        ToastUtils.toastLoading(this)
        RepairApi.getApiUrl().editblacklist(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver2<ResModel>() {
                    override fun onSuccess(result: ResModel) {
                        ToastUtils.dismissTipDialog()
                        if (result.retCode.equals("00")) {
                            ToastUtils.toastSuccess("提交成功")
                            getData()
                        } else {
                            ToastUtils.toastFail(result.message)
                        }
                    }

                    override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                        ToastUtils.dismissTipDialog()
                        ToastUtils.toastInfo(errorMsg!!)
                    }
                })
    }
}
