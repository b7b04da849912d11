/*
 * Turns proxy groups into nested JSON: a "groups" array of objects, each holding the group's own
 * fields plus a "nodes" array with every node's delay, name and type. Groups and nodes keep their
 * list order.
 */
package com.github.kr328.clash.companion.protocol

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

data class ProxyList(val groups: List<ProxyGroup>) {
    fun toJson(): JsonObject = buildJsonObject {
        putJsonArray("groups") {
            groups.forEach { group ->
                add(
                    buildJsonObject {
                        // Keys go in alphabetical order, so the nodes array sits between name and
                        // now.
                        put("fixed", group.fixed)
                        put("name", group.name)
                        // A group with no nodes still gets an empty nodes array rather than a
                        // missing key.
                        putJsonArray("nodes") {
                            group.nodes.forEach { node ->
                                add(
                                    buildJsonObject {
                                        put("delay", node.delay)
                                        put("name", node.name)
                                        put("type", node.type)
                                    },
                                )
                            }
                        }
                        put("now", group.now)
                        put("selectable", group.selectable)
                        put("type", group.type)
                    },
                )
            }
        }
    }

    companion object
}
