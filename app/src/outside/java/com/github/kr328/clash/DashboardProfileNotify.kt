/*
 * Redraws all rows of the profile list through its adapter.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign

internal fun MainActivity.dashboardProfileNotify(
    design: MainDesign,
    tick: Long,
) {
    design.profileAdapter.notifyDataSetChanged()
}
