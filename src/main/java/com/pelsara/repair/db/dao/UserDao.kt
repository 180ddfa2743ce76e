/*
 * Keeps username and nickname pairs in the user table. It offers insert, delete-all, read-all and
 * read-first, and each operation fetches the database from DbHelper. One instance is shared
 * through getInsterce.
 */
package com.pelsara.repair.db.dao

import android.content.Context

import com.pelsara.repair.db.DbHelper
import com.pelsara.repair.db.entiey.User

class UserDao(private val context: Context) {

    fun add(username:String,nickname:String){
        val db= DbHelper.getInsterce(context).writableDatabase
        db.execSQL("insert into user(username,nickname) values(?,?)", arrayOf(username,nickname))
    }

    fun delAll(){
        val db= DbHelper.getInsterce(context).writableDatabase
        db.execSQL("delete from user")
    }

    /**
     * Returns every row in SQLite's own order, since there is no ORDER BY. An empty table gives an
     * empty list.
     */
    fun queryAll():ArrayList<User>{
        val arrayList= ArrayList<User>()
        val db= DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select * from user",null)
        while (cursor.moveToNext()){
            val user= User()
            user.username=cursor.getString(cursor.getColumnIndex("username"))
            user.nickname=cursor.getString(cursor.getColumnIndex("nickname"))
            arrayList.add(user)
        }
        cursor.close()
        return arrayList
    }

    /**
     * Same query as queryAll but stops after the first row. It returns null for an empty table and
     * otherwise the first row SQLite yields.
     */
    fun queryOne():User?{
        val db= DbHelper.getInsterce(context).readableDatabase
        val cursor = db.rawQuery("select * from user",null)
        var user:User?=null
        if (cursor.moveToNext()){
            user= User()
            user.username=cursor.getString(cursor.getColumnIndex("username"))
            user.nickname=cursor.getString(cursor.getColumnIndex("nickname"))
        }
        cursor.close()
        return user
    }

    companion object {
        private var userDao :UserDao?=null
        @Synchronized
        fun getInsterce(context: Context):UserDao{
            // The first context passed is the one stored, and later calls reuse that instance.
            if (userDao ==null){
                userDao =UserDao(context)
            }
            return userDao!!
        }
    }
}
