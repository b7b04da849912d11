// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * A two-argument suspend lambda that waits 48 ms and then calls scheduleRefresh, returning Unit.
 * Each invoke runs a fresh copy made by create, so every run starts with label 0.
 */
internal class PatchTunnelModeDelayedRefresh(val scheduleRefresh: () -> Unit, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * Set to 1 before the delay starts and kept at 1 on resume; any other non-zero value makes
     * invokeSuspend throw.
     */
    var label: Int = 0

    override fun invoke(scope: CoroutineScope, completion: Continuation<Any?>): Any? {
        return (create(scope, completion) as PatchTunnelModeDelayedRefresh).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val singletons = COROUTINE_SUSPENDED
        // A failed resume (the delay was cancelled) is rethrown, so the refresh does not run.
        result.getOrThrow()
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            label = 1
            // If the delay suspends, COROUTINE_SUSPENDED goes up to the caller, and the later
            // resume re-enters with label 1, skipping straight to the refresh.
            if (suspend { delay(48L) }.startCoroutineUninterceptedOrReturn(this) === singletons) {
                return singletons
            }
        }
        scheduleRefresh()
        return Unit
    }

    /**
     * Only scheduleRefresh is carried into the copy; the scope value passed in is ignored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return PatchTunnelModeDelayedRefresh(scheduleRefresh, completion as Continuation<Any?>)
    }
}
