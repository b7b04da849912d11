// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

/**
 * A suspend lambda that takes an IProfileManager as its receiver and returns whatever queryActive
 * yields. invoke always goes through create, which stores the manager in receiver before
 * invokeSuspend casts it.
 */
internal class QueryActiveProfileForActive(arity: Int, completion: Continuation<Any?>?) : SuspendLambda(arity, completion), Function2<IProfileManager, Continuation<Any?>, Any?> {
    var receiver: Any? = null
    var label: Int = 0

    override fun invoke(manager: IProfileManager, completion: Continuation<Any?>): Any? {
        return (create(manager, completion) as QueryActiveProfileForActive).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val singletons = COROUTINE_SUSPENDED
        // On a resume with label 1, this holds queryActive's result after it suspended, and that
        // result is returned unchanged; a failed result is rethrown here instead.
        var value: Any? = result.getOrThrow()
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        } else {
            val manager = receiver as IProfileManager
            // The label is set before the call so that a later resume lands in the label-1 branch
            // and does not query again.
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
        val lambda = QueryActiveProfileForActive(2, completion as Continuation<Any?>)
        // The first invoke argument, the manager, becomes the receiver for the new instance.
        lambda.receiver = value
        return lambda
    }
}
