/*
 * Stand-in for the native engine library's group delay-test callback: the engine reports each
 * member's result (name, delay in ms or -1, error text or "") and then completes the test.
 */
package com.github.kr328.clash.core.bridge

import kotlinx.coroutines.CompletableDeferred

class GroupHealthCheckCallback(
    private val onResult: (String, Int, String) -> Unit,
    private val done: CompletableDeferred<Unit>,
) {
    /**
     * One member tested.
     */
    fun report(name: String, delay: Int, error: String) = onResult(name, delay, error)

    /**
     * All members tested; [error] is null unless the whole test failed.
     */
    fun complete(error: String?) {
        if (error == null) done.complete(Unit) else done.completeExceptionally(IllegalStateException(error))
    }
}
