// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState.Mode
import com.github.kr328.clash.service.remote.IClashManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Same read-modify-write of override slot 2 as MainDashboardFetch21, but the mode is the desired
 * value fixed when the lambda is built.
 */
internal class MainDashboardFetch3(
    private val desired: Mode,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var l0: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as IClashManager, p2 as Continuation<*>) as MainDashboardFetch3).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(o: Result<Any?>): Any? {
        o.getOrThrow()
        val clashManager = l0 as IClashManager
        val current = clashManager.queryOverride(2)
        // Only mode is replaced; every other field of the queried override is written back
        // unchanged.
        current.mode = desired
        clashManager.patchOverride(2, current)
        return Unit
    }

    override fun create(p1: Any?, p2: Continuation<*>): Continuation<Unit> {
        // The copy keeps desired and takes the manager in l0, so one instance can spawn runs
        // against different managers.
        val function2 = MainDashboardFetch3(desired, p2 as Continuation<Any?>)
        function2.l0 = p1
        return function2
    }
}
