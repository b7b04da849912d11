// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

// Returns the active profile's UUID, or null if no profile is active or it is not imported.
class MainProfileActionsOpenRulesHubUuidLambda(
    arity: Int,
    continuation: Continuation<Any?>?
) :
    SuspendLambda(arity, continuation), Function2<Any?, Any?, Any?> {
    /**
     * Set in create from the invoke receiver and read only in state 0.
     */
    var savedManager: IProfileManager? = null
    var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Arity 2 matches the receiver-plus-continuation shape of invoke.
        val lambda = MainProfileActionsOpenRulesHubUuidLambda(2, completion as Continuation<Any?>)
        lambda.savedManager = value as IProfileManager?
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as MainProfileActionsOpenRulesHubUuidLambda)
            .invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended: Any = COROUTINE_SUSPENDED
        val active: Any?
        when (label) {
            0 -> {
                result.getOrThrow()
                val manager: IProfileManager? = savedManager
                label = 1
                // The label moves to 1 first, so a resume takes the result from branch 1 instead
                // of querying again.
                active = manager!!.queryActive(this as Continuation<Profile?>)
                if (active === suspended) {
                    return suspended
                }
            }
            1 -> active = result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        val profile = active as Profile?
        var uuid: UUID? = null
        // A profile that exists but is not imported yields null as well, the same as no active
        // profile.
        if (profile != null && profile.imported) {
            uuid = profile.uuid
        }
        return uuid
    }
}
