/*
 * Implements UserBlackAdapter's listener with an empty updateInstruct, so callbacks through it do
 * nothing.
 */
package com.pelsara.repair.activity.order

import com.pelsara.repair.activity.bean.InstructData

class UserControlsActivityInitBlackViewAdapterClosure internal constructor() : UserBlackAdapter.OnItemClickListeren {
    override fun updateInstruct(
        type: Int,
        data: InstructData,
    ) {
    }
}
