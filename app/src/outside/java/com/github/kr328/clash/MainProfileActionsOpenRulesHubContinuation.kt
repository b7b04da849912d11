// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Carries openRulesHub's state across a suspension; unlike the import continuations, it saves only
 * the actions.
 */
internal class MainProfileActionsOpenRulesHubContinuation(
    val actions: MainProfileActions?,
    continuation: ContinuationImpl?
) : ContinuationImpl(continuation) {
    var savedActions: MainProfileActions? = null
    var label = 0
    var result: Result<Any?>? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit is set while the low bits keep the current step, e.g. 2 becomes
        // Int.MIN_VALUE + 2.
        label = label or Int.MIN_VALUE
        return actions!!.openRulesHub(this)
    }
}
