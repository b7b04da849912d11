/*
 * Stand-in for the native engine library's single-proxy delay-test callback: the engine reports
 * the proxy's result (name, delay in ms or -1, error text or "") and then completes the test.
 */
package com.github.kr328.clash.core.bridge

import kotlinx.coroutines.CompletableDeferred

class ProxyHealthCheckCallback(
    private val onResult: (String, Int, String) -> Unit,
    private val done: CompletableDeferred<Unit>,
) {
    /**
     * The proxy tested.
     */
    fun report(name: String, delay: Int, error: String) = onResult(name, delay, error)

    /**
     * The test ended; [error] is null unless it could not run.
     */
    fun complete(error: String?) {
        if (error == null) done.complete(Unit) else done.completeExceptionally(IllegalStateException(error))
    }
}
