/*
 * Packs two profile edits into one Function1, selected by kind. Kind 0 treats its argument as a
 * UserLayer and replaces any relay group named name with one holding list. Any other kind treats
 * its argument as config YAML text and appends a provider-backed select group. The YAML branch
 * throws instead of returning null, so the caller sees an exception when
 * appendSelectGroupUsingProviders yields null.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.ProxyGroupsYamlEdit
import com.github.kr328.clash.service.util.RelayGroup
import com.github.kr328.clash.service.util.UserLayer

class ProfileProxyEditorLambda(
    private val kind: Int,
    private val name: String,
    private val list: List<String>
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // An argument of the wrong type fails here with a ClassCastException from the
                // cast.
                val layer = p1 as UserLayer
                return layer.copy(
                    relayGroups = (layer.relayGroups.filter { it.name != name } + RelayGroup(
                        name,
                        list
                    ))
                )
            }
            else -> {
                return ProxyGroupsYamlEdit.appendSelectGroupUsingProviders(p1 as String, name, list)
                    ?: throw IllegalArgumentException("Proxy group already exists")
            }
        }
    }
}
