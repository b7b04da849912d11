/*
 * Stores the managed flag for this profile's dns & hosts as a boolean preference keyed by uuid,
 * with no imported-profile lookup.
 */
package com.github.kr328.clash.service

import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class ProfileRoutingEditorSetDnsHostsManaged(
    private val editor: ProfileRoutingEditor,
    private val uuid: UUID,
    private val managed: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        editor.serviceStore.rawPrefs.edit().putBoolean("dns_hosts_managed_$uuid", managed).apply()
    }
}
