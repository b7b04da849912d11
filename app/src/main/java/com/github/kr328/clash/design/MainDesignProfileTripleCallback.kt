/*
 * Packs three callback arguments, a Profile and two strings, into a Triple and sends it without
 * suspending on one of three MainDesign channels chosen by classId. With 0 and 2, it goes to
 * patchHomeProxyRequests. With 1 and 4, it goes to proxyPingNodeRequests. With 3 or any other
 * value, it goes to profileProxyYamlRequests. The strings keep the order they arrived in, so
 * readers of these channels take them by position.
 */
package com.github.kr328.clash.design

class MainDesignProfileTripleCallback(
    private val design: MainDesign,
    private val classId: Int,
) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(p0: Any?, p1: Any?, p2: Any?) {
        // Arguments are cast before sending, so a null or wrongly typed value throws here rather
        // than reaching the channel's reader.
        when (classId) {
            0 -> design.patchHomeProxyRequests.trySend(
                Triple(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as String,
                    p2 as String
                )
            )

            1 -> design.proxyPingNodeRequests.trySend(
                Triple(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as String,
                    p2 as String
                )
            )

            2 -> design.patchHomeProxyRequests.trySend(
                Triple(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as String,
                    p2 as String
                )
            )

            3 -> design.profileProxyYamlRequests.trySend(
                Triple(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as String,
                    p2 as String
                )
            )

            4 -> design.proxyPingNodeRequests.trySend(
                Triple(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as String,
                    p2 as String
                )
            )

            else -> design.profileProxyYamlRequests.trySend(
                Triple(
                    p0 as com.github.kr328.clash.service.model.Profile,
                    p1 as String,
                    p2 as String
                )
            )
        }
    }
}
