/*
 * Nullable views of two network settings, so that the screen's text rows can show "not set" and
 * accept a cleared field: the REALITY client version (blank is null) and the local proxy port.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.store.ServiceStore

/** The REALITY client version of [srvStore]: null while blank; a set value is stored trimmed. */
class NetworkSettingsDesignRealityVersionNullable(val srvStore: ServiceStore) {
    var value: String?
        get() = srvStore.realityClientVersion.takeUnless { it.isBlank() }
        set(value) {
            srvStore.realityClientVersion = value?.trim() ?: ""
        }
}

/** The local proxy port of [srvStore]; null (no valid port typed) keeps the stored one. */
class NetworkSettingsDesignLocalProxyPortNullable(val srvStore: ServiceStore) {
    var value: Int?
        get() = srvStore.localProxyPort
        set(value) {
            if (value != null) srvStore.localProxyPort = value
        }
}
