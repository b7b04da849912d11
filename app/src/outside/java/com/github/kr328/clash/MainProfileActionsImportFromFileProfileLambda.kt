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
 * Suspend body that looks up one profile by UUID through the manager given as the first invoke
 * argument; the result may be null.
 */
class MainProfileActionsImportFromFileProfileLambda(
    val uuid: UUID?,
    continuation: Continuation<Any?>?
) :
    SuspendLambda(2, continuation), Function2<Any?, Any?, Any?> {
    var savedManager: IProfileManager? = null
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended: Any = COROUTINE_SUSPENDED
        val obj: Any?
        obj = when (label) {
            0 -> {
                result.getOrThrow()
                val manager: IProfileManager? = savedManager
                // Set before querying so a resume skips the query and just delivers its result.
                label = 1
                // A return value that is not the suspension marker is already the profile and is
                // returned unchanged.
                val queried: Any? = manager!!.queryByUUID(uuid, this as Continuation<Profile?>)
                if (queried === suspended) {
                    return suspended
                }
                queried
            }
            1 -> {
                // On resume the delivered profile, or its exception, is the result.
                return result.getOrThrow()
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
        return obj
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = MainProfileActionsImportFromFileProfileLambda(
            uuid,
            completion as Continuation<Any?>
        )
        // The manager comes in as the receiver and is read only once, in state 0.
        lambda.savedManager = value as IProfileManager?
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as MainProfileActionsImportFromFileProfileLambda)
            .invokeSuspend(Result.success(Unit))
    }

}
