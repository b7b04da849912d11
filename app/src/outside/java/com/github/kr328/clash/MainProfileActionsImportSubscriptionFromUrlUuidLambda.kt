// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.util.AsyncNameResolver.Pending
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend body that creates a URL-type profile named from the pending name and pointing at url,
 * returning its UUID.
 */
class MainProfileActionsImportSubscriptionFromUrlUuidLambda(
    val pending: Pending?,
    val url: String?,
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
                val type: Profile.Type = Profile.Type.Url
                // The preliminary name is read at start time; a later change to pending does not
                // rename the profile.
                val preliminaryName: String = pending!!.preliminaryName
                // Advanced first so a resumed create only delivers its UUID.
                label = 1
                val created: Any? = manager!!
                    .create(type, preliminaryName, url, this as Continuation<UUID>)
                // A non-marker value means create already returned the UUID.
                if (created === suspended) {
                    return suspended
                }
                created
            }
            1 -> {
                // A resumed create delivers the UUID here or rethrows its failure.
                return result.getOrThrow()
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
        return obj
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = MainProfileActionsImportSubscriptionFromUrlUuidLambda(
            pending,
            url,
            completion as Continuation<Any?>
        )
        // The manager arrives as the receiver; pending and url are copied from this instance.
        lambda.savedManager = value as IProfileManager?
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as MainProfileActionsImportSubscriptionFromUrlUuidLambda)
            .invokeSuspend(Result.success(Unit))
    }

}
