package com.pelsara.repair.db.constants

/**
 * 是否（数据库中 1 是 / 0 否）
 */
enum class YesOrNo(val key: Int) {
    /**
     * key is the value kept in the database column.
     */
    no(0),
    yes(1)
}
