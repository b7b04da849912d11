// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda that, given an IClashManager, returns its current tunnel state as the lambda's
 * result.
 */
internal class MainDashboardFetch4(arity: Int, completion: Continuation<Any?>?) : SuspendLambda(arity, completion),
    Function2<Any?, Any?, Any?> {
    var l0: Any? = null

    override fun create(p1: Any?, p2: Continuation<*>): Continuation<Unit> {
        // Arity is always 2 here, whatever value the first instance got, matching the two-argument
        // invoke.
        val function2 = MainDashboardFetch4(2, p2 as Continuation<Any?>)
        function2.l0 = p1
        return function2
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as IClashManager, p2 as Continuation<*>) as MainDashboardFetch4).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        val clashManager = l0 as IClashManager
        // Returns directly without suspending; the manager is the one create stored in l0.
        return clashManager.queryTunnelState()
    }
}
