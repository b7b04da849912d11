// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Carries importSubscriptionFromUrl's state across a suspension; besides the actions and design it
 * keeps two untyped locals.
 */
internal class MainProfileActionsImportSubscriptionFromUrlContinuation(
    val actions: MainProfileActions?,
    continuation: ContinuationImpl?
) :
    ContinuationImpl(continuation) {

    var savedActions: MainProfileActions? = null
    var savedDesign: MainDesign? = null
    var savedLocal: Any? = null
    var savedOtherLocal: Any? = null
    var label = 0
    var result: Result<Any?>? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // Re-enters with null in place of the String argument; only this object carries the saved
        // state back in.
        return actions!!.importSubscriptionFromUrl(null, null as String?, this)
    }
}
