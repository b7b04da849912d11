// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda taking an IProfileManager and a completion: it makes the captured profile active
 * through the manager and completes with Unit.
 */
internal class MainProfileActionsImportSubscriptionFromUrlSetActiveLambda(
    val profile: Profile?,
    continuation: Continuation<Any?>?
) :
    SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    var savedManager: IProfileManager? = null
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended: Any = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.getOrThrow()
                val manager: IProfileManager? = savedManager
                // Set before the call so that a suspended setActive resumes into branch 1.
                label = 1
                if (manager!!.setActive(profile, this as Continuation<Unit>) === suspended) {
                    return suspended
                }
            }
            1 -> {
                // Rethrows a failure from setActive; on success, control falls through to return
                // Unit.
                result.getOrThrow()
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
        // Reached both when setActive finished without suspending and after resumption.
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Each create makes a fresh instance with label 0, copying the profile and storing value
        // as the manager.
        val lambda = MainProfileActionsImportSubscriptionFromUrlSetActiveLambda(
            profile,
            completion as Continuation<Any?>
        )
        lambda.savedManager = value as IProfileManager?
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Step 0 starts synchronously, and the caller gets Unit or the suspension marker.
        return (create(p1, p2 as Continuation<*>) as MainProfileActionsImportSubscriptionFromUrlSetActiveLambda)
            .invokeSuspend(Result.success(Unit))
    }

}
