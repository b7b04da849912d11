// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

/**
 * Behaves exactly like QueryActiveProfileForActive: it calls queryActive on the IProfileManager
 * receiver and returns its result, suspending at most once.
 */
internal class QueryActiveProfileRecheck(arity: Int, completion: Continuation<Any?>?) : SuspendLambda(arity, completion), Function2<IProfileManager, Continuation<Any?>, Any?> {
    var receiver: Any? = null
    var label: Int = 0

    override fun invoke(manager: IProfileManager, completion: Continuation<Any?>): Any? {
        return (create(manager, completion) as QueryActiveProfileRecheck).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val singletons = COROUTINE_SUSPENDED
        // A resume carries either queryActive's value, which is returned, or a failure, which is
        // rethrown here.
        var value: Any? = result.getOrThrow()
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            val manager = receiver as IProfileManager
            // The label is set to 1 before queryActive is called, so a resume skips the query and
            // returns the value.
            label = 1
            value = manager.queryActive(this)
            if (value === singletons) {
                return singletons
            }
        }
        return value
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val lambda = QueryActiveProfileRecheck(2, completion as Continuation<Any?>)
        // create is the only place receiver is set, so invokeSuspend must run on the instance it
        // returns, as invoke does.
        lambda.receiver = value
        return lambda
    }
}
