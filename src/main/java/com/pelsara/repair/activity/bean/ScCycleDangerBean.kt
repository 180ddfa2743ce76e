package com.pelsara.repair.activity.bean

import java.io.Serializable
import java.util.ArrayList

data class ScCycleDangerBean(
    var ContentId: String? = null,//安全检查内容ID
    var ContentName: String? = null,//安全检查内容名称
    var TypeName: String? = null,//安全检查类型名称
    var TypeNameID: String? = null,//安全检查类型ID
    var CorrectiveWayName: String? = null,//整改方式名称
    var CorrectiveWayID: String? = null,//整改方式ID
    var CorrectivDays: String? = null,//整改天数

    var DangerLevel: String? = null,//隐患级别
    var Flag: Int? = null,//是否选中（非所有） 0(默认不选中) 1（选中安全隐患）2（选中其他隐患）3（有未处理隐患）
    var IsShow: Boolean = true,//是否显示  true 默认展开 false 折叠
    var ChildList: ArrayList<String>? = null//用于储存佐证照片
) : Serializable
