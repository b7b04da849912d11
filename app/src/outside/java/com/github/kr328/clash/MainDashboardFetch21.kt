// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref

/**
 * Suspend lambda taking an IClashManager that copies the mode of the TunnelState in state into
 * override slot 2; state.element is read when the body runs, not when the lambda is built.
 */
internal class MainDashboardFetch21(
    private val state: Ref.ObjectRef<*>,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var l0: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // create makes a fresh instance bound to the manager, which then runs at once with a Unit
        // result.
        return (create(p1 as IClashManager, p2 as Continuation<*>) as MainDashboardFetch21).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(o: Result<Any?>): Any? {
        o.getOrThrow()
        val clashManager = l0 as IClashManager
        // The whole override is read, only mode changes, and the same object is written back, so
        // other fields keep their queried values.
        val current = clashManager.queryOverride(2)
        current.mode = (state.element as TunnelState).mode
        clashManager.patchOverride(2, current)
        return Unit
    }

    override fun create(p1: Any?, p2: Continuation<*>): Continuation<Unit> {
        val function2 = MainDashboardFetch21(state, p2 as Continuation<Any?>)
        function2.l0 = p1
        return function2
    }
}
