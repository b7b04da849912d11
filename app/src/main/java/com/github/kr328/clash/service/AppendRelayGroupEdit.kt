/*
 * A function object that adds a select group named groupName backed by providerKeys. With classId
 * 0 it applies the group to a UserLayer. With any other classId it applies the group to config
 * text through ProxyGroupsYamlEdit.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.ProxyGroupsYamlEdit
import com.github.kr328.clash.service.util.RelayGroup
import com.github.kr328.clash.service.util.UserLayer

class AppendRelayGroupEdit(
    private val classId: Int,
    private val groupName: String,
    private val providerKeys: List<String>,
) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        val keys = providerKeys
        val name = groupName
        // Filtering out the old entry before appending keeps one relay group per name, so
        // repeating the call replaces the group instead of duplicating it.
        fun andThen(layer: UserLayer) =
            layer.copy(
                relayGroups =
                    layer.relayGroups.filter { it.name != name } +
                        RelayGroup(name = name, providerKeys = keys),
            )
        fun compose(text: String): String {
            // A null from the YAML edit becomes an IllegalArgumentException rather than a returned
            // null.
            return ProxyGroupsYamlEdit.appendSelectGroupUsingProviders(text, name, keys)
                ?: throw IllegalArgumentException("Proxy group already exists")
        }
        // 0 updates the user layer, anything else rewrites the config text
        return when (this.classId) {
            // The cast throws if p is not a UserLayer, so the caller must pass the type that
            // matches classId.
            0 -> andThen(p as UserLayer)
            else -> compose(p as String)
        }
    }
}
