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
 * Suspend body that creates a file-type profile with the given name and an empty source, returning
 * the new UUID.
 */
class MainProfileActionsImportFromFileUuidLambda(
    val name: String?,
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
                val type: Profile.Type = Profile.Type.File
                label = 1
                // The empty third argument is the source; a file profile is created without one.
                val created: Any? = manager!!.create(type, name, "", this as Continuation<UUID>)
                // A value other than the suspension marker means create finished synchronously and
                // is the new UUID.
                if (created === suspended) {
                    return suspended
                }
                created
            }
            1 -> {
                // A resumed create delivers the UUID here, or rethrows its failure.
                return result.getOrThrow()
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
        return obj
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = MainProfileActionsImportFromFileUuidLambda(
            name,
            completion as Continuation<Any?>
        )
        // The manager passed to invoke is stored before the body runs, since state 0 reads it
        // without a check.
        lambda.savedManager = value as IProfileManager?
        return lambda as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as MainProfileActionsImportFromFileUuidLambda)
            .invokeSuspend(Result.success(Unit))
    }

}
