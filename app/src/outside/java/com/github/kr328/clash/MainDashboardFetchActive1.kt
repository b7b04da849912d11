// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import com.google.android.material.sidesheet.LeftSheetDelegate
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda that returns an IProfileManager's queryActive result, run as a two-state machine
 * driven by label.
 */
internal class MainDashboardFetchActive1(arity: Int, completion: Continuation<Any?>?) : SuspendLambda(arity, completion),
    Function2<Any?, Any?, Any?> {
    var l0: Any? = null
    /**
     * 0 means not started; 1 means the query has been started and the next call carries its
     * result.
     */
    var label = 0

    override fun create(p1: Any?, p2: Continuation<*>): Continuation<Unit> {
        val function2 = MainDashboardFetchActive1(2, p2 as Continuation<Any?>)
        function2.l0 = p1
        return function2
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as IProfileManager, p2 as Continuation<*>) as MainDashboardFetchActive1)
            .invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        // A failed result throws here, before the label is looked at.
        var value: Any? = result.getOrThrow()
        when (label) {
            0 -> {
                LeftSheetDelegate.throwOnFailure(value)
                val manager = l0 as IProfileManager
                // Label moves to 1 before the query starts, so a later resume enters branch 1
                // instead of starting a second query.
                label = 1
                // Runs the suspending query with this continuation; resumes here once it completes.
                val query: suspend IProfileManager.() -> Any? = IProfileManager::queryActive
                value = query.startCoroutineUninterceptedOrReturn(manager, this)
                // If the query finished without suspending, its value falls through and is
                // returned at once; otherwise the caller gets the suspended marker, and a later
                // resume with value v returns v.
                if (value === suspended) {
                    return suspended
                }
            }
            1 -> LeftSheetDelegate.throwOnFailure(value)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return value
    }
}
