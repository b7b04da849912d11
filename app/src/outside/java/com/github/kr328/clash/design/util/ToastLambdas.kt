/*
 * Builds one-argument lambdas that each close over one string and act on a receiver cast to the
 * type its case expects. classId picks the case: 0 adds an action to a Snackbar, 1 tests proxy
 * picker rows, 2, 4 and 6 return a changed copy of a UserLayer, and 3, 5 and other ids edit YAML
 * text. A receiver of another type makes the cast throw ClassCastException.
 */
package com.github.kr328.clash.design.util

import com.github.kr328.clash.design.adapter.ProxyPickerRow
import com.github.kr328.clash.design.adapter.displayGroupName
import com.github.kr328.clash.qr.`QrScanActivity$$ExternalSyntheticLambda0`
import com.github.kr328.clash.service.util.ProxyGroupsYamlEdit
import com.github.kr328.clash.service.util.UserLayer
import com.github.kr328.clash.service.util.mergeTopLevelMapBlock
import com.google.android.material.snackbar.Snackbar
import com.nemu.clashfest.clash.alpha.R

/** Single-argument lambdas that capture one string [value], selected by [classId]. */
internal fun toastLambda(classId: Int, value: String): (Any?) -> Any {
    // Any classId outside 0 to 6 falls to the last branch, so an unknown id still yields a lambda.
    return when (classId) {
        0 -> { receiver: Any? ->
            (receiver as Snackbar).setAction(R.string.detail, `QrScanActivity$$ExternalSyntheticLambda0`(17, value))
            // Returns Unit so the lambda fits the (Any?) -> Any type.
            Unit
        }
        1 -> { receiver: Any? ->
            val row = receiver as ProxyPickerRow
            // A blank query keeps every row.
            if (value.isBlank()) {
                true
            } else {
                // Case-insensitive match on name, title, raw or display group name, or provider; a
                // null provider never matches.
                row.proxy.name.contains(value, ignoreCase = true) ||
                    row.proxy.title.contains(value, ignoreCase = true) ||
                    row.groupName.contains(value, ignoreCase = true) ||
                    row.groupName.displayGroupName().contains(value, ignoreCase = true) ||
                    row.provider?.contains(
                        value,
                        ignoreCase = true,
                    ) == true
            }
        }
        2 -> { receiver: Any? ->
            val layer = receiver as UserLayer
            val name = value
            // Drops every relay group with that name; with no match the copy keeps all groups.
            layer.copy(relayGroups = layer.relayGroups.filter { it.name != name })
        }
        3 -> { receiver: Any? ->
            val yaml = receiver as String
            val name = value
            // A null result means no group had that name.
            ProxyGroupsYamlEdit.removeGroupByName(yaml, name)
                ?: throw IllegalArgumentException("Proxy group was not found")
        }
        4 -> { receiver: Any? ->
            val layer = receiver as UserLayer
            val url = value
            layer.copy(confOverride = url)
        }
        5 -> { receiver: Any? ->
            val raw = receiver as String
            val providers = value
            raw.mergeTopLevelMapBlock("proxy-providers", providers)
        }
        6 -> { receiver: Any? ->
            val layer = receiver as UserLayer
            val extra = value
            layer.copy(overrideYamlExtra = extra)
        }
        else -> { receiver: Any? ->
            (receiver as String).mergeTopLevelMapBlock("rule-providers", value)
        }
    }
}
