// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend body that marks one profile active through the manager passed as the first invoke
 * argument.
 */
class MainProfileActionsImportFromFileSetActiveLambda(
    val profile: Profile?,
    continuation: Continuation<Any?>?
) :
    SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    var savedManager: IProfileManager? = null
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended: Any = COROUTINE_SUSPENDED
        // label 0 is the first run, 1 a resume after setActive suspended; any other value means
        // the lambda was resumed without being started.
        when (label) {
            0 -> {
                result.getOrThrow()
                val manager: IProfileManager? = savedManager
                // The label is advanced before the call so a later resume lands in branch 1, not a
                // second setActive.
                label = 1
                if (manager!!.setActive(profile, this as Continuation<Unit>) === suspended) {
                    return suspended
                }
            }
            1 -> {
                // Rethrows any failure from setActive; on success there is nothing to return but
                // Unit.
                result.getOrThrow()
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = MainProfileActionsImportFromFileSetActiveLambda(
            profile,
            completion as Continuation<Any?>
        )
        // The manager arrives as the receiver value and is kept for the first run of
        // invokeSuspend.
        lambda.savedManager = value as IProfileManager?
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as MainProfileActionsImportFromFileSetActiveLambda)
            .invokeSuspend(Result.success(Unit))
    }

}
