// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Carries importFromClipboard's state across a suspension; savedActions and savedDesign hold what
 * it needs after resuming.
 */
internal class MainProfileActionsImportFromClipboardContinuation(
    val actions: MainProfileActions?,
    continuation: ContinuationImpl?
) : ContinuationImpl(continuation) {
    var savedActions: MainProfileActions? = null
    var savedDesign: MainDesign? = null
    var label = 0
    var result: Result<Any?>? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // ORing keeps the step in the low bits and sets the sign bit, e.g. label 1 becomes
        // Int.MIN_VALUE + 1.
        label = label or Int.MIN_VALUE
        return actions!!.importFromClipboard(null, this)
    }
}
