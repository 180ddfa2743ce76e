package com.pelsara.repair.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import com.pelsara.repair.R
import com.pelsara.repair.activity.bean.CompanyBean
import com.pelsara.repair.activity.bean.CompanyFactory
import com.pelsara.repair.activity.network.SystemUrl
import com.pelsara.repair.core.BaseActivity
import com.pelsara.repair.core.util.MeterReaderUtils
import com.pelsara.repair.core.util.ShareUtil
import com.pelsara.repair.core.util.SnackbarUtil
import com.pelsara.repair.core.util.SystemConst
import com.orhanobut.logger.Logger

class ConfigActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.config)
        // These keys match the ones conf writes, so the form reopens with the last saved values; a
        // key read as null leaves its field as the layout sets it.
        val ipStr = ShareUtil.getString("ip", this)
        val portStr = ShareUtil.getString("port", this)

        val scIpStr = ShareUtil.getString("scIp", this)
        val scPortStr = ShareUtil.getString("scPort", this)

        val bxipStr = ShareUtil.getString("bxIp", this)
        val bxPortStr = ShareUtil.getString("bxPort", this)

        if(ipStr!=null)
            this.findViewById<EditText>(R.id.ip).setText(ipStr);
        if(portStr!=null)
            this.findViewById<EditText>(R.id.port).setText(portStr);
        if(scIpStr!=null)
            this.findViewById<EditText>(R.id.scIp).setText(scIpStr);
        if(scPortStr!=null)
            this.findViewById<EditText>(R.id.scPort).setText(scPortStr);
        if(bxipStr!=null)
            this.findViewById<EditText>(R.id.bxIp).setText(bxipStr);
        if(bxPortStr!=null)
            this.findViewById<EditText>(R.id.bxPort).setText(bxPortStr);


        // Back closes the screen without saving anything.
        findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { finish() }

        findViewById<LinearLayout>(R.id.submit).setOnClickListener { conf() }

    }



    /**
     * Stops at the first failing check, so at most one error shows and nothing is saved until all
     * six fields are non-blank.
     */
    fun conf(){

        var submit = findViewById<LinearLayout>(R.id.submit);
        hideKeyboard(submit);

        // Checks run on all IPs first, then on ports; a value of only spaces counts as empty.
        if(findViewById<EditText>(R.id.ip).text.trim().isEmpty()){
            SnackbarUtil.showError(findViewById<EditText>(R.id.ip),"IP不允许为空")
            return;
        }
        if(findViewById<EditText>(R.id.scIp).text.trim().isEmpty()){
            SnackbarUtil.showError(findViewById<EditText>(R.id.ip),"IP不允许为空")
            return;
        }
        if(TextUtils.isEmpty(findViewById<EditText>(R.id.bxIp).text.trim())){
            SnackbarUtil.showError(findViewById<EditText>(R.id.ip),"IP不允许为空")
            return;
        }
        if(findViewById<EditText>(R.id.port).text.trim().isEmpty()){
            SnackbarUtil.showError(findViewById<EditText>(R.id.port),"端口不允许为空")
            return;
        }
        if(findViewById<EditText>(R.id.scPort).text.trim().isEmpty()){
            SnackbarUtil.showError(findViewById<EditText>(R.id.port),"端口不允许为空")
            return;
        }
        if(TextUtils.isEmpty(findViewById<EditText>(R.id.bxPort).text.trim())){
            SnackbarUtil.showError(findViewById<EditText>(R.id.port),"端口不允许为空")
            return;
        }

        // The stored text is not trimmed, unlike the value the check above tested.
        ShareUtil.putString("ip",findViewById<EditText>(R.id.ip).text.toString(),this)
        ShareUtil.putString("port",findViewById<EditText>(R.id.port).text.toString(),this)
        //保存抄表的系统配置
        val url ="http://${findViewById<EditText>(R.id.ip).text}:${findViewById<EditText>(R.id.port).text}/";
        SystemConst.getInstance().saveCbUrl(url);
        // Reads the URL back from SystemConst, so SystemUrl holds what was stored rather than the
        // local string.
        SystemUrl.cb_url = SystemConst.getInstance().getCbUrl();//重置地址

        ShareUtil.putString("scIp",findViewById<EditText>(R.id.scIp).text.toString(),this)
        ShareUtil.putString("scPort",findViewById<EditText>(R.id.scPort).text.toString(),this)
        val scUrl ="http://${findViewById<EditText>(R.id.scIp).text}:${findViewById<EditText>(R.id.scPort).text}/";
        SystemConst.getInstance().saveScUrl(scUrl);
        SystemUrl.sc_url=SystemConst.getInstance().scUrl;

        // Needs both url and scUrl, so it must stay after both are built.
        val company: CompanyBean = CompanyFactory().getCompany(MeterReaderUtils.COMPANY_TYPE,url,scUrl);
        SystemConst.getInstance().saveCompanyConfig(company);

        ShareUtil.putString("bxIp",findViewById<EditText>(R.id.bxIp).text.toString(),this)
        ShareUtil.putString("bxPort",findViewById<EditText>(R.id.bxPort).text.toString(),this)

        //设置保修系统的IP地址
        val bxUrl ="http://${findViewById<EditText>(R.id.bxIp).text.trim()}:${findViewById<EditText>(R.id.bxPort).text.trim()}/";
        SystemConst.getInstance().saveBxUrl(bxUrl);
        Logger.i(SystemConst.getInstance().getBxUrl());
        // Closes only after every value is saved; a failed check returns earlier and keeps the
        // screen open.
        finish();
    }
}
