package com.github.kr328.clash

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/**
 * Saved state for prepareActiveProfileForStart; the spill fields hold its locals across suspension
 * points.
 */
class PrepareActiveProfileForStartState(val dashboard: MainDashboard, impl: ContinuationImpl?) : ContinuationImpl(impl) {
    var spill0: Any? = null
    var spill1: Any? = null
    var spill2: Ref.ObjectRef<*>? = null
    var spill3: Ref.ObjectRef<*>? = null
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Mark the state as resumed so the suspend function continues from the saved label
        this.label = this.label or Int.MIN_VALUE
        // Passing null with this state makes the function resume from the stored label rather than
        // start over.
        return dashboard.prepareActiveProfileForStart(null, this)
    }
}
