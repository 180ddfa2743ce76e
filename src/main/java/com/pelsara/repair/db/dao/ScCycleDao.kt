/*
 * Stores and reads local SQLite rows through the shared DbHelper. It writes and wipes the scCycle
 * table and reads it back, and it also reads plans from scPlan and the first login row from
 * scUser. Each method fetches the database from DbHelper itself. Values are passed as bound
 * arguments, and cursor columns are mapped by name onto entity fields. Callers share one instance
 * from getInsterce, which keeps the context given on the first call.
 */
package com.pelsara.repair.db.dao

import android.content.Context

import com.pelsara.repair.db.DbHelper
import com.pelsara.repair.db.entiey.ScCycle
import com.pelsara.repair.db.entiey.ScPlan
import com.pelsara.repair.db.entiey.ScUser

class ScCycleDao(private val context: Context) {

    /**
     * Placeholders bind by position, so the values array must follow the column list order
     * exactly. Any constraint failure surfaces as an SQLException from execSQL.
     */
    fun add(scCycle: ScCycle){
        val db= DbHelper.getInsterce(context).writableDatabase
        db.execSQL("insert into scCycle(id,cycleId,cycleName,cycleStartDate,cycleEndDate" +
                ",corpId,createDate,optId,username) values(?,?,?,?,?,?,?,?,?)",
                arrayOf(scCycle.id,scCycle.cycleId,scCycle.cycleName,scCycle.cycleStartDate,scCycle.cycleEndDate,
                        scCycle.corpId,scCycle.createDate,scCycle.optId,scCycle.username))
    }

    /**
     * Empties scCycle with no WHERE clause. scPlan rows that carry a cycleId are left as they are.
     */
    fun delAll(){
        val db= DbHelper.getInsterce(context).writableDatabase
        db.execSQL("delete from scCycle")
    }


    /**
     * This is a computed property, so every access re-queries the table. Rows come in whatever
     * order SQLite yields, since there is no ORDER BY. An empty table gives an empty list, not
     * null.
     */
    val all:ArrayList<ScCycle> get(){
        val db= DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select * from scCycle",null)
        val arrayList=ArrayList<ScCycle>()
        while (cursor.moveToNext()){
            val scCycle=ScCycle()
            scCycle.id=cursor.getString(cursor.getColumnIndex("id"))
            scCycle.cycleId=cursor.getInt(cursor.getColumnIndex("cycleId"))
            scCycle.cycleName=cursor.getString(cursor.getColumnIndex("cycleName"))
            scCycle.cycleStartDate=cursor.getString(cursor.getColumnIndex("cycleStartDate"))
            scCycle.cycleEndDate=cursor.getString(cursor.getColumnIndex("cycleEndDate"))
            scCycle.corpId=cursor.getInt(cursor.getColumnIndex("corpId"))
            scCycle.createDate=cursor.getString(cursor.getColumnIndex("createDate"))
            scCycle.optId=cursor.getInt(cursor.getColumnIndex("optId"))
            scCycle.username=cursor.getString(cursor.getColumnIndex("username"))
            arrayList.add(scCycle)
        }
        cursor.close()
        return arrayList
    }



    /**
     * Reads scPlan, not scCycle. It uses the same query and mapping as ScPlanDao.query, so it
     * gives the same rows for a given checkType. The Int is bound as text because rawQuery takes
     * only String arguments; checkType 2 binds as "2".
     */
    fun query(checkType:Int):ArrayList<ScPlan>{
        val db= DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select * from scPlan where checkType=? order by createDate desc",
                arrayOf(checkType.toString()))
        val arrayList=ArrayList<ScPlan>()
        while (cursor.moveToNext()){
            val scPlan=ScPlan()
            scPlan.id=cursor.getString(cursor.getColumnIndex("id"))
            scPlan.planId=cursor.getInt(cursor.getColumnIndex("planId"))
            scPlan.planName=cursor.getString(cursor.getColumnIndex("planName"))
            scPlan.checkerName=cursor.getString(cursor.getColumnIndex("checkerName"))
            scPlan.villageName=cursor.getString(cursor.getColumnIndex("villageName"))
            scPlan.planDate=cursor.getString(cursor.getColumnIndex("planDate"))
            scPlan.createDate=cursor.getString(cursor.getColumnIndex("createDate"))
            scPlan.createMan=cursor.getString(cursor.getColumnIndex("createMan"))
            scPlan.isDownload=cursor.getInt(cursor.getColumnIndex("isDownload"))
            scPlan.corpId=cursor.getInt(cursor.getColumnIndex("corpId"))
            scPlan.isTemporaryPlan=cursor.getInt(cursor.getColumnIndex("isTemporaryPlan"))
            scPlan.yplanId=cursor.getInt(cursor.getColumnIndex("yplanId"))
            scPlan.cycleId=cursor.getInt(cursor.getColumnIndex("cycleId"))
            scPlan.huShu=cursor.getInt(cursor.getColumnIndex("huShu"))
            arrayList.add(scPlan)
        }
        cursor.close()
        return arrayList
    }

    /**
     * Returns the first scUser row as ScUser, or null when the table is empty. With no WHERE or
     * ORDER BY, the row that comes first is not fixed when several exist.
     */
    fun queryLoginOne():ScUser?{
        var scUser:ScUser?=null
        val db= DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select * from scUser", null)
        if (cursor.moveToNext()){
            scUser= ScUser()
            scUser.username=cursor.getString(cursor.getColumnIndex("username"))
            scUser.password=cursor.getString(cursor.getColumnIndex("password"))
            scUser.optUserId=cursor.getInt(cursor.getColumnIndex("optUserId"))
            // The column is realName while the field is realname. getColumnIndex must get the
            // table's column name.
            scUser.realname=cursor.getString(cursor.getColumnIndex("realName"))
            scUser.roleName=cursor.getString(cursor.getColumnIndex("roleName"))
            scUser.corpId=cursor.getInt(cursor.getColumnIndex("corpId"))
            scUser.corpName=cursor.getString(cursor.getColumnIndex("corpName"))
            scUser.savePassword=cursor.getInt(cursor.getColumnIndex("savePassword"))
        }
        cursor.close()
        return scUser
    }

    companion object {
        private var scCycleDao :ScCycleDao ?=null

        @Synchronized
        fun getInsterce(context: Context):ScCycleDao{
            if (scCycleDao ==null){
                scCycleDao = ScCycleDao(context)
            }
            return scCycleDao!!
        }
    }
}
