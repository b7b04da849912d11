/*
 * Resumable state for MainDashboard.fetch: it carries a step label, a stored result and public
 * slots that fetch can fill, and each resume stores the incoming result and calls fetch again with
 * this object.
 */
package com.github.kr328.clash

import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class MainDashboardFetch1(
    private val dashboard: MainDashboard,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    var label = 0
    var l0: Any? = null
    var l1: Any? = null
    var l2: Any? = null
    var l3: Any? = null
    var l4: Any? = null
    var l5: Any? = null
    var l6: UUID? = null
    var l7: Any? = null
    var l8: Map<*, *>? = null
    var l9: Any? = null
    var l10: Any? = null
    var l11: Any? = null
    var l12: Any? = null
    var z0 = false
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // ORing in Int.MIN_VALUE sets the sign bit but keeps the low bits, so label 3 becomes
        // Int.MIN_VALUE + 3.
        label = label or Int.MIN_VALUE
        return dashboard.fetch(null, this)
    }
}
