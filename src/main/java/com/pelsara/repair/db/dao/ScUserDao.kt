/*
 * Stores user login rows in scUser and reads them back. add takes each field as a separate
 * argument, and delAll wipes the table. queryLoginOne and queryByCorp each map at most one row
 * onto ScUser and return null when nothing matches. One instance is shared through getInsterce.
 */
package com.pelsara.repair.db.dao

import android.content.Context

import com.pelsara.repair.db.DbHelper
import com.pelsara.repair.db.entiey.ScUser

class ScUserDao(private val context: Context) {

    /**
     * Arguments bind by position and must follow the column list. realname is written to the
     * realName column. savePassword is passed as an Int.
     */
    fun add(username:String,password:String,optUserId:Int,realname:String
            ,roleName:String,corpId:Int,corpName:String,savePassword:Int){
        val db= DbHelper.getInsterce(context).writableDatabase
        db.execSQL("insert into scUser(username,password,optUserId,realName,roleName,corpId,corpName,savePassword) values(" +
                "?,?,?,?,?,?,?,?)", arrayOf(username,password,optUserId,realname,roleName,corpId,corpName,savePassword))
    }

    fun delAll(){
        val db= DbHelper.getInsterce(context).writableDatabase
        db.execSQL("delete from scUser")
    }

    /**
     * Reads only the first row, with no WHERE or ORDER BY. If several rows exist, which one comes
     * first is not fixed by the query.
     */
    fun queryLoginOne():ScUser?{
        val db= DbHelper.getInsterce(context).readableDatabase
        var scUser:ScUser?=null
        val cursor = db.rawQuery("select * from scUser",null)
        if (cursor.moveToNext()){
            scUser=ScUser()
            scUser.username=cursor.getString(cursor.getColumnIndex("username"))
            scUser.password=cursor.getString(cursor.getColumnIndex("password"))
            scUser.optUserId=cursor.getInt(cursor.getColumnIndex("optUserId"))
            scUser.realname=cursor.getString(cursor.getColumnIndex("realName"))
            scUser.roleName=cursor.getString(cursor.getColumnIndex("roleName"))
            scUser.corpId=cursor.getInt(cursor.getColumnIndex("corpId"))
            scUser.corpName=cursor.getString(cursor.getColumnIndex("corpName"))
            scUser.savePassword=cursor.getInt(cursor.getColumnIndex("savePassword"))
        }
        cursor.close()
        return scUser
    }

    /**
     * Only the first matching row is read, and other rows with the same corpId are skipped. No
     * match gives null.
     */
    fun queryByCorp(corpId:Int):ScUser?{
        val db= DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select * from scUser where corpId=?",arrayOf(corpId.toString()))
        var scUser:ScUser?=null
        if (cursor.moveToNext()){
            scUser=ScUser()
            scUser.username=cursor.getString(cursor.getColumnIndex("username"))
            scUser.password=cursor.getString(cursor.getColumnIndex("password"))
            scUser.optUserId=cursor.getInt(cursor.getColumnIndex("optUserId"))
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
        private var scUserDao:ScUserDao?=null

        /**
         * Synchronized so that concurrent first calls build only one instance. The first context
         * passed is the one kept.
         */
        @Synchronized
        fun getInsterce(context: Context):ScUserDao{
            if (scUserDao==null){
                scUserDao= ScUserDao(context)
            }
            return scUserDao!!
        }
    }
}
