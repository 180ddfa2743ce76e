/*
 * Stores and reads per-user plan member rows in the planUserInfo SQLite table, with one shared
 * instance obtained through getInsterce. Rows enter through the two add methods with isCopied set
 * to 0. editNumber later fills in the reading, fee and date columns and flips isCopied to 1;
 * editStatusFinish sets status to 1. The count, query, prev/next and detail methods read these
 * rows back, and every read passes through toObj. Each method fetches its database handle from
 * DbHelper on every call and leaves it open, while closing any cursor it opened before returning.
 */
package com.pelsara.repair.db.dao

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.pelsara.repair.core.util.LogUtils
import com.pelsara.repair.core.util.StringUtil
import com.pelsara.repair.db.DbHelper
import com.pelsara.repair.db.entiey.PlanUserInfo
import com.pelsara.repair.service.vo.PlanUserInfoVo

/**
 * The context is used only to reach DbHelper. With the singleton below, this is the context of
 * whichever caller created the instance first.
 */
class PlanUserInfoDao constructor(private val context: Context){
    companion object {
        /**
         * Holds the shared instance once it has been created; it is null until then.
         */
        private var planUserInfoDao: PlanUserInfoDao? = null
        /**
         * The method is synchronized on the companion, so concurrent first calls still create a
         * single instance. Later calls return that instance and ignore the context they pass in.
         */
        @Synchronized
        fun getInsterce(context: Context): PlanUserInfoDao {
            if (planUserInfoDao == null) {
                planUserInfoDao = PlanUserInfoDao(context)
            }
            return planUserInfoDao as PlanUserInfoDao
        }
    }
    /**
     * Inserts every element of planUserInfos for one plan and one user inside a single
     * transaction. Either all rows are committed or none are. An empty array commits an empty
     * transaction.
     */
    fun add(planId: Int, username: String, planUserInfos: Array<PlanUserInfoVo>) {
        // The writable handle is needed because the transaction and the inserts write to the
        // table.
        val db: SQLiteDatabase = DbHelper.getInsterce(context).writableDatabase
        db.beginTransaction()  //手动设置开始事务
        // If any execSQL throws, setTransactionSuccessful is skipped, endTransaction rolls back
        // the rows already inserted, and the exception reaches the caller.
        try {
            // The values below bind to the column list by position, so adding or reordering a
            // column means editing both lists together. The username parameter goes into the
            // username column, and the element's own username goes into cbyUsername. Each row gets
            // a new id from StringUtil.uuid(). isCopied always starts at 0.
            for (i in planUserInfos.indices) {
                db.execSQL(
                    "insert into planUserInfo(id,username,planId,userCode,memberName,address,useType,gasType,cbyUsername,affiliatedBook,balance,arrears,lateFee,gasPurchaseCount,memberStatus,chargerId,chargeBooksId,lastChargePointer,companyId,gasTypeId,memberPhone,openGasDate,lastFeeDate,cateId,price,chaoBiaoOrder,isJiKaConvert,huanbiaoGasCount,lastReplaceGas,gasCode,fee1,limited1,fee2,limited2,fee3,isLadder,ladderType,rdql,rdqlRemaining,grandTotal1,grandTotal2,grandTotal3,isCopied) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    arrayOf(
                        StringUtil.uuid(),
                        username,
                        planId,
                        planUserInfos[i].userCode,
                        planUserInfos[i].memberName,
                        planUserInfos[i].address,
                        planUserInfos[i].useType,
                        planUserInfos[i].gasType,
                        planUserInfos[i].username,
                        planUserInfos[i].affiliatedBook,
                        planUserInfos[i].balance,
                        planUserInfos[i].arrears,
                        planUserInfos[i].lateFee,
                        planUserInfos[i].gasPurchaseCount,
                        planUserInfos[i].memberStatus,
                        planUserInfos[i].chargerId,
                        planUserInfos[i].chargeBooksId,
                        planUserInfos[i].lastChargePointer,
                        planUserInfos[i].companyId,
                        planUserInfos[i].gasTypeId,
                        planUserInfos[i].memberPhone,
                        planUserInfos[i].openGasDate,
                        planUserInfos[i].lastFeeDate,
                        planUserInfos[i].cateId,
                        planUserInfos[i].price,
                        planUserInfos[i].chaoBiaoOrder,
                        planUserInfos[i].isJiKaConvert,
                        planUserInfos[i].huanbiaoGasCount,
                        planUserInfos[i].lastReplaceGas,
                        planUserInfos[i].gasCode,
                        planUserInfos[i].fee1,
                        planUserInfos[i].limited1,
                        planUserInfos[i].fee2,
                        planUserInfos[i].limited2,
                        planUserInfos[i].fee3,
                        planUserInfos[i].isLadder,
                        planUserInfos[i].ladderType,
                        planUserInfos[i].rdql,
                        planUserInfos[i].rdqlRemaining,
                        planUserInfos[i].grandTotal1,
                        planUserInfos[i].grandTotal2,
                        planUserInfos[i].grandTotal3,
                        0
                    )
                )
            }
            // This call marks the transaction for commit. It is reached only when every insert in
            // the loop succeeds.
            db.setTransactionSuccessful() //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            // endTransaction runs in finally, so the transaction is closed on both success and
            // failure.
            db.endTransaction() //处理完成
        }
    }

    /**
     * Inserts a single row with an id chosen by the caller. No transaction is opened. The
     * column-to-value mapping is the same as in the batch add, including cbyUsername taking
     * planUserInfo.username and isCopied starting at 0.
     */
    fun add(id:String,planId: Int, username: String,planUserInfo:PlanUserInfoVo) {
        val db: SQLiteDatabase = DbHelper.getInsterce(context).writableDatabase
        db.execSQL(
            "insert into planUserInfo(id,username,planId,userCode,memberName,address,useType,gasType,cbyUsername,affiliatedBook,balance,arrears,lateFee,gasPurchaseCount,memberStatus,chargerId,chargeBooksId,lastChargePointer,companyId,gasTypeId,memberPhone,openGasDate,lastFeeDate,cateId,price,chaoBiaoOrder,isJiKaConvert,huanbiaoGasCount,lastReplaceGas,gasCode,fee1,limited1,fee2,limited2,fee3,isLadder,ladderType,rdql,rdqlRemaining,grandTotal1,grandTotal2,grandTotal3,isCopied) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            arrayOf(
                id,
                username,
                planId,
                planUserInfo.userCode,
                planUserInfo.memberName,
                planUserInfo.address,
                planUserInfo.useType,
                planUserInfo.gasType,
                planUserInfo.username,
                planUserInfo.affiliatedBook,
                planUserInfo.balance,
                planUserInfo.arrears,
                planUserInfo.lateFee,
                planUserInfo.gasPurchaseCount,
                planUserInfo.memberStatus,
                planUserInfo.chargerId,
                planUserInfo.chargeBooksId,
                planUserInfo.lastChargePointer,
                planUserInfo.companyId,
                planUserInfo.gasTypeId,
                planUserInfo.memberPhone,
                planUserInfo.openGasDate,
                planUserInfo.lastFeeDate,
                planUserInfo.cateId,
                planUserInfo.price,
                planUserInfo.chaoBiaoOrder,
                planUserInfo.isJiKaConvert,
                planUserInfo.huanbiaoGasCount,
                planUserInfo.lastReplaceGas,
                planUserInfo.gasCode,
                planUserInfo.fee1,
                planUserInfo.limited1,
                planUserInfo.fee2,
                planUserInfo.limited2,
                planUserInfo.fee3,
                planUserInfo.isLadder,
                planUserInfo.ladderType,
                planUserInfo.rdql,
                planUserInfo.rdqlRemaining,
                planUserInfo.grandTotal1,
                planUserInfo.grandTotal2,
                planUserInfo.grandTotal3,
                0
            )
        )
    }
    /**
     * Removes all rows of one plan for one user. This is the scope that the batch add fills and
     * that getCount counts.
     */
    fun delByPlan(planId: Int, username: String) {
        val db: SQLiteDatabase = DbHelper.getInsterce(context).writableDatabase
        db.execSQL(
            "delete from planUserInfo where planId=? and username=?"
            ,arrayOf(planId,username)
        )
    }

    /**
     * Returns how many rows one user holds for a plan. count(*) always yields exactly one row, so
     * moveToNext succeeds, and the result is 0 when nothing matches.
     */
    fun getCount(planId: Int,username: String):Int{
        val db: SQLiteDatabase = DbHelper.getInsterce(context).readableDatabase
        // rawQuery only binds strings, so planId is passed as its decimal text.
        val cursor = db.rawQuery("select count(*) as num from planUserInfo where planId=? and username=?",arrayOf(planId.toString(),username))
        cursor.moveToNext()
        val num = cursor.getInt(cursor.getColumnIndex("num"))
        cursor.close()
        return num
    }

    /**
     * Counts the rows of a plan that editNumber has already processed, since editNumber is the
     * only method here that sets isCopied to 1. For example, 10 rows with 3 edited gives getCount
     * 10 and getprocessCount 3.
     */
    fun getprocessCount(planId: Int,username: String):Int{
        val db: SQLiteDatabase = DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select count(*) as num from planUserInfo where planId=? and username=? and isCopied=1",arrayOf(planId.toString(),username))
        cursor.moveToNext()
        val num = cursor.getInt(cursor.getColumnIndex("num"))
        cursor.close()
        return num
    }

    /**
     * Builds an optional WHERE clause from whichever filters are present and joins them with
     * "and". Text filters match exactly, not as patterns. A null filter is skipped, and an empty
     * text filter is skipped as well. With no filters at all, the whole table is returned in the
     * chosen order.
     */
    fun query(
        username: String?,
        planId: Int?,
        paramName: String?,
        paramBookName: String?,
        paramCode: String?,
        paramGasCode: String?,
        paramIsCopied: Int?,
        paramStatus: Int?,
        paramSort: Int?
    ):ArrayList<PlanUserInfo> {
        var result = ArrayList<PlanUserInfo>()
        // Parameters are collected in the same order as their placeholders are appended, and all
        // of them are bound as strings.
        var params = ArrayList<String>()
        var sql:String = ""
        // The first condition has no "and" in front of it. Each later condition checks whether sql
        // already has content to decide whether to add "and".
        if (username!=null){
            sql += " username=? "
            params.add(username)
        }
        if (planId!=null){
            if (sql.length>0){
                sql += " and "
            }
            sql += " planId=? "
            params.add(planId.toString())
        }
        if (paramName!=null && paramName.length>0){
            if (sql.length>0){
                sql += " and "
            }
            sql += " memberName=? "
            params.add(paramName)
        }
        if (paramBookName!=null && paramBookName.length>0){
            if (sql.length>0){
                sql += " and "
            }
            sql += " affiliatedBook=? "
            params.add(paramBookName)
        }
        if (paramCode!=null && paramCode.length>0){
            if (sql.length>0){
                sql += " and "
            }
            sql += " userCode=? "
            params.add(paramCode)
        }
        if (paramGasCode!=null && paramGasCode.length>0){
            if (sql.length>0){
                sql += " and "
            }
            sql += " gasCode=? "
            params.add(paramGasCode)
        }
        // A value of 2 disables this filter. Any other non-null value, such as 0 for not yet
        // edited or 1 for edited by editNumber, is matched exactly.
        if (paramIsCopied!=null && paramIsCopied != 2){    // 2是全部
            if (sql.length>0){
                sql += " and "
            }
            sql += " isCopied=? "
            params.add(paramIsCopied.toString())
        }
        if (paramStatus!=null){
            if (sql.length>0){
                sql += " and "
            }
            sql += " status=? "
            params.add(paramStatus.toString())
        }
        // Worked example: username "a", planId 5, paramIsCopied 2 and paramSort null give " where
        // username=?  and  planId=? " followed by the chaoBiaoOrder ordering, with params
        // ["a","5"].
        if (sql.length>0){
            sql = " where $sql"
        }
        // A null or 0 paramSort falls to the else branch and orders by chaoBiaoOrder. A value of 1
        // orders by address. Any other non-zero value appends no ORDER BY clause.
        if (paramSort!=null && paramSort != 0){
            if (paramSort==1){ //按地址排序
                sql += " order by address asc "
            }
        }else{ // 默认 按抄表顺序 排序
            sql += " order by chaoBiaoOrder asc "
        }
        // Logs the generated clause, but not the bound parameter values.
        LogUtils.v("....sql:"+sql)
        val db: SQLiteDatabase = DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select * from planUserInfo $sql",params.toTypedArray())
        // Each row is mapped through toObj while the cursor is positioned on it. The result keeps
        // the cursor's order.
        while (cursor.moveToNext()) {
            result.add(toObj(cursor))
        }
        cursor.close()
        return result
    }

    /**
     * Finds the row whose chaoBiaoOrder is the largest value strictly below seq within the user's
     * plan. With orders 1, 2 and 4 and seq 4, it returns the row with order 2. "limit 0,1" means
     * skip none and take one row. The method returns null when seq is already the smallest order.
     */
    fun queryPrev(planId: String, username: String, seq: Int):PlanUserInfo? {
        val db: SQLiteDatabase = DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select * from planUserInfo where username=? and planId=? and chaoBiaoOrder<? order by chaoBiaoOrder desc limit 0,1", arrayOf(username,planId, seq.toString()))
        // The cursor is closed on both the found path and the not-found path.
        if (cursor.moveToNext()) {
            val obj = toObj(cursor)
            cursor.close()
            return obj
        }
        cursor.close()
        return null
    }

    /**
     * This is the mirror of queryPrev. It takes the smallest chaoBiaoOrder strictly above seq.
     * With orders 1, 2 and 4 and seq 2, it returns order 4, and it returns null past the last row.
     */
    fun queryNext(planId: String, username: String, seq: Int):PlanUserInfo? {
        val db: SQLiteDatabase = DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select * from planUserInfo where username=? and planId=? and chaoBiaoOrder>? order by chaoBiaoOrder asc limit 0,1", arrayOf(username,planId, seq.toString()))
        if (cursor.moveToNext()) {
            val obj = toObj(cursor)
            cursor.close()
            return obj
        }
        cursor.close()
        return null
    }

    /**
     * Moves to the first row with the given id and maps it through toObj.
     */
    fun detail(id: String):PlanUserInfo {
        val db: SQLiteDatabase = DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select * from planUserInfo where id=?", arrayOf(id))
        cursor.moveToNext()
        val obj = toObj(cursor)
        cursor.close()
        return obj
    }

    /**
     * Copies the cursor's current row into a new PlanUserInfo, looking up each column by name. The
     * caller must position the cursor first; this method neither moves nor closes it. Integer
     * fields are read with getInt and the rest with getString.
     */
    fun toObj(rawQuery: Cursor):PlanUserInfo{
        val planUserInfo:PlanUserInfo = PlanUserInfo()
        planUserInfo.id =  rawQuery.getString(rawQuery.getColumnIndex("id"))
        planUserInfo.username =  rawQuery.getString(rawQuery.getColumnIndex("username"))
        planUserInfo.planId = rawQuery.getString(rawQuery.getColumnIndex("planId"))
        planUserInfo.userCode = rawQuery.getString(
            rawQuery.getColumnIndex(
                "userCode"
            )
        )
        planUserInfo.memberName = rawQuery.getString(
            rawQuery.getColumnIndex(
                "memberName"
            )
        )
        planUserInfo.address = rawQuery.getString(rawQuery.getColumnIndex("address"))
        planUserInfo.useType = rawQuery.getString(rawQuery.getColumnIndex("useType"))
        planUserInfo.gasType = rawQuery.getInt(rawQuery.getColumnIndex("gasType"))
        // cbyUsername holds the value that the add methods took from the element's own username
        // field.
        planUserInfo.cbyUsername =
            rawQuery.getString(rawQuery.getColumnIndex("cbyUsername"))
        planUserInfo.affiliatedBook =
            rawQuery.getString(rawQuery.getColumnIndex("affiliatedBook"))
        planUserInfo.balance = rawQuery.getString(rawQuery.getColumnIndex("balance"))
        planUserInfo.arrears = rawQuery.getString(rawQuery.getColumnIndex("arrears"))
        planUserInfo.lateFee = rawQuery.getString(rawQuery.getColumnIndex("lateFee"))
        planUserInfo.gasPurchaseCount =
            rawQuery.getInt(rawQuery.getColumnIndex("gasPurchaseCount"))
        planUserInfo.memberStatus =
            rawQuery.getString(rawQuery.getColumnIndex("memberStatus"))
        planUserInfo.chargerId = rawQuery.getString(rawQuery.getColumnIndex("chargerId"))
        planUserInfo.chargeBooksId =
            rawQuery.getString(rawQuery.getColumnIndex("chargeBooksId"))
        planUserInfo.lastChargePointer =
            rawQuery.getInt(rawQuery.getColumnIndex("lastChargePointer"))
        planUserInfo.companyId =
            rawQuery.getInt(rawQuery.getColumnIndex("companyId"))
        planUserInfo.gasTypeId =
            rawQuery.getInt(rawQuery.getColumnIndex("gasTypeId"))
        planUserInfo.memberPhone =
            rawQuery.getString(rawQuery.getColumnIndex("memberPhone"))
        planUserInfo.openGasDate =
            rawQuery.getString(rawQuery.getColumnIndex("openGasDate"))
        planUserInfo.lastFeeDate =
            rawQuery.getString(rawQuery.getColumnIndex("lastFeeDate"))
        planUserInfo.cateId =
            rawQuery.getInt(rawQuery.getColumnIndex("cateId"))
        planUserInfo.price =
            rawQuery.getString(rawQuery.getColumnIndex("price"))
        planUserInfo.chaoBiaoOrder =
            rawQuery.getInt(rawQuery.getColumnIndex("chaoBiaoOrder"))
        planUserInfo.isJiKaConvert =
            rawQuery.getInt(rawQuery.getColumnIndex("isJiKaConvert"))
        planUserInfo.huanbiaoGasCount =
            rawQuery.getInt(rawQuery.getColumnIndex("huanbiaoGasCount"))
        planUserInfo.lastReplaceGas =
            rawQuery.getString(rawQuery.getColumnIndex("lastReplaceGas"))
        planUserInfo.gasCode =
            rawQuery.getString(rawQuery.getColumnIndex("gasCode"))
        planUserInfo.fee1 =
            rawQuery.getString(rawQuery.getColumnIndex("fee1"))
        planUserInfo.limited1 =
            rawQuery.getString(rawQuery.getColumnIndex("limited1"))
        planUserInfo.fee2 =
            rawQuery.getString(rawQuery.getColumnIndex("fee2"))
        planUserInfo.limited2 =
            rawQuery.getString(rawQuery.getColumnIndex("limited2"))
        planUserInfo.fee3 =
            rawQuery.getString(rawQuery.getColumnIndex("fee3"))

        planUserInfo.isLadder =
            rawQuery.getInt(rawQuery.getColumnIndex("isLadder"))
        planUserInfo.ladderType =
            rawQuery.getString(rawQuery.getColumnIndex("ladderType"))
        planUserInfo.rdql =
            rawQuery.getString(rawQuery.getColumnIndex("rdql"))
        planUserInfo.rdqlRemaining =
            rawQuery.getString(rawQuery.getColumnIndex("rdqlRemaining"))
        planUserInfo.grandTotal1 =
            rawQuery.getString(rawQuery.getColumnIndex("grandTotal1"))
        planUserInfo.grandTotal2 =
            rawQuery.getString(rawQuery.getColumnIndex("grandTotal2"))
        planUserInfo.grandTotal3 =
            rawQuery.getString(rawQuery.getColumnIndex("grandTotal3"))

        // Everything from isCopied down is written after insert. isCopied, status,
        // currentGasPointer, fee, processDate and the three level fees are set by editNumber and
        // editStatusFinish. A query therefore has to select all columns for these lookups to find
        // them.
        planUserInfo.isCopied =
            rawQuery.getInt(rawQuery.getColumnIndex("isCopied"))
        planUserInfo.status =
            rawQuery.getInt(rawQuery.getColumnIndex("status"))
        planUserInfo.currentGasPointer =
            rawQuery.getInt(rawQuery.getColumnIndex("currentGasPointer"))
        planUserInfo.fee = rawQuery.getString(rawQuery.getColumnIndex("fee"))
        planUserInfo.processDate =
            rawQuery.getString(rawQuery.getColumnIndex("processDate"))
        planUserInfo.level1GasFee =
            rawQuery.getString(rawQuery.getColumnIndex("level1GasFee"))
        planUserInfo.level2GasFee =
            rawQuery.getString(rawQuery.getColumnIndex("level2GasFee"))
        planUserInfo.level3GasFee =
            rawQuery.getString(rawQuery.getColumnIndex("level3GasFee"))
        return planUserInfo
    }

    /**
     * Removes a single member's rows within one user's plan, matched by userCode.
     */
    fun del(username: String, planId: Int, memberCode: String) {
        val db: SQLiteDatabase = DbHelper.getInsterce(context).writableDatabase
        db.execSQL("delete from planUserInfo where username=? and planId=? and userCode=?", arrayOf(username,planId,memberCode))
    }

    /**
     * Empties the entire table across every user and plan, not just a single plan.
     */
    fun delAll(){
        val db: SQLiteDatabase = DbHelper.getInsterce(context).writableDatabase
        db.execSQL("delete from planUserInfo")
    }

    /**
     * Records a processed reading for one row. It stores the pointer, the fees and the date,
     * resets status to 0, and sets isCopied to 1. After this call the row is counted by
     * getprocessCount and matched by a paramIsCopied of 1 in query.
     */
    fun editNumber(
        id: String,
        num: Int,
        fee: String,
        processDate: String,
        level1GasFee: String,
        level2GasFee: String,
        level3GasFee: String
    ) {
        val db: SQLiteDatabase = DbHelper.getInsterce(context).writableDatabase
        // The array's values bind in placeholder order, and id comes last for the WHERE clause.
        db.execSQL(
            "update planUserInfo set currentGasPointer=?,status=0,fee=?,processDate=?,level1GasFee=?,level2GasFee=?,level3GasFee=?,isCopied=1 where id=?",
            arrayOf(
                num,
                fee,
                processDate,
                level1GasFee,
                level2GasFee,
                level3GasFee,
                id
            )
        )
    }

    /**
     * Sets only status to 1 for one row. isCopied and the reading columns are left as they are,
     * and a later editNumber would reset status to 0.
     */
    fun editStatusFinish(id: String) {
        val db: SQLiteDatabase = DbHelper.getInsterce(context).writableDatabase
        db.execSQL(
            "update planUserInfo set status=1 where id=?",
            arrayOf(id)
        )
    }
}
