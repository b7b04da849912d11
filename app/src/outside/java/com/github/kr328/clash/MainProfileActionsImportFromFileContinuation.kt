// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Carries importFromFile's state across a suspension, keeping a sort key and an untyped value
 * alongside the actions and design.
 */
internal class MainProfileActionsImportFromFileContinuation(
    val actions: MainProfileActions?,
    continuation: ContinuationImpl?
) : ContinuationImpl(continuation) {
    var savedActions: MainProfileActions? = null
    var savedDesign: MainDesign? = null
    var savedSortKey: Comparable<*>? = null
    var savedValue: Any? = null
    var label = 0
    var result: Result<Any?>? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // Throws NullPointerException if constructed with null actions; otherwise re-enters
        // importFromFile with this object, which holds the saved state.
        return actions!!.importFromFile(null, this)
    }
}
