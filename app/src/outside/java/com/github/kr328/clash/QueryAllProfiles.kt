// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

/**
 * A suspend lambda that returns the result of queryAll on its IProfileManager receiver. Unlike the
 * queryActive lambdas, it runs the call inside a suspend block started with this object as the
 * continuation.
 */
internal class QueryAllProfiles(arity: Int, completion: Continuation<Any?>?) : SuspendLambda(arity, completion), Function2<IProfileManager, Continuation<Any?>, Any?> {
    var receiver: Any? = null
    var label: Int = 0

    override fun invoke(manager: IProfileManager, completion: Continuation<Any?>): Any? {
        return (create(manager, completion) as QueryAllProfiles).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val singletons = COROUTINE_SUSPENDED
        // After a suspension, value is the list or other result that queryAll produced, and it is
        // returned unchanged.
        var value: Any? = result.getOrThrow()
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            val manager = receiver as IProfileManager
            label = 1
            // The block either finishes at once and returns queryAll's result, or returns
            // COROUTINE_SUSPENDED and later resumes this object with label 1.
            value = (suspend { manager.queryAll() }).startCoroutineUninterceptedOrReturn(this)
            if (value === singletons) {
                return singletons
            }
        }
        return value
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val lambda = QueryAllProfiles(2, completion as Continuation<Any?>)
        // The manager given to invoke becomes the receiver that is cast back at the start of label
        // 0.
        lambda.receiver = value
        return lambda
    }
}
