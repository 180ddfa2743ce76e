package com.pelsara.repair.activity.sc.cycle

import com.pelsara.repair.activity.sc.temp.ScTempDataHandleQueryActivity

/**
 * 周期安检数据处理: the temporary module's screen with the cycle check type and member form
 */
class ScCycleDataHandleQueryActivity : ScTempDataHandleQueryActivity() {
    /**
     * Only the check type and the member form differ from the base screen; everything else is
     * inherited.
     */
    override val checkType = 2
    override val memberDetailClass: Class<*> = ScCycleMemberDetailActivity::class.java
}
