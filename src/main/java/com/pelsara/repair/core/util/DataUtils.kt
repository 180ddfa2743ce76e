/*
 * Sorts hazard items from a JSON array into up to three level sections for a list. Each section
 * starts with a flag-0 title bean, followed by its flag-1 items. A single instance, created
 * through the private Holder object, is shared via the companion's mInstance.
 */
package com.pelsara.repair.core.util

import com.google.gson.JsonArray
import com.pelsara.repair.activity.bean.ScCycleDangerBean

class DataUtils private constructor(){
    companion object{
        var mInstance = Holder.mIntance
    }

    private object Holder{
        var mIntance = DataUtils()
    }

    fun initData(list: JsonArray): ArrayList<ScCycleDangerBean> {
        val mList = arrayListOf<ScCycleDangerBean>()
        val one = arrayListOf<ScCycleDangerBean>()
        val two = arrayListOf<ScCycleDangerBean>()
        val three = arrayListOf<ScCycleDangerBean>()

        val oneNameList = arrayListOf<String>()
        val twoNameList = arrayListOf<String>()
        val threeNameList = arrayListOf<String>()

        // Each level starts with a title row. Rows are later added after it, in input order.
        val oneBean = ScCycleDangerBean().apply {
            flag=0
            contentName="一级隐患"
            isShow=false
        }
        one.add(oneBean)
        val twoBean = ScCycleDangerBean().apply {
            flag=0
            contentName="二级隐患"
            isShow=false
        }
        two.add(twoBean)
        val threeBean = ScCycleDangerBean().apply {
            flag=0
            contentName="三级隐患"
            isShow=false
        }
        three.add(threeBean)
        if (list.size()>0){
            for (bean in list){
                ScCycleDangerBean().apply {
                    // Every key read here, except DangerLevel, must be present; otherwise asString
                    // is called on null and throws.
                    this.contentId=bean.asJsonObject["ContentId"].asString
                    this.contentName=bean.asJsonObject["ContentName"].asString
                    this.typeName=bean.asJsonObject["TypeName"].asString
                    this.typeNameID=bean.asJsonObject["TypeNameID"].asString
                    this.correctiveWayName=bean.asJsonObject["CorrectiveWayName"].asString
                    this.correctiveWayID=bean.asJsonObject["CorrectiveWayID"].asString
                    this.correctivDays=bean.asJsonObject["CorrectivDays"].asString
                    // A missing DangerLevel defaults to "1". A value outside "1" to "3" places the
                    // item in no section.
                    this.dangerLevel = if (bean.asJsonObject["DangerLevel"]==null) "1" else bean.asJsonObject["DangerLevel"].asString
                    flag=1
                    isShow=false
                }.let {
                    if (it.dangerLevel=="1"){
                        one.add(it)
                        oneNameList.add(it.contentId.toString())
                    }
                    if (it.dangerLevel=="2"){
                        two.add(it)
                        twoNameList.add(it.contentId.toString())
                    }
                    if (it.dangerLevel=="3"){
                        three.add(it)
                        threeNameList.add(it.contentId.toString())
                    }
                }
            }
        }

        // A size above 1 means the section has items besides its title, so empty levels are left
        // out. For example, two level-2 items give the title plus two rows, and the title's
        // childList holds their two content IDs.
        if (one.size>1){
            one[0].childList=oneNameList
            mList.addAll(one)
        }

        if (two.size>1){
            two[0].childList=twoNameList
            mList.addAll(two)
        }

        if (three.size>1){
            three[0].childList=threeNameList
            mList.addAll(three)
        }

        return mList
    }
}
