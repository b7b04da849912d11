/*
 * Holds one provider's type and name so that refreshing that provider can be run later against
 * whichever IClashManager it is invoked with.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.service.remote.IClashManager

internal class CompanionRemoteControlUpdateProviderAction(
    private val type: Provider.Type,
    private val name: String
) {
    suspend operator fun invoke(impl: IClashManager) {
        impl.updateProvider(type, name)
    }
}
