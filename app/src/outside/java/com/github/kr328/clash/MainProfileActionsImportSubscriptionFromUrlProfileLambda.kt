// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda taking an IProfileManager and a completion: it asks the manager for the profile
 * with the captured uuid and yields that profile.
 */
internal class MainProfileActionsImportSubscriptionFromUrlProfileLambda(
    val uuid: UUID?,
    continuation: Continuation<Any?>?
) :
    SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    var savedManager: IProfileManager? = null
    /**
     * Step counter: 0 before the first run and 1 once the query has started; any other value
     * reaches the IllegalStateException branch.
     */
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended: Any = COROUTINE_SUSPENDED
        val obj: Any?
        obj = when (label) {
            0 -> {
                result.getOrThrow()
                val manager: IProfileManager? = savedManager
                // Set before the call so that, if queryByUUID suspends, the resumption lands in
                // branch 1.
                label = 1
                val queried: Any? = manager!!.queryByUUID(uuid, this as Continuation<Profile?>)
                if (queried === suspended) {
                    return suspended
                }
                queried
            }
            1 -> {
                // The query's result is returned as is, or its failure is rethrown.
                return result.getOrThrow()
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
        return obj
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = MainProfileActionsImportSubscriptionFromUrlProfileLambda(
            uuid,
            completion as Continuation<Any?>
        )
        // The first invoke argument becomes the manager; a null value makes manager!! in step 0
        // throw.
        lambda.savedManager = value as IProfileManager?
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Runs step 0 at once and returns either the profile or the suspension marker.
        return (create(p1, p2 as Continuation<*>) as MainProfileActionsImportSubscriptionFromUrlProfileLambda)
            .invokeSuspend(Result.success(Unit))
    }

}
