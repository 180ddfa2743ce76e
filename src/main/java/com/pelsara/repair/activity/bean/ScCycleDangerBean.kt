package com.pelsara.repair.activity.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Every property has a default, so an empty instance can be built; equals and hashCode also
 * compare the UI state in flag and isShow.
 */
data class ScCycleDangerBean(
    var contentId: String? = null,//安全检查内容ID
    var contentName: String? = null,//安全检查内容名称
    var typeName: String? = null,//安全检查类型名称
    var typeNameID: String? = null,//安全检查类型ID
    var correctiveWayName: String? = null,//整改方式名称
    var correctiveWayID: String? = null,//整改方式ID
    var correctivDays: String? = null,//整改天数

    var dangerLevel: String? = null,//隐患级别
    var flag: Int? = null,//是否选中（非所有） 0(默认不选中) 1（选中安全隐患）2（选中其他隐患）3（有未处理隐患）
    var isShow: Boolean = true,//是否显示  true 默认展开 false 折叠
    var childList: ArrayList<String>? = null//用于储存佐证照片
) : Serializable
