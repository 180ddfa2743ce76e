/*
 * Stores and reads rows of the `plan` table through the shared DbHelper database, always binding
 * values as SQL arguments. Callers get one process-wide instance from getInsterce. add writes a
 * PlanVo under a caller-given id and username, the delete methods remove rows by username plus
 * planId, by id, or all at once, and both queries turn each cursor row into a Plan through toObj.
 */
package com.pelsara.repair.db.dao

import android.content.Context
import android.database.Cursor
import com.pelsara.repair.db.DbHelper
import com.pelsara.repair.db.entiey.Plan
import com.pelsara.repair.service.vo.PlanVo

class PlanDao(private val context: Context) {
    /**
     * 单例
     */
    companion object {
        private var planDao: PlanDao? = null
        @Synchronized
        fun getInsterce(context: Context): PlanDao {
            if (planDao == null){
                // Only the first Context passed is kept, and later calls reuse it and ignore their
                // own argument.
                planDao = PlanDao(context)
            }
            return planDao!!
        }
    }
    /**
     * 插入数据
     */
    fun add(id:String,username: String,planVo: PlanVo){
        // The nine placeholders bind by position, so chargeBooksName lands in booksName and
        // planStartDate in startDate.
        DbHelper.getInsterce(context).writableDatabase.execSQL("insert into `plan`(id,username,"+
                "planId,planName,companyId,chargerId,booksName,startDate,totalRecords) values(?" +
                ",?,?,?,?,?,?,?,?)", arrayOf(id,username,planVo.planID,planVo.planName,planVo.companyID,
            planVo.chargerID,planVo.chargeBooksName,planVo.planStartDate,planVo.totalRecords))
    }

    /**
     * 删除数据
     */
    fun delByPlan(username: String, planId:Int){
        val sqLiteDatabase = DbHelper.getInsterce(context).writableDatabase
        sqLiteDatabase.execSQL("delete from `plan` where username=? and planId=?",
            arrayOf(username, planId))
    }

    /**
     * 删除数据
     */
    fun delById(id: String){
        val sqLiteDatabase = DbHelper.getInsterce(context).writableDatabase
        sqLiteDatabase.execSQL("delete from `plan` where id=?", arrayOf(id))
    }

    /**
     * 删除所有数据
     */
    fun delAll(){
        val sqLiteDatabase = DbHelper.getInsterce(context).writableDatabase
        // No username filter here, so rows of every user are cleared.
        sqLiteDatabase.execSQL("delete from `plan`")
    }

    /**
     * 查询所有数据
     */
    fun queryAll(): ArrayList<Plan> {
        val list: ArrayList<Plan> = ArrayList()
        val sqLiteDatabase = DbHelper.getInsterce(context).readableDatabase
        val rawQuery = sqLiteDatabase.rawQuery("select * from `plan`", null)
        while (rawQuery.moveToNext()){
            list.add(toObj(rawQuery))
        }
        rawQuery.close()
        return list
    }

    /**
     * 查询数据
     */
    fun queryByPlanId(planId: Any): Plan? {
        val sqLiteDatabase = DbHelper.getInsterce(context).readableDatabase
        // The id is sent as text, so any type works, but there is no username filter, so with
        // duplicate planIds only the first returned row is used.
        val rawQuery = sqLiteDatabase.rawQuery("select * from `plan` where planId=?"
            , arrayOf(planId.toString()))
        // On a fresh cursor this moves to the first row, and the cursor is closed on both the
        // found and the empty path.
        if (rawQuery.moveToNext()){
            val obj = toObj(rawQuery)
            rawQuery.close()
            return obj
        }
        rawQuery.close()
        return null
    }

    /**
     * 将数据库传回来的数据转化为实体类
     */
    fun toObj(rawQuery: Cursor): Plan {
        // Columns are looked up by name, so the column order of select * does not matter; the
        // caller positions the cursor and keeps ownership of closing it.
        val plan = Plan()
        plan.id = rawQuery.getString(rawQuery.getColumnIndex("id"))
        plan.username = rawQuery.getString(rawQuery.getColumnIndex("username"))
        plan.planId = rawQuery.getInt(rawQuery.getColumnIndex("planId"))
        plan.planName = rawQuery.getString(rawQuery.getColumnIndex("planName"))
        plan.companyId = rawQuery.getInt(rawQuery.getColumnIndex("companyId"))
        plan.chargerId = rawQuery.getInt(rawQuery.getColumnIndex("chargerId"))
        plan.booksName = rawQuery.getString(rawQuery.getColumnIndex("booksName"))
        plan.startDate = rawQuery.getString(rawQuery.getColumnIndex("startDate"))
        plan.totalRecords = rawQuery.getInt(rawQuery.getColumnIndex("totalRecords"))
        return plan
    }
}
