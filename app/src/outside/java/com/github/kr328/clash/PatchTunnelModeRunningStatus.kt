// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

import kotlinx.coroutines.CoroutineScope

/**
 * A suspend lambda that never suspends: it returns serviceRunning from the snapshot that the
 * dashboard's proxyRuntime resolves, as the result of the coroutine.
 */
internal class PatchTunnelModeRunningStatus(val dashboard: MainDashboard, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    override fun invoke(scope: CoroutineScope, completion: Continuation<Any?>): Any? {
        return (create(scope, completion) as PatchTunnelModeRunningStatus).invokeSuspend(Result.success(Unit))
    }

    /**
     * There is no label and the incoming result is not checked, so every run reads a new snapshot.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return dashboard.activity.proxyRuntime.resolveStatusSnapshot().serviceRunning
    }

    /**
     * The copy keeps only the dashboard; the scope argument is dropped.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        return PatchTunnelModeRunningStatus(dashboard, completion as Continuation<Any?>)
    }
}
