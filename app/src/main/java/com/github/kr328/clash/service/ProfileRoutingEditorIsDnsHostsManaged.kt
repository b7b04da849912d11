/*
 * Answers through the service store whether this profile's dns & hosts are managed; it makes no
 * imported-profile lookup first.
 */
package com.github.kr328.clash.service

import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class ProfileRoutingEditorIsDnsHostsManaged(
    private val editor: ProfileRoutingEditor,
    private val uuid: UUID,
) : suspend (CoroutineScope) -> Boolean {
    override suspend operator fun invoke(scope: CoroutineScope): Boolean {
        return editor.serviceStore.isDnsHostsManaged(uuid)
    }
}
