package com.github.kr328.clash.companion.agent

import android.content.Context
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.companion.protocol.ActionInfo
import com.github.kr328.clash.companion.protocol.ConnectionList
import com.github.kr328.clash.companion.protocol.ModeState
import com.github.kr328.clash.companion.protocol.ProfileList
import com.github.kr328.clash.companion.protocol.Setting
import com.github.kr328.clash.companion.protocol.Traffic
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.remote.StatusClient
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.google.zxing.WriterException
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import java.util.UUID

/**
 * [CompanionHooks] implementation that answers from this process against the core and the
 * profile store; the remaining operations are forwarded to [delegate].
 */
internal class CompanionRemoteControl(
    private val context: Context,
    private val delegate: CompanionHooks,
) : CompanionHooks by delegate {

    /**
     * Unknown keys in the core's connection JSON are ignored, so extra fields do not break
     * decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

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
            ModeState(now = "direct", offered = listOf("rule", "global"))
        } else {
            val offered = offeredModes()
            // Direct is handled above, so only Global maps to "global" and everything else counts
            // as "rule". If "global" is hidden by the profile, now falls back to
            // TunnelProtocol.resolveMode.
            val writable = if (coreMode == TunnelState.Mode.Global) "global" else "rule"
            ModeState(
                now = if (writable in offered) writable else TunnelProtocol.resolveMode(coreMode),
                offered = offered,
            )
        }
    }

    override fun setMode(mode: String?): String = blocking {
        val target = requireNotNull(mode) { "Global / Rule are chosen in the app" }
        // The offered list never contains "direct", so the offered-modes check runs before the
        // Direct check.
        if (target !in offeredModes()) {
            throw CompanionHooks.Refused("the active profile never allow-lists global mode")
        }
        if (target == "direct") throw CompanionHooks.Refused("the Companion switches Global / Rule only; Direct is an app-only escape hatch")
        // While the engine is stopped nothing is changed, and the mode that is already in effect
        // is reported back.
        if (running()) {
            // Flip the core override, persist the store twin, re-sync the tiles.
            val target = TunnelState.Mode.valueOf(target.replaceFirstChar { it.uppercase() })
            Clash.patchOverride(Clash.OverrideSlot.Session, Clash.OverrideConfiguration(mode = target))
            ServiceStore(context).editMode(Clash.OverrideSlot.Session, TunnelProtocol.resolveMode(target))
            TunnelState.requestTileStateSync(context)
        }
        // Re-reads the mode after the change, so the caller sees the effective mode rather than
        // the requested one.
        this@CompanionRemoteControl.mode().now
    }

    override fun selectProxy(group: String, proxy: String?): String = blocking {
        val node = requireNotNull(proxy) { "exactly one node must be given after the group" }
        var atTop = group.trim()
        // These aliases stand for the profile's primary group and are replaced by its real name
        // before any check.
        if (atTop == MODE_AWARE_ID || atTop == MODE_AWARE_MANUAL_ID || atTop == UI_PROXY) {
            atTop = requireNotNull(primaryGroup()) { "cannot resolve the primary group for \"$group\": the profile names none and no default is set" }
        }
        if (!running()) {
            require(atTop in currentNodeGroups()) { "no such proxy group: $atTop" }
            // Engine down: persist the selection so the next start applies it; a GLOBAL pick
            // only counts when the active profile offers global mode.
            if (atTop == "GLOBAL" && requireNotNull(activeProfile()).manifest.hideGlobalMode == true) {
                throw CompanionHooks.Refused("GLOBAL is not selectable on the active profile")
            }
            persistSelection(atTop, node)
            return@blocking node
        }
        val mode = mode()?.now
        // Only the mode-current group may be switched.
        val engineMode = if (mode == "global") "global" else "rule"
        // In a running engine, only the first group of the current mode's list may be switched.
        // For example, in global mode only the head of the global list is accepted.
        require(atTop == currentNodeGroups(engineMode).firstOrNull()) {
            "\"$atTop\" is not the current " + if (engineMode == "global") "Global" else "Rule-Mode"
        }
        Clash.patchSelector(atTop, node)
        // Persist only after a successful selector patch, then re-resolve the group's own leaf.
        ServiceStore(context).saveSelectedProxy(atTop, node)
        // Reports the leaf reached through the group's chain, because the picked node may itself
        // be a group. It falls back to the picked name when no leaf resolves.
        leafOf(atTop) ?: node
    }

    override fun selectProfile(id: String?): String = blocking {
        val target = profileById(requireNotNull(id) { "one profile id must be given" })
        withProfile { setActive(target) }
        target.uuid.toString()
    }

    override fun profiles(): ProfileList = blocking {
        // A failed lookup of the active profile yields a null active id rather than failing the
        // whole listing.
        val active = runCatching { activeProfile() }.getOrNull()
        // Profiles that are not imported are left out, matching profileById, which refuses them
        // too.
        ProfileList(withProfile { queryAll() }.filter { it.imported }, active?.uuid?.toString())
    }

    override fun providers(): List<Provider> = blocking {
        requireEngine()
        withClash { queryProviders() }
    }

    override fun proxyGroups(): List<ProxyGroup> = blocking {
        requireEngine()
        val store = UiStore(context)
        withClash {
            queryProxyGroupNames(store.proxyExcludeNotSelectable)
                .map { queryProxyGroup(it, store.proxySort) }
        }
    }

    override fun connections(): ConnectionList = blocking {
        requireEngine()
        json.decodeFromString(ConnectionList.serializer(), Clash.queryConnections())
    }

    override fun closeConnections(id: String?): Int = blocking {
        requireEngine()
        // A null id closes every connection. Either way the count returned is -1.
        if (id == null) {
            Clash.closeAllConnections()
        } else if (!Clash.closeConnection(id)) {
            throw IllegalStateException("connection $id not found (already closed)")
        }
        -1 // Clash exposes no count; -1 reads as "unknown" to the caller.
    }

    override fun testDelay(timeout: Int, group: String, proxy: String?, url: String?): List<Proxy> = blocking {
        requireEngine()
        // The timeout is in milliseconds. On expiry the health check's result is dropped, and the
        // group is still queried for whatever delays it holds by then.
        withTimeoutOrNull(timeout.toLong()) { Clash.healthCheck(group).await() }
        // A null proxy returns every member of the group. Otherwise only members with that exact
        // name are returned, which may be none.
        withClash { queryProxyGroup(group, ProxySort.Default) }.proxies
            .filter { proxy == null || it.name == proxy }
    }

    override fun traffic(): Traffic = blocking {
        requireEngine()
        val mode = withClash { queryTunnelState() }.mode
        Traffic(Clash.queryTrafficTotal(), currentNode(activeProfile(), mode))
    }

    override fun settings(): List<Setting> {
        val store = ServiceStore(context)
        return listOf(
            Setting(
                key = "ipv6",
                type = "bool",
                value = JsonPrimitive(store.allowIpv6),
                options = emptyList(),
                description = null,
            ),
            Setting(
                key = SETTING_TUN_STACK,
                type = "enum",
                value = JsonPrimitive(
                    store.tunStackMode?.takeIf { it in TUN_STACKS } ?: TUN_STACKS[1],
                ),
                options = TUN_STACKS,
                description = context.getString(R.string.tun_stack_mode),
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

    // ---- helpers ----------------------------------------------------------------------

    /** The node traffic is attributed to: GLOBAL in global mode, otherwise the profile's
     *  primary group, the last-used group or the first group with a remembered selection,
     *  else the first group. Each candidate is resolved to its leaf node, the remaining
     *  groups being tried in order when a chain yields none. */
    private suspend fun currentNode(profile: Profile?, mode: TunnelState.Mode): String? {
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
            val saved = runCatching { withProfile { currentNodePreferredSaved(profile) } }
                .getOrDefault(emptyMap())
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
            val groupData = withClash { queryProxyGroup(current, ProxySort.Default) }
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
    private suspend fun offeredModes(): List<String> {
        val profile = runCatching { activeProfile() }.getOrNull()
        val manifest = policy(profile)
        return listOf("rule") + if (manifest.hideGlobalMode == true) emptyList() else listOf("global")
    }

    /** The profile's embedded brand-manifest policy (defaults when there is no profile). */
    private suspend fun policy(profile: Profile?): BrandManifest {
        val uuid = profile?.uuid ?: return BrandManifest()
        // A failed read passes null to fromJson instead of throwing.
        return BrandManifest.fromJson(runCatching { withProfile { policyRaw(uuid) } }.getOrNull())
    }

    private suspend fun profileById(id: String): Profile {
        val uuid = runCatching { UUID.fromString(id) }.getOrNull()
            ?: throw CompanionHooks.NotFound("unknown profile: $id")
        val profile = withProfile { queryByUUID(uuid) }
        // Only imported profiles are addressable.
        return profile?.takeIf { it.imported } ?: throw CompanionHooks.NotFound("unknown profile: $id")
    }

    private suspend fun reconnect() {
        if (!running()) throw CompanionHooks.Refused("the VPN is not running")
        // Stop, wait (bounded) for the stop to complete, then start again.
        context.stopClashService()
        // The wait is capped at 15 s. A timeout throws, while a false result returns without
        // starting the service again.
        val stopped = withTimeoutOrNull(15_000L) { reconnectStopped() }
            ?: throw WriterException("the VPN did not stop in time")
        if (!stopped) return
        val referrer = context.startClashService()
        // A non-null result from startClashService means the VPN permission still has to be
        // granted, so the restart did not happen.
        if (referrer != null) throw WriterException("VPN permission not granted on the agent device")
    }

    private fun requireEngine() {
        if (!running()) throw WriterException("VPN is not running")
    }

    private suspend fun requireProvider(type: Provider.Type, name: String) {
        val known = withClash { queryProviders() }
            .any { it.type == type && it.name == name }
        if (!known) throw CompanionHooks.NotFound("unknown provider: $name")
    }

    private suspend fun activeProfile(): Profile? = withProfile { queryActive() }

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
    }
}
