/*
 * The companion agent's operations, answered in this app against the engine and the profile
 * store: mode, proxies and selection, profiles and their update, providers, connections, delay
 * tests, traffic, settings and actions. The remaining hooks (rename, power, import) are the app's
 * and forwarded to the delegate. The hooks are blocking calls (the gateway's request threads);
 * each runs its work on the IO dispatcher.
 */
package com.github.kr328.clash.companion.agent

import android.content.Context
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.protocol.ActionInfo
import com.github.kr328.clash.companion.protocol.ConnectionList
import com.github.kr328.clash.companion.protocol.Delay
import com.github.kr328.clash.companion.protocol.ModeState
import com.github.kr328.clash.companion.protocol.ProfileInfo
import com.github.kr328.clash.companion.protocol.ProfileList
import com.github.kr328.clash.companion.protocol.ProviderInfo
import com.github.kr328.clash.companion.protocol.ProxyGroup
import com.github.kr328.clash.companion.protocol.ProxyNode
import com.github.kr328.clash.companion.protocol.Setting
import com.github.kr328.clash.companion.protocol.Summary
import com.github.kr328.clash.companion.protocol.Traffic
import com.github.kr328.clash.companion.protocol.connectionList
import com.github.kr328.clash.companion.protocol.queryAllProfiles
import com.github.kr328.clash.companion.protocol.queryProfileById
import com.github.kr328.clash.companion.protocol.queryProvidersList
import com.github.kr328.clash.companion.protocol.queryProxyGroupFor
import com.github.kr328.clash.companion.protocol.queryProxyGroupNamesFor
import com.github.kr328.clash.companion.protocol.providerInfos
import com.github.kr328.clash.companion.protocol.waitUntilStopped
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.remote.StatusClient
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProxyDelayObserver
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.google.zxing.WriterException
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

/**
 * [CompanionHooks] implementation that answers from this process against the core and the
 * profile store; the remaining operations are forwarded to [delegate].
 */
internal class CompanionRemoteControl(
    internal val context: Context,
    private val delegate: CompanionHooks,
) : CompanionHooks by delegate {

    /**
     * Unknown keys in the core's connection JSON are ignored, so extra fields do not break
     * decoding.
     */
    internal val json = Json { ignoreUnknownKeys = true }

    override fun actions(): List<ActionInfo> = listOf(
        ActionInfo("healthcheck_all", null),
        ActionInfo("reconnect", context.getString(R.string.companion_action_reconnect)),
    )

    override fun running(): Boolean =
        StatusClient(context, false).statusSnapshot().serviceRunning

    override fun mode(): ModeState = blocking {
        val coreMode = withClash { queryTunnelState() }.mode
        // A Direct core config reads as "direct"; anything else follows the writable mode.
        if (coreMode == TunnelState.Mode.Direct) {
            ModeState(mode = "direct", modes = offeredModes())
        } else {
            val offered = offeredModes()
            // Direct is handled above, so only Global maps to "global" and everything else counts
            // as "rule". If "global" is hidden by the profile, the mode falls back to
            // TunnelProtocol.resolveMode.
            val writable = if (coreMode == TunnelState.Mode.Global) "global" else "rule"
            ModeState(
                mode = if (writable in offered) writable else TunnelProtocol.resolveMode(coreMode),
                modes = offered,
            )
        }
    }

    override fun setMode(mode: String): String = blocking { CompanionRemoteControlSetMode(this, mode)() }

    override fun selectProxy(group: String, proxy: String): String =
        blocking { CompanionRemoteControlSelectProxy(this, group, proxy)() }

    override fun selectProfile(id: String?): String = blocking { RunAction(this, id, 3).run() as String }

    override fun profiles(): ProfileList = blocking {
        // A failed lookup of the active profile yields a null active id rather than failing the
        // whole listing.
        val active = runCatching { activeProfile() }.getOrNull()
        // Profiles that are not imported are left out, matching profileById, which refuses them
        // too.
        val rows = withProfile { queryAllProfiles() }.filter { it.imported }
            .map { ProfileInfo(it.uuid.toString(), it.name, it.type.name.lowercase(), it.updatedAt, null) }
        ProfileList(active?.uuid?.toString() ?: "", ArrayList(rows))
    }

    override fun providers(): List<ProviderInfo> = blocking { providerInfos() }

    override fun proxyGroups(): List<ProxyGroup> = blocking {
        requireEngine()
        val store = UiStore(context)
        withClash {
            queryProxyGroupNamesFor(store).map { name ->
                val group = queryProxyGroupFor(name, store)
                ProxyGroup(
                    name,
                    group.type.name,
                    group.now,
                    "",
                    group.type == com.github.kr328.clash.core.model.Proxy.Type.Selector,
                    group.proxies.map { ProxyNode(it.name, it.type.name, it.delay) },
                )
            }
        }
    }

    override fun connections(): ConnectionList = blocking { connectionList() }

    override fun closeConnections(id: String?): Int = blocking { RunAction(this, id, 1).run() as Int }

    // ---- proxies ----

    override fun testDelay(timeout: Int, group: String, proxy: String?, url: String?): List<Delay> = blocking {
        val node = proxy
        requireEngine()
        val groupNames = withClash { allGroupNames() }
        val isProviderGroup = groupNames.contains(group)
        // GLOBAL is accepted even when it is not in the group name list.
        val isGlobal = group.equals("GLOBAL", ignoreCase = true)

        if (!isProviderGroup && !isGlobal) {
            throw CompanionHooks.NotFound("unknown group: $group")
        }

        val proxyGroup = withClash { queryGroup(group) }
        val configuredNames = proxyGroup.proxies.map { it.name }

        // The node must belong to the named group; otherwise nothing is tested.
        if (node != null && node !in configuredNames) {
            throw CompanionHooks.NotFound("unknown node: $node")
        }

        val results = ConcurrentHashMap<String, Int>()
        val observer = object : IProxyDelayObserver {
            override fun onDelay(result: Int, groupName: String, name: String, error: String) {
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
        val limit = if (node != null) timeout + 5_000L else 60_000L
        withTimeoutOrNull(limit) {
            withClash {
                CompanionRemoteControlTestDelay(node, group, url, observer)(this)
            }
        }

        val items = if (node != null) listOf(node) else configuredNames

        // Nodes with no reported result default to 0, and the order follows the group's configured
        // order, not completion order.
        items.map { item -> Delay(item, results[item] ?: 0) }
    }

    // ---- system ----

    override fun traffic(): Traffic = blocking {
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
        Traffic(up, down, upTotal, downTotal)
    }

    override fun settings(): List<Setting> {
        val store = ServiceStore(context)
        return listOf(
            Setting(
                key = "ipv6",
                type = "bool",
                value = JsonPrimitive(store.allowIpv6),
                options = emptyList(),
                label = null,
            ),
            Setting(
                key = SETTING_TUN_STACK,
                type = "enum",
                value = JsonPrimitive(
                    store.tunStackMode?.takeIf { it in TUN_STACKS } ?: TUN_STACKS[1],
                ),
                options = TUN_STACKS,
                label = context.getString(R.string.tun_stack_mode),
            ),
        )
    }

    override fun setSetting(key: String, value: JsonPrimitive): Setting {
        // Settings only apply at the next VPN start, so changes are refused while running.
        if (running()) throw CompanionHooks.Refused("stop the VPN to change $key; it applies on the next connect")
        val store = ServiceStore(context)
        when (key) {
            "ipv6" -> {
                store.allowIpv6 = when {
                    // "true" and "false" are accepted in any letter case. Any other content is
                    // rejected without changing the store.
                    value.content.equals("true", ignoreCase = true) -> true
                    value.content.equals("false", ignoreCase = true) -> false
                    else -> error("$value does not represent a Boolean")
                }
            }
            SETTING_TUN_STACK -> {
                // A stack set by the active profile's subscription operator cannot be overridden.
                val operatorStack = store.activeProfile
                    ?.let { store.subscriptionNetworkStackFor(it) }?.trim()?.lowercase()
                // A null stack, because there is no active profile or the operator set none, is
                // never in the set, so the write goes ahead. "auto" is also absent from the set,
                // so it never locks.
                if (operatorStack in OPERATOR_STACK_LOCKS) {
                    throw CompanionHooks.Refused(
                        "the TUN stack is locked to $operatorStack by the subscription operator",
                    )
                }
                // The value is stored as given. settings() maps anything outside TUN_STACKS back
                // to TUN_STACKS[1] ("system") when read.
                store.tunStackMode = value.content // unvalidated write; settings() clamps on read
            }
            else -> throw CompanionHooks.NotFound("unknown setting: $key")
        }
        // Returns the setting as settings() reads it back, so an out-of-range stack shows up as
        // "system" rather than as the written value.
        return settings().first { it.key == key }
    }

    override fun updateProvider(kind: String, name: String) = blocking {
        requireEngine()
        val type = if (kind == "proxy") Provider.Type.Proxy else Provider.Type.Rule
        requireProvider(type, name)
        withClash { updateProvider(this, type, name) }
    }

    override fun healthCheckProvider(name: String) {
        blocking { RunAction(this, name, 2).run() }
    }

    override fun runAction(id: String) {
        blocking { RunAction(this, id, 0).run() }
    }

    // ---- profiles --------------------------------------------------------

    /**
     * Refreshes URL-backed profiles, either one profile chosen by id or every imported profile
     * when no id is given. Each failure is logged; a single exception is thrown only after all
     * targets have been tried.
     */
    override fun updateProfile(id: String?) = blocking {
        // A null id selects only imported Url profiles and silently skips other types, whereas an
        // explicit id that is not a Url profile is refused.
        val targets = if (id == null) {
            withProfile { queryAllProfiles() }.filter { it.imported && it.type == Profile.Type.Url }
        } else {
            val profile = profileById(id)
            if (profile.type != Profile.Type.Url) {
                throw CompanionHooks.Refused("profile $id has no update URL")
            }
            listOf(profile)
        }

        var firstFailure: Exception? = null
        for (profile in targets) {
            try {
                // Failures are caught so that later profiles still run.
                withProfile { update(profile.uuid) }
            } catch (e: Exception) {
                if (firstFailure == null) firstFailure = e
                Log.w("Companion: update of ${profile.uuid} failed: ${e.message}")
            }
        }
        // Any failed profile fails the whole pass, reported with the first error.
        firstFailure?.let { throw Exception("subscription update failed: ${it.message}", it) }
        Unit
    }

    /** The status summary: mode, active profile, current node, versions. */
    fun summary(): Summary = blocking { CompanionRemoteControlSummary(this)() }

    // ---- helpers ----------------------------------------------------------------------

    /** The node traffic is attributed to: GLOBAL in global mode, otherwise the profile's
     *  primary group, the last-used group or the first group with a remembered selection,
     *  else the first group. Each candidate is resolved to its leaf node, the remaining
     *  groups being tried in order when a chain yields none. */
    internal suspend fun currentNode(profile: Profile?, mode: TunnelState.Mode): String? {
        val store = UiStore(context)
        val groups = withClash { queryProxyGroupNames(store.proxyExcludeNotSelectable) }
        if (groups.isEmpty()) return null
        val group = if (mode == TunnelState.Mode.Global) {
            groups.firstOrNull { it.equals("GLOBAL", ignoreCase = true) }
        } else {
            // A blank primary group name counts as none.
            val primary = policy(profile).primaryProxyGroup?.takeIf { it.isNotBlank() }
            // Failure to read the remembered selections is treated as having none, so the walk
            // continues to the later candidates.
            val saved = runCatching {
                json.decodeFromString<Map<String, String>>(withProfile { queryPreferredSelections(profile!!) }!!)
            }.getOrDefault(emptyMap())
            // The priority order is primary group, then last-used group, then the first group with
            // a non-blank remembered selection. Each candidate must still exist among the current
            // groups.
            primary?.let { groups.firstOrNull { g -> g == it } }
                ?: store.proxyLastGroup.takeIf { it in groups }
                ?: saved.entries.firstOrNull { it.value.isNotBlank() && it.key in groups }?.key
        } ?: groups.first()
        // Tries the chosen group first and then every other group in listed order, so a group
        // whose chain ends nowhere falls through to the next one. The result is null only when no
        // group yields a leaf.
        return (listOf(group) + groups.filter { it != group }).firstNotNullOfOrNull { leafOf(it) }
    }

    /** Follows [group]'s current chain down to the leaf member node. Null when a level is
     *  empty, the chain loops, or GLOBAL points at DIRECT/REJECT. */
    private suspend fun leafOf(group: String): String? {
        var current = group
        val seen = HashSet<String>()
        // HashSet.add returns false on a name already visited, so a chain that loops back on
        // itself ends here with null instead of spinning forever.
        while (seen.add(current)) {
            val groupData = withClash { queryGroup(current) }
            val now = groupData.now.takeIf { it.isNotBlank() } ?: return null
            if (current.equals("GLOBAL", ignoreCase = true) && (now.equals("DIRECT", true) || now.equals("REJECT", true))) {
                return null
            }
            // When the selected name is not among the group's members, it is treated as the leaf
            // and returned as is.
            val member = groupData.proxies.firstOrNull { it.name == now } ?: return now
            // A member whose type is not a group is a concrete node, so the walk stops here. Only
            // group members are descended into.
            if (member.type?.group != true) return now
            current = now
        }
        return null
    }

    /** The modes offered to the Companion: the global half is gated by the profile's policy. */
    internal suspend fun offeredModes(): List<String> {
        val profile = runCatching { activeProfile() }.getOrNull()
        val manifest = policy(profile)
        return listOf("rule") + if (manifest.hideGlobalMode == true) emptyList() else listOf("global")
    }

    /** The profile's embedded brand-manifest policy (defaults when there is no profile). */
    private suspend fun policy(profile: Profile?): BrandManifest {
        val uuid = profile?.uuid ?: return BrandManifest()
        // A failed read passes null to fromJson instead of throwing.
        return BrandManifest.fromJson(runCatching { withProfile { readBrandJson(uuid) } }.getOrNull())
    }

    internal suspend fun profileById(id: String): Profile {
        val uuid = runCatching { UUID.fromString(id) }.getOrNull()
            ?: throw CompanionHooks.NotFound("unknown profile: $id")
        val profile = withProfile { queryProfileById(uuid) }
        // Only imported profiles are addressable.
        return profile?.takeIf { it.imported } ?: throw CompanionHooks.NotFound("unknown profile: $id")
    }

    internal suspend fun reconnect() {
        if (!running()) throw CompanionHooks.Refused("the VPN is not running")
        // Stop, wait (bounded) for the stop to complete, then start again.
        context.stopClashService()
        // The wait is capped at 15 s. A timeout throws, while a false result returns without
        // starting the service again.
        val stopped = withTimeoutOrNull(15_000L) { waitUntilStopped() }
            ?: throw WriterException("the VPN did not stop in time")
        if (!stopped) return
        val referrer = context.startClashService()
        // A non-null result from startClashService means the VPN permission still has to be
        // granted, so the restart did not happen.
        if (referrer != null) throw WriterException("VPN permission not granted on the agent device")
    }

    internal fun requireEngine() {
        if (!running()) throw WriterException("VPN is not running")
    }

    internal suspend fun requireProvider(type: Provider.Type, name: String) {
        val known = withClash { queryProvidersList() }
            .any { it.type == type && it.name == name }
        if (!known) throw CompanionHooks.NotFound("unknown provider: $name")
    }

    internal suspend fun activeProfile(): Profile? = withProfile { queryActiveProfile() }

    /**
     * The calling thread is blocked until the block finishes. The work itself runs on the IO
     * dispatcher.
     */
    private fun <T> blocking(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    companion object {
        private const val SETTING_TUN_STACK = "tun_stack"
        /**
         * The order matters: TUN_STACKS[1], "system", is the default that settings() shows for
         * unset or unknown values.
         */
        private val TUN_STACKS = listOf("auto", "system", "gvisor", "mixed", "mips")
        /** TUN stack values a subscription operator locks; `auto` is not among them. */
        private val OPERATOR_STACK_LOCKS = setOf("system", "gvisor", "mixed", "lwip", "mips")

        /**
         * Maps a tunnel mode to its wire string: "global" for global mode, "rule" otherwise.
         */
        fun wireMode(mode: TunnelState.Mode): String {
            // Direct collapses to rule mode at the wire level.
            val effective = if (mode == TunnelState.Mode.Direct) TunnelState.Mode.Rule else mode
            // Only Global yields "global"; Rule, Direct and every other mode yield "rule".
            return if (effective == TunnelState.Mode.Global) "global" else "rule"
        }
    }
}
