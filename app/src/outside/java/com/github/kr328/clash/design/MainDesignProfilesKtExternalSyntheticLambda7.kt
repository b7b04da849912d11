/*
 * Wraps a ping-all callback in MainDesign.PingAllRequest and sends it on profilePingAllRequests;
 * every classId takes this same path.
 */
package com.github.kr328.clash.design

class MainDesignProfilesKtExternalSyntheticLambda7(
    private val design: MainDesign,
    private val classId: Int,
) : (Any?, Any?, List<*>?, String?) -> Unit {
    /**
     * Only the Profile and the first string are cast and required; the list and the last string
     * may be null and pass through unchanged.
     */
    override fun invoke(p0: Any?, p1: Any?, p2: List<*>?, p3: String?) {
        when (classId) {
            0 -> design.profilePingAllRequests.trySend(
                MainDesign.PingAllRequest(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as String,
                    p2,
                    p3,
                )
            )

            else -> design.profilePingAllRequests.trySend(
                MainDesign.PingAllRequest(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as String,
                    p2,
                    p3,
                )
            )
        }
    }
}
