package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.protocol.Delay
import com.github.kr328.clash.companion.protocol.Traffic
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.remote.IProxyDelayObserver
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Clash control operations exposed to the companion: traffic, proxy delay tests and profile updates.
 */
internal class CompanionRemoteControl {

    // ---- system ----

    suspend fun traffic(): Traffic {
        requireEngine()
        val nowPacked = withClash { queryTrafficNow() }
        // Upload is packed in the high 32 bits, download in the low 32 bits.
        val up = CompanionWire.unscale(nowPacked ushr 32)
        // The low half is masked as unsigned, for example 0x0000_0005_0000_0003 gives
        // up=unscale(5), down=unscale(3).
        val down = CompanionWire.unscale(nowPacked and 0xffff_ffffL)
        val totalPacked = withClash { queryTrafficTotal() }
        val upTotal = CompanionWire.unscale(totalPacked ushr 32)
        val downTotal = CompanionWire.unscale(totalPacked and 0xffff_ffffL)
        return Traffic(up, down, upTotal, downTotal)
    }

    // ---- profiles ----

    suspend fun updateProfile() {
        val targets = withProfile { queryAll() }
        // Profiles are updated one at a time; a failure stops the remaining updates.
        for (profile in targets) {
            coroutineScope {
                withProfile { update(profile.uuid, null) }
            }
        }
    }

    // ---- proxies ----

    suspend fun testDelay(group: String, node: String?, timeoutMs: Int, url: String): List<Delay> {
        requireEngine()
        val groupNames = withClash { queryAllProxyGroupNamesIncludingHidden() }
        val isProviderGroup = groupNames.contains(group)
        // GLOBAL is accepted even when it is not in the group name list.
        val isGlobal = group.equals("GLOBAL", ignoreCase = true)

        if (!isProviderGroup && !isGlobal) {
            throw CompanionHooks.NotFound("unknown group: $group")
        }

        val proxyGroup = withClash { queryProxyGroup(group, ProxySort.Default) }
        val configuredNames = proxyGroup.proxies.map { it.name }

        // The node must belong to the named group; otherwise nothing is tested.
        if (node != null && node !in configuredNames) {
            throw CompanionHooks.NotFound("unknown node: $node")
        }

        val results = ConcurrentHashMap<String, Int>()
        val observer = object : IProxyDelayObserver {
            override fun onDelay(result: Int, state: String, name: String, error: String) {
                val failed = error.isNotEmpty()
                val inRange = result in 1..65534
                // A failed probe or a delay outside 1..65534 is stored as 0, so callers see 0 for
                // both "unreachable" and "not measured".
                val delay = if (failed || !inRange) 0 else result
                results[name] = delay
            }

            override fun onComplete(cause: String?) {
                if (cause != null) {
                    Log.w("Companion delay test $group failed: $cause")
                }
            }
        }

        // A single node gets the caller's timeout plus 5 s of slack; a whole group gets a fixed 60
        // s. On timeout the test is abandoned without throwing and whatever results arrived are
        // returned.
        val timeout = if (node != null) timeoutMs + 5_000L else 60_000L
        withTimeoutOrNull(timeout) {
            withClash {
                runDelayTest(node, group, url, observer)
            }
        }

        val items = if (node != null) listOf(node) else configuredNames

        // Nodes with no reported result default to 0, and the order follows the group's configured
        // order, not completion order.
        return items.map { item -> Delay(results[item] ?: 0, item) }
    }
}
