package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Saved state for startClash; spill fields keep its dashboard, design, profile and an int across
 * suspension points.
 */
class StartClashState(val dashboard: MainDashboard, impl: ContinuationImpl?) : ContinuationImpl(impl) {
    var spillInt0: Int = 0
    var spill0: MainDashboard? = null
    var spill1: MainDesign? = null
    var spill2: Profile? = null
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Mark the state as resumed so the suspend function continues from the saved label
        this.label = this.label or Int.MIN_VALUE
        // Calling with null and this state resumes startClash at the label it had stored.
        return dashboard.startClash(null, this)
    }
}
