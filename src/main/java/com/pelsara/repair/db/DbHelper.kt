/*
 * Creates and migrates the local SQLite database named NGMeterReader, currently at schema version
 * 5. The companion object hands out one shared helper. A fresh install creates the user, plan and
 * planUserInfo tables and then runs every migration step in order, so it ends with the same schema
 * as a device upgraded step by step. onUpgrade runs only the steps above the stored version. The
 * steps must keep their order, because version3 to version5 alter a table that version2 creates.
 */
package com.pelsara.repair.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.pelsara.repair.core.util.LogUtils

/**
 * The version given here must equal the last step that onCreate and onUpgrade apply; a new step
 * has to be added to both.
 */
class DbHelper private constructor(context:Context):SQLiteOpenHelper(context,"NGMeterReader",null,5){
    companion object {


    /**
     * Stays null until the first getInsterce call, then holds that helper for the life of the
     * process.
     */
    private var sql: DbHelper? = null

    /**
     * Synchronized so two threads cannot both see null and build two helpers. Only the context
     * from the first call is kept; contexts passed on later calls are ignored.
     */
    @Synchronized
    fun getInsterce(context:Context):DbHelper{
        if(sql ==null){
            sql = DbHelper(context)
        }
            return sql!!
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the database has no stored version yet, and afterwards
     * records version 5, so onUpgrade never runs for that install.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        LogUtils.d("数据库初始化...")
        // username is the primary key, so a second row with the same username is rejected.
        db!!.execSQL("create table user(username varchar(10) PRIMARY KEY, nickname varchar(50))")
        //抄表计划表
        db.execSQL("create table plan(id varchar(50) PRIMARY KEY" +
                ",username varchar(10)" +
                ",planId INTEGER"+
                ",planName varchar(200)"+
                ",companyId INTEGER"+
                ",chargerId INTEGER"+
                ",booksName varchar(200)"+
                ",startDate varchar(100)"+
                ",totalRecords INTEGER"+
                ")")

        //用户表
        db.execSQL("create table planUserInfo(id varchar(50) PRIMARY KEY" +
                ",username varchar(10)" +//登录用户
                ",planId INTEGER"+//抄表计划ID
                ",userCode varchar(50)"+//用户编号
                ",memberName varchar(10)"+//用户姓名
                ",address varchar(200)"+//用户地址
                ",ajaddress varchar(200)"+
                ",useType varchar(50)"+//用户类型
                ",gasType INTEGER"+//gasType气类型
                ",cbyUsername varchar(50)"+//上一次抄表员
                ",affiliatedBook varchar(200)"+//所属组
                ",balance varchar(200)"+
                ",arrears varchar(200)"+
                ",lateFee varchar(200)"+
                ",gasPurchaseCount INTEGER"+
                ",memberStatus varchar(10)"+
                ",chargerId varchar(50)"+
                ",chargeBooksId varchar(50)"+
                ",lastChargePointer INTEGER"+
                ",companyId INTEGER"+
                ",gasTypeId INTEGER"+
                ",memberPhone varchar(50)"+
                ",openGasDate varchar(50)"+
                ",lastFeeDate varchar(50)"+
                ",cateId INTEGER"+
                ",price varchar(200)"+
                ",chaoBiaoOrder INTEGER"+
                ",isJiKaConvert INTEGER"+
                ",huanbiaoGasCount INTEGER"+
                ",lastReplaceGas varchar(50)"+
                ",gasCode varchar(50)"+
                ",fee1 varchar(200)"+
                ",limited1 varchar(200)"+
                ",fee2 varchar(200)"+
                ",limited2 varchar(200)"+
                ",fee3 varchar(200)"+
                ",isLadder INTEGER"+
                ",ladderType varchar(50)"+
                ",rdql varchar(50)"+
                ",rdqlRemaining varchar(50)"+
                ",grandTotal1 varchar(50)"+
                ",grandTotal2 varchar(50)"+
                ",grandTotal3 varchar(50)"+
                ",isCopied INTEGER"+//是否全抄，=1未抄表
                ",status INTEGER"+//抄表状态，1抄表成功，0抄表失败
                ",currentGasPointer INTEGER"+//当前气表底数
                ",fee varchar(50)"+//费用
                ",processDate varchar(50)"+
                ",level1GasFee varchar(50)"+
                ",level2GasFee varchar(50)"+
                ",level3GasFee varchar(50)"+
                ",accountBalance decimal(10,3)"+
                ")")

        // These calls bring a new database to the full version 5 schema; version2 must run first,
        // since the later steps alter its scPlanUserInfo table.
        version2(db)
        version3(db)
        version4(db)
        version5(db)
    }

    /**
     * Each block runs when the stored version is below that step. For example, an upgrade from 2
     * to 5 skips version2 and then runs version3, version4 and version5 in that order.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if(oldVersion < 2){
            LogUtils.d("........升级第2个")
            version2(db)
            // Returns once the target version is reached. For example, going from 1 to 2 applies
            // only version2 and leaves later steps for a later upgrade.
            if(newVersion==2) return
        }

        if(oldVersion < 3){

            LogUtils.d("........升级第3个")
            version3(db)
            if(newVersion==3) return
        }

        if(oldVersion < 4){
            LogUtils.d("........升级第4个")
            version4(db)
            if(newVersion==4) return
        }


        // Needs no newVersion check, because 5 is the last step.
        if(oldVersion < 5){
            LogUtils.d("........升级第5个")
            version5(db)
        }
    }

    /**
     * Adds the scUser, scCycle, scPlan and scPlanUserInfo tables. Every key here is text, so none
     * of them is generated by SQLite.
     */
    private fun version2(db:SQLiteDatabase?){

        db!!.execSQL("create table scUser(username varchar(10) PRIMARY KEY"+
            ",password varchar(50)"+
            ",optUserId INTEGER"+
            ",realName varchar(50)"+
            ",roleName text"+//角色
            ",corpId INTEGER"+
            ",corpName varchar(50)"+
            ",savePassword INTEGER"+
            ")")

        // id is a varchar, not INTEGER PRIMARY KEY, so it is not an alias for the rowid; callers
        // must supply it.
        db.execSQL("create table scCycle(id varchar(50) PRIMARY KEY" +
                ",username varchar(200)" +
                ",cycleId INTEGER"+
                ",cycleName varchar(200)"+
                ",cycleStartDate varchar(200)"+
                ",cycleEndDate varchar(200)"+
                ",corpId INTEGER"+
                ",createDate varchar(200)"+
                ",optId INTEGER"+
                 ")"
        )

        // planId, corpId and cycleId are plain INTEGER columns; no foreign key links them to
        // scCycle or to any other table.
        db.execSQL("create table scPlan(id varchar(50) PRIMARY KEY" +
                ",planId INTEGER" +
                ",planName varchar(200)" +
                ",checkerName varchar(200)" +
                ",villageName varchar(300)" +
                ",planDate varchar(200)" +//检查日期
                ",createDate varchar(200)" +
                ",createMan varchar(200)" +
                ",isDownload INTEGER" +
                ",corpId INTEGER" +
                ",isTemporaryPlan INTEGER" + //是否临时计划
                ",yplanId INTEGER" + //原来的计划ID
                ",cycleId INTEGER" +
                ",huShu INTEGER" +
                ",checkType INTEGER" +
                ")")

        // The widest table. Later steps each add columns to it, which keeps new and upgraded
        // installs alike. decimal(10,3) only gives the column numeric affinity; SQLite does not
        // enforce that precision or scale.
        db.execSQL("create table scPlanUserInfo(id varchar(50) PRIMARY KEY" +
                ",userId varchar(200)" + //用户编号
                ",userName varchar(200)" +
                ",address varchar(200)" +
                ",ajaddress varchar(200)" + //安检地址
                ",mobilePhone varchar(300)"
                + ",totalBuyGas varchar(200)" + //查询总购气
                ",lastChangeMeterDate varchar(200)" + //上次换表时间
                ",meterNumber varchar(200)" +
                ",meterType INTEGER" +
                ",songQiDate varchar(200)" +
                ",lastChargePointer varchar(200)" +
                ",villageName varchar(200)" +
                ",factoryName varchar(200)" +
                ",rownumber INTEGER" +
                ",lastChargeDate varchar(200)" +
                ",villageId INTEGER" +
                ",planId INTEGER" +
                ",lastSafeDate varchar(200)" + //上次安检时间
                ",biaoxiang varchar(200)" +  //表箱锁具
                ",biaomodel varchar(200)" +  //表剪锁具
                ",waterType varchar(200)" +
                ",otherDanger varchar(200)" + //其他危险源
                ",planStatus INTEGER" +
                ",status INTEGER" +
                ",dataUpdate INTEGER" +
                ",dangerClose INTEGER" + //一般危险


                ",dangerImmobility INTEGER" + //重大危险
                ",dangerChannelDamage INTEGER" +//较大危险
                ",dangerOther text" +//其他危险源
                ",dangerImages1 varchar(200)" +
                ",dangerContent text" +
                ",meterPhoto text" +
                ",yl INTEGER" +
                ",meterBalance INTEGER" +
                ",gasEquipRql INTEGER" +//瑞气流
                ",gasEquipRqrsq INTEGER" +//热气热水器

                ",gasEquipRqbgl INTEGER" +//热气壁挂炉
                ",gasEquipBwrg INTEGER" +//波纹软管
                ",gasEquipOther INTEGER" +//其他
                ",gasEquipOtherValue text" + //其他内容
                ",imgs text" +
                ",memo text" +
                ",isrecheck INTEGER" + //是否复检
                ",checkEducationName varchar(200)" +
                ",autograph varchar(200)" +
                ",matter INTEGER" + //下次应该抄表时间
                ",wcz INTEGER" + //为重载
                ",checkType INTEGER" + //抄表类型，1安检，2异常，3故障，4换表
                ",xianGouType INTEGER" +
                ",gasMeterSecurity INTEGER" + //气表安检 0:燃气表正常使用,1:存在安全隐患,2:未见燃气表
                ",receptionist varchar(200)" + //接待人员   /   姓名
                ",relationship varchar(200)" + //和客户关系
                ",accountBalance decimal(10,3)" +//账户余额
                ",LatitudeMemo varchar(50)" +
                ",LongitudeMemo varchar(50)" +
                ")")
    }

    /**
     * Existing rows get NULL in the new column. Running this step a second time fails with a
     * duplicate column error, so each step may run only once per database.
     */
    private fun version3(db:SQLiteDatabase?){
        //用户表
        db!!.execSQL("alter table scPlanUserInfo add column safeCheckDate varchar(20)")
    }

    private fun version4(db:SQLiteDatabase?){
        //用户表
        db!!.execSQL("alter table scPlanUserInfo add column voicePath varchar(200)")
        // Created in the same step as voicePath, so a database at version 4 has both or neither.
        db.execSQL("create table scPlanState(id varchar(50) PRIMARY KEY" +
                ",stateName varchar(200)" +
                ")")
    }

    /**
     * Rows that already exist keep NULL here, not 1 or 2, until the app writes a value.
     */
    private fun version5(db:SQLiteDatabase?){
        //用户表
        db!!.execSQL("alter table scPlanUserInfo add column isRepeat INTEGER") //重复抄表的 1使用过去数据 2使用当前数据
    }

}
