/*
 * Keeps plans in the local scPlan table, grouped by a checkType value. checkType is stored with
 * each row but is not a field of ScPlan. add writes a plan under a checkType. The two delete
 * methods clear rows whose isDownload is 1 or 0 within one checkType. query and queryByPlan read
 * that checkType's rows back, highest createDate first. All methods go through DbHelper's database
 * and one shared instance from getInsterce.
 */
package com.pelsara.repair.db.dao

import android.content.Context

import com.pelsara.repair.db.DbHelper
import com.pelsara.repair.db.entiey.ScPlan

class ScPlanDao(private val context: Context){


    /**
     * The fourteen ScPlan values bind by position in column-list order. checkType is bound last,
     * to the fifteenth placeholder. Adding a column means changing the column list, the
     * placeholder count and the array together.
     */
    fun add(scPlan : ScPlan,checkType:Int){
        val db= DbHelper.getInsterce(context).writableDatabase
        db.execSQL("insert into scPlan(id,planId,planName,checkerName,villageName,planDate," +
                "createDate,createMan,isDownload,corpId,isTemporaryPlan,yplanId,cycleId,huShu,checkType) values" +
                "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", arrayOf(scPlan.id,
                scPlan.planId, scPlan.planName,scPlan.checkerName
                ,scPlan.villageName,scPlan.planDate,scPlan.createDate
                ,scPlan.createMan,scPlan.isDownload,scPlan.corpId,
                scPlan.isTemporaryPlan
        ,scPlan.yplanId,scPlan.cycleId,scPlan.huShu,checkType))
    }

    /**
     * Removes only rows with isDownload equal to 1 for this checkType. Other check types and rows
     * with isDownload 0 stay.
     */
    fun delDownload(checkType:Int){
        val db= DbHelper.getInsterce(context).writableDatabase
        db.execSQL("delete from scPlan where isDownload=1 and checkType=?",
                arrayOf(checkType.toString()))
    }

    /**
     * Counterpart of delDownload for isDownload 0. Calling both for one checkType clears its rows
     * flagged 0 or 1 and leaves any other flag value.
     */
    fun delNotDownload(checkType:Int){
        val db= DbHelper.getInsterce(context).writableDatabase
        db.execSQL("delete from scPlan where isDownload=0 and checkType=?", arrayOf(checkType.toString()))
    }


    /**
     * Sorts descending on createDate as stored. If the values are text, the order is lexical, so
     * "2" sorts above "10". An unmatched checkType gives an empty list.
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

    fun queryByPlan(checkType:Int,planId:Int):ScPlan{
        val db= DbHelper.getInsterce(context).readableDatabase
        // "limit 0,1" means offset 0, count 1. When several rows share checkType and planId, only
        // the one with the highest createDate is read.
        val cursor = db.rawQuery("select * from scPlan where checkType=? and planId=? order by createDate desc limit 0,1",
                arrayOf(checkType.toString(),planId.toString()))
        // Created before the match check, so a miss returns a ScPlan with default field values
        // instead of null. Callers cannot detect a miss with a null check.
        val scPlan=ScPlan()
        if (cursor.moveToNext()){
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
        }
        cursor.close()
        return scPlan
    }


    companion object {
        private var scPlanDao :ScPlanDao ?=null
        /**
         * Same lazy singleton as the other DAOs: creation is synchronized and the first context is
         * kept.
         */
        @Synchronized
        fun getInsterce(context: Context):ScPlanDao{
            if (scPlanDao ==null){
                scPlanDao = ScPlanDao(context)
            }
            return scPlanDao!!
        }
    }
}
