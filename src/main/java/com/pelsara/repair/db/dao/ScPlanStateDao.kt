/*
 * Keeps an id-to-name list in scPlanState. add inserts one pair, delAll clears the table, and
 * query returns all pairs. One instance is shared through getInsterce.
 */
package com.pelsara.repair.db.dao

import android.content.Context

import com.pelsara.repair.db.DbHelper
import com.pelsara.repair.db.entiey.ScPlanState

class ScPlanStateDao(private val context: Context) {

    fun add(scPlanState : ScPlanState){
        val db= DbHelper.getInsterce(context).writableDatabase
        db.execSQL("insert into scPlanState(id,stateName) values(?,?)", arrayOf(scPlanState.id,
                scPlanState.stateName))
    }

    fun delAll(){
        val db= DbHelper.getInsterce(context).writableDatabase
        db.execSQL("delete from scPlanState")
    }

    /**
     * Rows come in SQLite's own order, since there is no ORDER BY. An empty table gives an empty
     * list. id is read back with getInt.
     */
    fun query():ArrayList<ScPlanState>{
        val db= DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select * from scPlanState",null)
        val arrayList=ArrayList<ScPlanState>()
        while (cursor.moveToNext()){
            val scPlanState= ScPlanState()
            scPlanState.id=cursor.getInt(cursor.getColumnIndex("id"))
            scPlanState.stateName=cursor.getString(cursor.getColumnIndex("stateName"))
            arrayList.add(scPlanState)
        }
        cursor.close()
        return arrayList
    }




    companion object {
        private var scPlanStateDao :ScPlanStateDao?=null

        /**
         * The first caller's context is kept, and later calls return that same instance.
         */
        @Synchronized
        fun getInsterce(context: Context):ScPlanStateDao{
            if (scPlanStateDao ==null){
                scPlanStateDao = ScPlanStateDao(context)
            }
            return scPlanStateDao!!
        }
    }
}
