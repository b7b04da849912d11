// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

/**
 * Suspend block run with an IProfileManager receiver that marks the captured profile as active.
 */
internal class SetActiveProfile(val profile: Profile, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<IProfileManager, Continuation<Any?>, Any?> {
    var receiver: Any? = null
    var label: Int = 0

    override fun invoke(manager: IProfileManager, completion: Continuation<Any?>): Any? {
        return (create(manager, completion) as SetActiveProfile).invokeSuspend(Result.success(Unit))
    }

    /**
     * Label 0 starts the call and label 1 is the resume after setActive finished; any other label
     * throws, and so does a failed resume.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val singletons = COROUTINE_SUSPENDED
        result.getOrThrow()
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            // The receiver is set only by create, so invoke must come before any resume or this
            // cast fails.
            val manager = receiver as IProfileManager
            label = 1
            // A failure of setActive throws here or, after a suspension, on the resume above.
            if (manager.setActive(profile, this) === singletons) {
                return singletons
            }
        }
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val lambda = SetActiveProfile(profile, completion as Continuation<Any?>)
        lambda.receiver = value
        return lambda
    }
}
