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
class SetActiveProfile(val profile: Profile, completion: Continuation<Any?>?) : SuspendLambda(2, completion), Function2<IProfileManager, Continuation<Any?>, Any?> {
    var receiver: Any? = null
    var label: Int = 0

    override fun invoke(manager: IProfileManager, completion: Continuation<Any?>): Any? {
        return (create(manager, completion) as SetActiveProfile).invokeSuspend(Unit)
    }

    /**
     * Label 0 starts the call and label 1 is the resume after setActive finished; any other label
     * throws.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val singletons = COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            // The receiver is set only by create, so invoke must come before any resume or this
            // cast fails.
            val manager = receiver as IProfileManager
            label = 1
            // The result of setActive is discarded; the block always completes with Unit.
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
