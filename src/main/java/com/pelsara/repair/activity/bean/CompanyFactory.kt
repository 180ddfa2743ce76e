/*
 * Maps type 1 to company 乙 with print false. Type 0 and any other value give company 甲 with print
 * true.
 */
package com.pelsara.repair.activity.bean

class CompanyFactory {
    fun getCompany(type:Int,cbUrl: String, scUrl:String): CompanyBean {
        return when(type){
            1->{CompanyBean("示例公司乙",false,cbUrl,scUrl)}
            0->{CompanyBean("示例公司甲",true,cbUrl,scUrl)}
            else->{CompanyBean("示例公司甲",true,cbUrl,scUrl)}
        }
    }
}
