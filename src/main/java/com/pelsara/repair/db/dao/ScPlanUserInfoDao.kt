/*
 * Stores and reads ScPlanUserInfo rows in the scPlanUserInfo table of the database opened by
 * DbHelper, through one shared instance got from getInsterce. Writes go through execSQL with bound
 * arguments: add inserts a row, the update methods change columns by id or by userId, and
 * delByNoStatus removes rows. Reads use rawQuery and come in two kinds: count methods that read a
 * single 'count' column, and list or single-row methods that turn each result row into an object
 * with toObject. Most statements are scoped by checkType, so one user or plan can hold separate
 * rows per checkType value, and status, dataUpdate and planStatus are the columns most queries
 * filter on.
 */
package com.pelsara.repair.db.dao

import android.content.Context
import android.database.Cursor
import com.pelsara.repair.db.DbHelper
import com.pelsara.repair.db.entiey.ScPlanUserInfo
import com.orhanobut.logger.Logger

/**
 * Keeps only the Context and asks DbHelper.getInsterce for a readable or writable database on
 * every call, so no database handle is stored in this object.
 */
class ScPlanUserInfoDao(private val context: Context) {

    companion object {
        /**
         * The single instance; once created it stays in the companion together with the Context
         * passed on that first call.
         */
        private var scPlanUserInfoDao: ScPlanUserInfoDao? = null

        @Synchronized
        fun getInsterce(context: Context): ScPlanUserInfoDao {
            if (scPlanUserInfoDao == null) {
                scPlanUserInfoDao = ScPlanUserInfoDao(context)
            }
            return scPlanUserInfoDao!!
        }
    }

    /**
     * Inserts one row with 30 columns; the argument array must keep the same order as the column
     * list, since binding is positional. checkType comes from the parameter, not from
     * scPlanUserInfo.checkType, and columns outside the list (for example safeCheckDate, yl or
     * meterPhoto) are left to the table's defaults until edit writes them.
     */
    fun add(scPlanUserInfo: ScPlanUserInfo, checkType: Int) {
        DbHelper.getInsterce(context).writableDatabase.execSQL(
            "insert into scPlanUserInfo(id,userId,userName,address,ajaddress,mobilePhone,totalBuyGas,lastChangeMeterDate,meterNumber,meterType,songQiDate,lastChargePointer,villageName,factoryName,rownumber,lastChargeDate,villageId,planId,lastSafeDate,biaoxiang,biaomodel,waterType,otherDanger,status,dataUpdate,planStatus,matter,autograph,checkType,accountBalance) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            arrayOf(
                scPlanUserInfo.id,
                scPlanUserInfo.userId,
                scPlanUserInfo.userName,
                scPlanUserInfo.address,
                scPlanUserInfo.ajaddress,
                scPlanUserInfo.mobilePhone,
                scPlanUserInfo.totalBuyGas,
                scPlanUserInfo.lastChangeMeterDate,
                scPlanUserInfo.meterNumber,
                scPlanUserInfo.meterType,
                scPlanUserInfo.songQiDate,
                scPlanUserInfo.lastChargePointer,
                scPlanUserInfo.villageName,
                scPlanUserInfo.factoryName,
                scPlanUserInfo.rownumber,
                scPlanUserInfo.lastChargeDate,
                scPlanUserInfo.villageId,
                scPlanUserInfo.planId,
                scPlanUserInfo.lastSafeDate,
                scPlanUserInfo.biaoxiang,
                scPlanUserInfo.biaomodel,
                scPlanUserInfo.waterType,
                scPlanUserInfo.otherDanger,
                scPlanUserInfo.status,
                scPlanUserInfo.dataUpdate,
                scPlanUserInfo.planStatus,
                scPlanUserInfo.matter,
                scPlanUserInfo.autograph,
                checkType,
                scPlanUserInfo.accountBalance
            )
        )
    }

    /**
     * Counts this user's rows for the checkType whose status is 1, optionally narrowed by
     * villageName. The village filter is a contains match ('%name%'), so a name that is part of a
     * longer village name also matches, and any % or _ inside it acts as a wildcard.
     */
    fun query(userId: String, checkType: Int, villageName: String?): Int {
        var num = 0
        val cursor: Cursor =
            if (villageName != null) DbHelper.getInsterce(context).readableDatabase.rawQuery(
                "select count(*) as count from scPlanUserInfo where userId=? and checkType=? and status=1 and villageName like ?",
                arrayOf(userId, checkType.toString(), "%$villageName%")
            ) else DbHelper.getInsterce(context).readableDatabase.rawQuery(
                "select count(*) as count from scPlanUserInfo where userId=? and checkType=? and status=1",
                arrayOf(userId, checkType.toString())
            )
        // count(*) yields exactly one row even when nothing matches, so this branch runs and the
        // result is 0 for no matches; the same holds for every count method below.
        if (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("count"))
        }
        cursor.close()
        return num
    }

    /**
     * Deletes every row of this user and checkType whatever its status; with a villageName only
     * rows whose village contains that text are removed, using the same contains match as query,
     * and with villageName null all the user's rows for that checkType go.
     */
    fun delByNoStatus(userId: String, checkType: Int, villageName: String?) {
        if (villageName != null) {
            DbHelper.getInsterce(context).writableDatabase.execSQL(
                "delete from scPlanUserInfo where userId=? and checkType=? and villageName like ?",
                arrayOf(userId, checkType.toString(), "%$villageName%")
            )
        } else {
            DbHelper.getInsterce(context).writableDatabase.execSQL(
                "delete from scPlanUserInfo where userId=? and checkType=?",
                arrayOf(userId, checkType.toString())
            )
        }
    }

    /**
     * 检查是否下载数据
     */
    fun queryDownload(planId: Int, checkType: Int): Int {
        // Counts all rows of the plan for this checkType with no status filter, so any value above
        // 0 means rows for that plan are present locally.
        var num = 0
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select count(*) as count from scPlanUserInfo where planId=? and checkType=?",
            arrayOf(planId.toString(), checkType.toString())
        )
        if (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("count"))
        }
        cursor.close()
        return num
    }

    /**
     * 查询已抄表
     */
    fun queryChecked(planId: Int, checkType: Int): Int {
        // Counts rows of the plan with status=1; together with queryNoChecked (status=0) it splits
        // the plan, but rows whose status is any other value or NULL fall into neither count.
        // Example: statuses 1, 1, 0, NULL give 2 here and 1 from queryNoChecked.
        var num = 0
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select count(*) as count from scPlanUserInfo where planId=? and status=1 and checkType=?",
            arrayOf(planId.toString(), checkType.toString())
        )
        if (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("count"))
        }
        cursor.close()
        return num
    }

    /**
     * 查询未抄表
     */
    fun queryNoChecked(planId: Int, checkType: Int): Int {
        // Mirror of queryChecked for status=0; editState is the call that moves a user's rows from
        // this count to the checked one by setting status=1.
        var num = 0
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select count(*) as count from scPlanUserInfo where planId=? and status=0 and checkType=?",
            arrayOf(planId.toString(), checkType.toString())
        )
        if (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("count"))
        }
        cursor.close()
        return num
    }

    /**
     * 到访不遇
     */
    fun queryEncounterNum(planId: Int, checkType: Int): Int {
        // Unlike the village overload further down, this counts the matching planStatus across the
        // whole plan and does not require status=1; the literal is bound as an argument here,
        // while the other overload writes it into the SQL, with the same effect.
        var num = 0
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select count(*) as count from scPlanUserInfo where planId=? and planStatus=? and checkType=?",
            arrayOf(planId.toString(), "到访不遇", checkType.toString())
        )
        if (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("count"))
        }
        cursor.close()
        return num
    }

    /**
     * 查询村
     */
    fun queryVillage(planId: Int, checkType: Int): ArrayList<ScPlanUserInfo> {
        // Builds one entry per distinct villageName of the plan. With select * and group by,
        // SQLite fills the plain columns from one row of each group, so only fields shared by the
        // whole village are reliable on these objects. Example: three rows in village A and two in
        // B give two entries with totalNum 3 and 2; rows with NULL villageName form one group of
        // their own.
        val scPlanUserInfos = ArrayList<ScPlanUserInfo>()
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select *,count(id) as totalNum from scPlanUserInfo where planId=? and checkType=? group by villageName",
            arrayOf(planId.toString(), checkType.toString())
        )
        while (cursor.moveToNext()) {
            val scPlanUserInfo = toObject(cursor)
            // toObject does not read totalNum, so it is set here from the extra count(id) column;
            // count(id) skips rows whose id is NULL.
            scPlanUserInfo.totalNum = (cursor.getInt(cursor.getColumnIndex("totalNum")))
            scPlanUserInfos.add(scPlanUserInfo)
        }

        cursor.close()
        return scPlanUserInfos
    }

    fun queryVillageNameNum(planId: Int, villageName: String, checkType: Int): Int {
        // Counts status=1 rows of one village by exact villageName, unlike the contains match used
        // by query and delByNoStatus.
        var num = 0
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select count(*) as count from scPlanUserInfo where planId=? and villageName=? and status=1 and checkType=?",
            arrayOf(planId.toString(), villageName, checkType.toString())
        )
        if (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("count"))
        }
        cursor.close()
        return num
    }

    /**
     * 查询抄表数
     */
    fun queryVillageNameNumByDate(
        planId: Int,
        villageName: String,
        date: String,
        checkType: Int
    ): Int {
        // The date pattern is 'date%', a prefix match on safeCheckDate, so passing only the
        // leading part of the stored date string counts a wider span, and rows with NULL
        // safeCheckDate never match. queryVillageDataHandle instead wraps the date as '%date%'.
        var num = 0
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select count(*) as count from scPlanUserInfo where planId=? and villageName=? and safeCheckDate like ? and status=1 and checkType=?",
            arrayOf(planId.toString(), villageName, "$date%", checkType.toString())
        )
        if (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("count"))
        }
        cursor.close()
        return num
    }

    /**
     * 查询隐患数
     */
    fun queryDangerNum(planId: Int, villageName: String, checkType: Int): Int {
        // Counts status=1 rows of one village whose planStatus equals the literal '隐患' exactly;
        // the comparison is on the whole stored string, not a contains match.
        var num = 0
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select count(*) as count from scPlanUserInfo where planId=? and planStatus='隐患' and villageName=? and status=1 and checkType=?",
            arrayOf(planId.toString(), villageName, checkType.toString())
        )
        if (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("count"))
        }
        cursor.close()
        return num
    }

    /**
     * 查询到访不遇数
     */
    fun queryEncounterNum(planId: Int, villageName: String, checkType: Int): Int {
        // Same count as queryDangerNum but for the '到访不遇' planStatus; it requires status=1 and an
        // exact villageName, which the plan-wide overload above does not.
        var num = 0
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select count(*) as count from scPlanUserInfo where planId=? and planStatus='到访不遇' and villageName=? and status=1 and checkType=?",
            arrayOf(planId.toString(), villageName, checkType.toString())
        )
        if (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("count"))
        }
        cursor.close()
        return num
    }

    /**
     * 查询致函用户
     */
    fun queryMatterNum(planId: Int, villageName: String, checkType: Int): Int {
        // Counts status=1 rows of one village whose matter column is 1; any other matter value,
        // including NULL, is not counted.
        var num = 0
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select count(*) as count from scPlanUserInfo where planId=? and matter=1 and villageName=? and status=1 and checkType=?",
            arrayOf(planId.toString(), villageName, checkType.toString())
        )
        if (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("count"))
        }
        cursor.close()
        return num
    }

    /**
     * Lists one village's rows of the plan for this checkType, ordered by rownumber, adding a
     * filter for each non-null argument: status is an exact match, while name, phone, code and
     * address are contains matches on userName, mobilePhone, meterNumber and address.
     */
    fun queryVillageUser(
        planId: Int,
        villageName: String,
        status: Int?,
        name: String?,
        phone: String?,
        code: String?,
        address: String?,
        checkType: Int
    ): ArrayList<ScPlanUserInfo> {
        // sql collects extra ' and ...' clauses and args collects their values; both are appended
        // in the same order, which must match the placeholder order in the final statement.
        // Example: checkType 2, planId 5, village V, status 1 and name 'ab' give ' and status=?
        // and userName like ?' with args [2, 5, V, 1, %ab%].
        var sql = ""
        val args = ArrayList<String>()
        // These three fill the fixed checkType, planId and villageName placeholders at the start
        // of the WHERE clause, so they must be added before any optional argument.
        args.add(checkType.toString())
        args.add(planId.toString())
        args.add(villageName)
        if (status != null) {
            sql = "$sql and status=?"
            args.add(status.toString())
        }
        if (name != null) {
            sql = "$sql and userName like ?"
            args.add("%$name%")
        }
        if (phone != null) {
            sql = "$sql and mobilePhone like ?"
            args.add("%$phone%")
        }
        if (code != null) {
            sql = "$sql and meterNumber like ?"
            args.add("%$code%")
        }
        if (address != null) {
            sql = "$sql and address like ?"
            args.add("%$address%")
        }

        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select * from scPlanUserInfo where checkType=? and planId=? and villageName=? $sql order by rownumber asc",
            args.toTypedArray()
        )
        val scPlanUserInfos = ArrayList<ScPlanUserInfo>()
        while (cursor.moveToNext()) {
            val scPlanUserInfo = toObject(cursor)
            // Logs every returned row, so a large village produces one log line per user.
            Logger.i(scPlanUserInfo.toString())
            scPlanUserInfos.add(scPlanUserInfo)
        }
        cursor.close()
        return scPlanUserInfos
    }

    /**
     * Filters the plan's rows for a data handling list. A null villageName, name, phone, address
     * or date skips its filter; planStatus 0 excludes the '到访不遇' rows, 1 keeps only them, and any
     * other value adds no planStatus filter, while uploadStatus is always applied to dataUpdate.
     */
    fun queryVillageDataHandle(
        planId: Int,
        villageName: String?,
        name: String?,
        phone: String?,
        address: String?,
        date: String?,
        planStatus: Int,
        uploadStatus: Int,
        checkType: Int
    ): ArrayList<ScPlanUserInfo> {
        var sql = ""
        val args = ArrayList<String>()
        args.add(checkType.toString())
        args.add(planId.toString())
        if (villageName != null) {
            sql = "$sql and villageName=?"
            args.add(villageName)
        }
        if (name != null) {
            sql = "$sql and userName like ?"
            args.add("%$name%")
        }
        if (phone != null) {
            sql = "$sql and mobilePhone like ?"
            args.add("%$phone%")
        }
        // In SQL, planStatus!='...' is not true when planStatus is NULL, so with planStatus 0 rows
        // whose planStatus was never set are left out as well.
        when (planStatus) {
            0 -> {
                sql = "$sql and planStatus!='到访不遇'"
            }
            1 -> {
                sql = "$sql and planStatus='到访不遇'"
            }
        }
        // This clause sits between the phone and address clauses, so its argument is added at this
        // point to keep args aligned with the placeholders.
        sql = "$sql and dataUpdate=?"
        args.add(uploadStatus.toString())
        if (address != null) {
            sql = "$sql and address like ?"
            args.add("%$address%")
        }
        if (date != null) {
            // A contains match ('%date%'), unlike the prefix match in queryVillageNameNumByDate.
            sql = "$sql and safeCheckDate like ?"
            args.add("%$date%")
        }
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select * from scPlanUserInfo where checkType=? and planId=? $sql order by rownumber asc",
            args.toTypedArray()
        )
        val scPlanUserInfos = ArrayList<ScPlanUserInfo>()
        while (cursor.moveToNext()) {
            val scPlanUserInfo = toObject(cursor)
            scPlanUserInfos.add(scPlanUserInfo)
        }
        cursor.close()
        return scPlanUserInfos
    }

    /**
     * Shorter overload: a null villageName skips the village filter, a status of null or -1 skips
     * the status filter, and uploadStatus -1 skips the dataUpdate filter, so passing -1 for both
     * lists the whole plan, or one village of it, for this checkType.
     */
    fun queryVillageDataHandle(
        planId: Int,
        villageName: String?,
        status: Int?,
        uploadStatus: Int,
        checkType: Int
    ): ArrayList<ScPlanUserInfo> {
        var sql = ""
        val args = ArrayList<String>()
        args.add(checkType.toString())
        args.add(planId.toString())
        if (villageName != null) {
            sql = "$sql and villageName=?"
            args.add(villageName)
        }
        if (status != null && status != -1) {
            sql = "$sql and status=?"
            args.add(status.toString())
        }
        if (uploadStatus != -1) {
            sql = "$sql and dataUpdate=?"
            args.add(uploadStatus.toString())
        }

        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select * from scPlanUserInfo where checkType=? and planId=? $sql order by rownumber asc",
            args.toTypedArray()
        )
        val scPlanUserInfos = ArrayList<ScPlanUserInfo>()
        while (cursor.moveToNext()) {
            val scPlanUserInfo = toObject(cursor)
            scPlanUserInfos.add(scPlanUserInfo)
        }
        cursor.close()
        return scPlanUserInfos
    }

    /**
     * Returns the lowest-rownumber row for this user, plan and checkType. When nothing matches it
     * returns a fresh ScPlanUserInfo() instead of null, so callers must tell a miss apart by that
     * object's default fields; load, nextInfo and prevInfo behave the same way.
     */
    fun queryScUser(userId: String, planId: Int, checkType: Int): ScPlanUserInfo {
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select * from scPlanUserInfo where userId=? and planId=? and checkType=?  order by rownumber asc",
            arrayOf(userId, planId.toString(), checkType.toString())
        )
        var scPlanUserInfo = ScPlanUserInfo()
        if (cursor.moveToNext()) {
            scPlanUserInfo = toObject(cursor)
        }
        cursor.close()
        return scPlanUserInfo
    }

    /**
     * Looks up by id and checkType; the order by only decides which row is returned if several
     * share that id.
     */
    fun load(id: String, checkType: Int): ScPlanUserInfo {
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select * from scPlanUserInfo where id=? and checkType=? order by rownumber asc",
            arrayOf(id, checkType.toString())
        )
        var scPlanUserInfo = ScPlanUserInfo()
        if (cursor.moveToNext()) {
            scPlanUserInfo = toObject(cursor)
        }
        cursor.close()
        return scPlanUserInfo
    }

    /**
     * Matches on userId and checkType only, so the phone changes on this user's rows in every
     * plan.
     */
    fun updatePhone(userId: String, phone: String, checkType: Int) {
        DbHelper.getInsterce(context).writableDatabase.execSQL(
            "update scPlanUserInfo set mobilePhone=? where userId=? and checkType=?",
            arrayOf(phone, userId, checkType.toString())
        )
    }

    /**
     * Writes the same value into both address and ajaddress, with the same userId and checkType
     * scope as updatePhone.
     */
    fun updateAddress(userId: String, address: String, checkType: Int) {
        DbHelper.getInsterce(context).writableDatabase.execSQL(
            "update scPlanUserInfo set address=?,ajaddress=? where userId=? and checkType=?",
            arrayOf(address, address, userId, checkType.toString())
        )
    }

    /**
     * Runs two separate statements without a transaction, so if the second one fails the phone
     * change stays.
     */
    fun updatePhoneAddress(userId: String, phone: String, address: String, checkType: Int) {
        updatePhone(userId, phone, checkType)
        updateAddress(userId, address, checkType)
    }

    /**
     * Changes meterNumber and biaoxiang of the row with this id, for any checkType.
     */
    fun updateBiaoXiang(id: String, meterNumber: String, biaoxiang: String) {
        DbHelper.getInsterce(context).writableDatabase.execSQL(
            "update scPlanUserInfo set meterNumber=?,biaoxiang=? where id=?",
            arrayOf(meterNumber, biaoxiang, id)
        )
    }

    /**
     * Runs the same statement as updateBiaoXiang; it changes meterNumber and biaoxiang only, not
     * status or dataUpdate.
     */
    fun updateState(id: String, meterNumber: String, biaoxiang: String) {
        DbHelper.getInsterce(context).writableDatabase.execSQL(
            "update scPlanUserInfo set meterNumber=?,biaoxiang=? where id=?",
            arrayOf(meterNumber, biaoxiang, id)
        )
    }

    /**
     * Rewrites 55 columns of the row with this id, whatever its checkType; the argument array must
     * follow the SET list column for column, with id last for the WHERE. checkType, ajaddress and
     * accountBalance are not in the SET list, so they keep what add or the update methods stored.
     */
    fun edit(scPlanUserInfo: ScPlanUserInfo, checkType: Int) {
        DbHelper.getInsterce(context).writableDatabase.execSQL(
            "update scPlanUserInfo set userId=?,userName=?,address=?,mobilePhone=?,totalBuyGas=?,lastChangeMeterDate=?,meterNumber=?,meterType=?,songQiDate=?,lastChargePointer=?,villageName=?,factoryName=?,rownumber=?,lastChargeDate=?,villageId=?,planId=?,lastSafeDate=?,biaoxiang=?,biaomodel=?,waterType=?,otherDanger=?,status=?,dataUpdate=?,planStatus=?,matter=?,yl=?,meterPhoto=?,dangerImages1=?,dangerClose=?,dangerImmobility=?,dangerChannelDamage=?,dangerOther=?,autograph=?,memo=?,imgs=?,xianGouType=?,gasMeterSecurity=?,checkEducationName=?,gasEquipRql=?,gasEquipRqrsq=?,gasEquipRqbgl=?,gasEquipBwrg=?,gasEquipOther=?,gasEquipOtherValue=?,meterBalance=?,isrecheck=?,isRepeat=?,receptionist=?,relationship=?,dangerContent=?,safeCheckDate=?,LatitudeMemo=?,LongitudeMemo=?,wcz=?,voicePath=? where id=?",
            arrayOf(
                scPlanUserInfo.userId,
                scPlanUserInfo.userName,
                scPlanUserInfo.address,
                scPlanUserInfo.mobilePhone,
                scPlanUserInfo.totalBuyGas,
                scPlanUserInfo.lastChangeMeterDate,
                scPlanUserInfo.meterNumber,
                scPlanUserInfo.meterType,
                scPlanUserInfo.songQiDate,
                scPlanUserInfo.lastChargePointer,
                scPlanUserInfo.villageName,
                scPlanUserInfo.factoryName,
                scPlanUserInfo.rownumber,
                scPlanUserInfo.lastChargeDate,
                scPlanUserInfo.villageId,
                scPlanUserInfo.planId,
                scPlanUserInfo.lastSafeDate,
                scPlanUserInfo.biaoxiang,
                scPlanUserInfo.biaomodel,
                scPlanUserInfo.waterType,
                scPlanUserInfo.otherDanger,
                scPlanUserInfo.status,
                scPlanUserInfo.dataUpdate,
                scPlanUserInfo.planStatus,
                scPlanUserInfo.matter,
                scPlanUserInfo.yl,
                scPlanUserInfo.meterPhoto,
                scPlanUserInfo.dangerImages1,
                scPlanUserInfo.dangerClose,
                scPlanUserInfo.dangerImmobility,
                scPlanUserInfo.dangerChannelDamage,
                scPlanUserInfo.dangerOther,
                scPlanUserInfo.autograph,
                scPlanUserInfo.memo,
                scPlanUserInfo.imgs,
                scPlanUserInfo.xianGouType,
                scPlanUserInfo.gasMeterSecurity,
                scPlanUserInfo.checkEducationName,
                scPlanUserInfo.gasEquipRql,
                scPlanUserInfo.gasEquipRqrsq,
                scPlanUserInfo.gasEquipRqbgl,
                scPlanUserInfo.gasEquipBwrg,
                scPlanUserInfo.gasEquipOther,
                scPlanUserInfo.gasEquipOtherValue,
                scPlanUserInfo.meterBalance,
                scPlanUserInfo.isrecheck,
                scPlanUserInfo.isRepeat,
                scPlanUserInfo.receptionist,
                scPlanUserInfo.relationship,
                scPlanUserInfo.dangerContent,
                scPlanUserInfo.safeCheckDate,
                scPlanUserInfo.latitudeMemo,
                scPlanUserInfo.longitudeMemo,
                scPlanUserInfo.wcz,
                scPlanUserInfo.voicePath,
                scPlanUserInfo.id
            )
        )
    }

    /**
     * Marks all of this user's rows in the plan and checkType as status=1 and dataUpdate=1, which
     * moves them into queryChecked and the status=1 village counts, and into
     * queryVillageDataHandle results that ask for uploadStatus 1.
     */
    fun editState(userId: String, planId: Int, checkType: Int) {
        DbHelper.getInsterce(context).writableDatabase.execSQL(
            "update scPlanUserInfo set status=1,dataUpdate=1 where userId=? and planId=? and checkType=?",
            arrayOf(userId, planId, checkType)
        )
    }

    /**
     * Finds the next row still at status=0 in the same village, by the smallest rownumber above
     * the given one; limit 0,1 keeps only that row. Example: unchecked rows numbered 3, 5 and 8
     * with rownumber 5 give row 8, while rownumber 8 finds nothing and an empty ScPlanUserInfo()
     * comes back. It filters on villageId, not planId.
     */
    fun nextInfo(rownumber: Int, checkType: Int, villageId: String): ScPlanUserInfo {
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select * from scPlanUserInfo where rownumber>? and status=0 and checkType=? and villageId=? order by rownumber asc limit 0,1",
            arrayOf(rownumber.toString(), checkType.toString(), villageId)
        )
        var scPlanUserInfo = ScPlanUserInfo()
        if (cursor.moveToNext()) {
            scPlanUserInfo = toObject(cursor)
        }
        cursor.close()
        return scPlanUserInfo
    }

    /**
     * Reverse of nextInfo: the largest rownumber below the given one, through descending order;
     * with unchecked rows 3, 5 and 8 and rownumber 5 it returns row 3.
     */
    fun prevInfo(rownumber: Int, checkType: Int, villageId: String): ScPlanUserInfo {
        val cursor = DbHelper.getInsterce(context).readableDatabase.rawQuery(
            "select * from scPlanUserInfo where rownumber<? and status=0 and checkType=? and villageId=? order by rownumber desc limit 0,1",
            arrayOf(rownumber.toString(), checkType.toString(), villageId)
        )
        var scPlanUserInfo = ScPlanUserInfo()
        if (cursor.moveToNext()) {
            scPlanUserInfo = toObject(cursor)
        }
        cursor.close()
        return scPlanUserInfo
    }

    /**
     * Reads each listed column by name, so it works on any cursor from select *, including queries
     * that add extra columns such as totalNum. Every named column must exist in the cursor,
     * because getColumnIndex returns -1 for a missing one.
     */
    fun toObject(c: Cursor): ScPlanUserInfo {
        val info = ScPlanUserInfo()
        info.id = c.getString(c.getColumnIndex("id"))
        // checkType is read back from the row, which holds the value that was passed to add rather
        // than the object's own field at insert time.
        info.checkType = c.getInt(c.getColumnIndex("checkType"))
        info.userId = c.getString(c.getColumnIndex("userId"))
        info.userName = c.getString(c.getColumnIndex("userName"))
        info.address = c.getString(c.getColumnIndex("address"))
        info.ajaddress = c.getString(c.getColumnIndex("ajaddress"))
        info.mobilePhone = c.getString(c.getColumnIndex("mobilePhone"))
        info.totalBuyGas = c.getString(c.getColumnIndex("totalBuyGas"))
        info.lastChangeMeterDate = c.getString(c.getColumnIndex("lastChangeMeterDate"))
        info.meterNumber = c.getString(c.getColumnIndex("meterNumber"))
        info.meterType = c.getInt(c.getColumnIndex("meterType"))
        info.songQiDate = c.getString(c.getColumnIndex("songQiDate"))
        info.lastChargePointer = c.getString(c.getColumnIndex("lastChargePointer"))
        info.villageName = c.getString(c.getColumnIndex("villageName"))
        info.factoryName = c.getString(c.getColumnIndex("factoryName"))
        info.rownumber = c.getInt(c.getColumnIndex("rownumber"))
        info.lastChargeDate = c.getString(c.getColumnIndex("lastChargeDate"))
        info.villageId = c.getInt(c.getColumnIndex("villageId"))
        info.planId = c.getInt(c.getColumnIndex("planId"))
        info.lastSafeDate = c.getString(c.getColumnIndex("lastSafeDate"))
        info.biaoxiang = c.getString(c.getColumnIndex("biaoxiang"))
        info.biaomodel = c.getString(c.getColumnIndex("biaomodel"))
        info.waterType = c.getString(c.getColumnIndex("waterType"))
        info.otherDanger = c.getString(c.getColumnIndex("otherDanger"))
        info.planStatus = c.getString(c.getColumnIndex("planStatus"))
        info.status = c.getInt(c.getColumnIndex("status"))
        info.dataUpdate = c.getInt(c.getColumnIndex("dataUpdate"))
        info.matter = c.getInt(c.getColumnIndex("matter"))
        info.yl = c.getDouble(c.getColumnIndex("yl"))
        info.meterPhoto = c.getString(c.getColumnIndex("meterPhoto"))
        info.dangerImages1 = c.getString(c.getColumnIndex("dangerImages1"))
        info.dangerClose = c.getInt(c.getColumnIndex("dangerClose"))
        info.dangerImmobility = c.getInt(c.getColumnIndex("dangerImmobility"))
        info.dangerChannelDamage = c.getInt(c.getColumnIndex("dangerChannelDamage"))
        info.dangerOther = c.getString(c.getColumnIndex("dangerOther"))
        info.autograph = c.getString(c.getColumnIndex("autograph"))
        info.memo = c.getString(c.getColumnIndex("memo"))
        info.imgs = c.getString(c.getColumnIndex("imgs"))
        info.xianGouType = c.getInt(c.getColumnIndex("xianGouType"))
        info.gasMeterSecurity = c.getInt(c.getColumnIndex("gasMeterSecurity"))
        info.checkEducationName = c.getString(c.getColumnIndex("checkEducationName"))
        info.gasEquipRql = c.getInt(c.getColumnIndex("gasEquipRql"))
        info.gasEquipRqrsq = c.getInt(c.getColumnIndex("gasEquipRqrsq"))
        info.gasEquipRqbgl = c.getInt(c.getColumnIndex("gasEquipRqbgl"))
        info.gasEquipBwrg = c.getInt(c.getColumnIndex("gasEquipBwrg"))
        info.gasEquipOther = c.getInt(c.getColumnIndex("gasEquipOther"))
        info.gasEquipOtherValue = c.getString(c.getColumnIndex("gasEquipOtherValue"))
        info.meterBalance = c.getDouble(c.getColumnIndex("meterBalance"))
        info.isrecheck = c.getInt(c.getColumnIndex("isrecheck"))
        info.isRepeat = c.getInt(c.getColumnIndex("isRepeat"))
        info.receptionist = c.getString(c.getColumnIndex("receptionist"))
        info.relationship = c.getString(c.getColumnIndex("relationship"))
        info.dangerContent = c.getString(c.getColumnIndex("dangerContent"))
        info.accountBalance = c.getDouble(c.getColumnIndex("accountBalance"))
        info.safeCheckDate = c.getString(c.getColumnIndex("safeCheckDate"))
        // The stored column names start with a capital letter while the fields do not; these
        // strings must match the table's spelling.
        info.latitudeMemo = c.getString(c.getColumnIndex("LatitudeMemo"))
        info.longitudeMemo = c.getString(c.getColumnIndex("LongitudeMemo"))
        info.voicePath = c.getString(c.getColumnIndex("voicePath"))
        info.wcz = c.getInt(c.getColumnIndex("wcz"))
        return info
    }
}
