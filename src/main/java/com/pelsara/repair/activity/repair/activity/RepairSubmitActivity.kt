/*
 * Collects a repair request and sends it to the repair server. On open it fills the user-type and
 * project-type spinners from dictionaries. Picking a user type reloads the districts, and changing
 * the project type clears the chosen repair items. Items come back as a map from the content-list
 * screen, and photos come from a camera-only selector. Submit checks the required fields, uploads
 * any photos, then posts the form with the returned file URL through addRepair, which closes the
 * screen on success.
 */
package com.pelsara.repair.activity.repair.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.imageselector.utils.ImageSelector
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.BxContentBean
import com.pelsara.repair.activity.network.api.RepairApi
import com.pelsara.repair.activity.network.bean.BaseGsonObserver
import com.pelsara.repair.activity.network.bean.BasePageObserver
import com.pelsara.repair.activity.network.bean.ResponModel
import com.pelsara.repair.activity.network.bean.ToastUtils
import com.pelsara.repair.activity.sc.adapter.PhotoListAdapter
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.SystemConst
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * 报修录入：用户类型、片区（GetCompany）、项目类型（GetDictionaries），报修内容（RepairContentListActivity），
 * 现场照片（FileUpload），提交 AddRepair
 */
class RepairSubmitActivity : BaseActivity() {
    /**
     * Request code for the photo selector; its result adds paths in onActivityResult.
     */
    private val REQUEST1 = 1
    /**
     * Request code for the repair-content list, whose result is taken only with resultCode 1 and
     * non-null data.
     */
    private val REQUEST2 = 2
    /**
     * Each list backs one spinner index for index, so a spinner's selected position picks the bean
     * whose value is sent.
     */
    private var userTypes = ArrayList<BxContentBean>()
    private var companys = ArrayList<BxContentBean>()
    private var projectTypes = ArrayList<BxContentBean>()
    /**
     * Chosen repair items as the content screen returns them; null until it does, and set back to
     * null whenever the project type changes.
     */
    private var contents: HashMap<String, BxContentBean>? = null
    /**
     * Photo paths for the strip; the empty string is the add-photo slot, kept last because new
     * paths go in at index 0.
     */
    private val photos = ArrayList<String>()
    private var photoAdapter: PhotoListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_submit)
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<Spinner>(R.id.sp_userType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Parses the type's value as an Int for GetCompany, so each selection replaces the
                // district list.
                getCompany(userTypes[pos].value.toInt())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        findViewById<Spinner>(R.id.sp_projectType).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Items depend on the project type, so a new type drops the old choice and blanks
                // the field, which submit then reports as missing.
                contents = null
                findViewById<TextView>(R.id.tv_content).text = ""
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        findViewById<TextView>(R.id.tv_content).setOnClickListener {
            val pos = findViewById<Spinner>(R.id.sp_projectType).selectedItemPosition
            val intent = Intent(this, RepairContentListActivity::class.java)
            // Sends the selected project type so the list shows its items; with nothing selected
            // the list opens without it.
            if (pos >= 0) intent.putExtra("xmtype", projectTypes[pos].value)
            startActivityForResult(intent, REQUEST2)
        }
        photos.add("")
        findViewById<RecyclerView>(R.id.rv_photo).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        photoAdapter = PhotoListAdapter(this, 3, photos, object : PhotoListAdapter.OnItemClickListeren {
            override fun onItemClick(filePath: String, position: Int) {
                // Only the empty add slot opens the selector; tapping an existing photo does
                // nothing.
                if (TextUtils.isEmpty(filePath)) ImageSelector.builder().onlyTakePhoto(true).start(this@RepairSubmitActivity, REQUEST1)
            }

            override fun onLongItemClick(filePath: String, position: Int) {}
        })
        findViewById<RecyclerView>(R.id.rv_photo).adapter = photoAdapter
        findViewById<TextView>(R.id.tv_submit).setOnClickListener { submit() }
        getDictionaries("UserType", R.id.sp_userType, userTypes)
        getDictionaries("ProjectType", R.id.sp_projectType, projectTypes)
    }

    private fun fillSpinner(id: Int, list: ArrayList<BxContentBean>) {
        // Shows each bean's text, while the bean stays at the same index in list.
        findViewById<Spinner>(id).adapter = ArrayAdapter(this, R.layout.list_item_string, list.map { it.text })
    }

    /**
     * Loads on the io scheduler and delivers on the main thread. It refills list in place, so the
     * field passed in stays the same object; a null result leaves the spinner empty.
     */
    fun getDictionaries(type: String, spinnerId: Int, list: ArrayList<BxContentBean>) {
        RepairApi.getApiUrl().getDictionaries(type)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<BxContentBean>>() {
                override fun onSuccess(result: ArrayList<BxContentBean>?) {
                    list.clear()
                    if (result != null) list.addAll(result)
                    fillSpinner(spinnerId, list)
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }

    /**
     * Same pattern as getDictionaries, refilling companys for the district spinner.
     */
    fun getCompany(userType: Int) {
        RepairApi.getApiUrl().getCompany(userType)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<ArrayList<BxContentBean>>() {
                override fun onSuccess(result: ArrayList<BxContentBean>?) {
                    companys.clear()
                    if (result != null) companys.addAll(result)
                    fillSpinner(R.id.sp_company, companys)
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }

    private fun text(id: Int): String = findViewById<TextView>(id).text.toString().trim()

    fun submit() {
        // Stops at the first empty field and shows that view's hint as the prompt; tv_content
        // shows the chosen item names, so it is empty when none are picked.
        for (id in intArrayOf(R.id.et_name, R.id.et_phone, R.id.et_address, R.id.tv_content)) {
            if (TextUtils.isEmpty(text(id))) {
                ToastUtils.toastInfo(findViewById<TextView>(id).hint.toString())
                return
            }
        }
        // The position is negative while the district spinner has no items, for example before
        // getCompany has answered.
        if (findViewById<Spinner>(R.id.sp_company).selectedItemPosition < 0) {
            ToastUtils.toastInfo("请选择所属片区")
            return
        }
        // The loading dialog stays up across the upload and the form post; each failure and the
        // final success dismiss it.
        ToastUtils.toastLoading(this)
        // Leaves out the empty add slot; with no photos the form is posted at once with an empty
        // Photo value.
        val files = photos.filter { !TextUtils.isEmpty(it) }
        if (files.isEmpty()) {
            addRepair("")
            return
        }
        val parts: MutableList<MultipartBody.Part> = ArrayList()
        for (path in files) {
            val file = File(path)
            // All photos share the form field name file and are sent together in one request.
            parts.add(MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MultipartBody.FORM, file)))
        }
        RepairApi.getApiUrl().fileUpload(parts)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BasePageObserver<String>() {
                override fun onSuccess(result: ResponModel<String>) {
                    addRepair(result.getFileurl())
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }

    /**
     * Reads the form and spinners when called, which is after any upload has returned, and needs a
     * logged-in repairUser and a chosen contents map.
     */
    fun addRepair(photoUrls: String) {
        val user = SystemConst.getInstance().repairUser!!
        val map = HashMap<String, String>()
        map["RepairMan"] = text(R.id.et_name)
        map["RepairPhone"] = text(R.id.et_phone)
        map["RepairAddress"] = text(R.id.et_address)
        map["GasUserType"] = userTypes[findViewById<Spinner>(R.id.sp_userType).selectedItemPosition].value
        map["CompanyID"] = companys[findViewById<Spinner>(R.id.sp_company).selectedItemPosition].value
        map["ProjectType"] = projectTypes[findViewById<Spinner>(R.id.sp_projectType).selectedItemPosition].value
        // Names and ids come from the same unmodified map, so their orders match: a map iterating
        // 3 to Leak then 7 to Valve gives Leak,Valve and 3,7.
        map["RepairContent"] = contents!!.values.joinToString(",") { it.text }
        map["RepairItem"] = contents!!.keys.joinToString(",")
        map["Memo"] = text(R.id.et_memo)
        map["Photo"] = photoUrls
        map["BusinessType"] = "1"
        map["UserID"] = user.userID
        map["UserName"] = user.userName
        RepairApi.getApiUrl().addRepair(map)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseGsonObserver<Any>() {
                override fun onSuccess(result: Any?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastSuccess("报修成功")
                    finish()
                }

                override fun onFailure(e: Throwable?, code: Int, errorMsg: String?) {
                    ToastUtils.dismissTipDialog()
                    ToastUtils.toastFail(errorMsg!!)
                }
            })
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST1 && data != null) {
            // Each returned path is inserted at index 0, which keeps the add slot last; the
            // adapter then gets the same list.
            for (path in data.getStringArrayListExtra("select_result")!!) photos.add(0, path)
            photoAdapter!!.setList(photos)
        }
        if (requestCode == REQUEST2 && resultCode == 1 && data != null) {
            // The returned map replaces any earlier choice, and the field shows its names joined
            // by commas.
            contents = data.getSerializableExtra("data") as HashMap<String, BxContentBean>
            findViewById<TextView>(R.id.tv_content).text = contents!!.values.joinToString(",") { it.text }
        }
    }
}
