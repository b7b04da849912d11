/*
 * Value type comparing two runtime states by running flag, active profile UUID and proxy name
 * list, the list compared element by element.
 */
package com.github.kr328.clash

import java.util.UUID

class MainDashboardHomeRuntimeSnapshot(
    val running: Boolean,
    val activeProfileUuid: UUID?,
    val proxyNames: List<*>,
) {
    /**
     * Combines fields as (running*31 + uuid)*31 + list; a null UUID adds 0, so running=true, no
     * UUID and an empty list give 1231*31*31 + 1 = 1182992.
     */
    override fun hashCode(): Int {
        val i = running.hashCode() * 31
        val i1 = (i + (activeProfileUuid?.hashCode() ?: 0)) * 31
        return proxyNames.hashCode() + i1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MainDashboardHomeRuntimeSnapshot) return false
        val snapshot = other
        if (running != snapshot.running) return false
        if (activeProfileUuid != snapshot.activeProfileUuid) return false
        return proxyNames == snapshot.proxyNames
    }

    override fun toString(): String {
        return "HomeRuntimeSnapshot(running=$running, activeProfileUuid=$activeProfileUuid, proxyNames=$proxyNames)"
    }
}
