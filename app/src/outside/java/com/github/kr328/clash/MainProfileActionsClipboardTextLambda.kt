// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import android.content.ClipboardManager
import androidx.core.content.ContextCompat
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

// Trimmed text of the first clipboard item, or "" when there is none.
class MainProfileActionsClipboardTextLambda(
    val actions: MainProfileActions?,
    continuation: Continuation<Any?>?
) :
    SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * A failed resume is rethrown before the clipboard is read.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        // Any missing link in the chain, such as no clipboard service or an empty clip, yields ""
        // rather than null, so callers need only check for empty text.
        return ContextCompat.getSystemService(
            actions!!.activity,
            ClipboardManager::class.java
        )?.primaryClip
            ?.getItemAt(0)
            ?.text
            ?.toString()
            ?.trim()
            ?: ""
    }

    /**
     * Each call builds a fresh instance so concurrent invocations never share state.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return MainProfileActionsClipboardTextLambda(
            actions,
            completion as Continuation<Any?>
        ) as Continuation<Unit>
    }

    /**
     * Starts the body at once with a Unit result, the state every fresh instance expects.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as MainProfileActionsClipboardTextLambda)
            .invokeSuspend(Result.success(Unit))
    }

}
