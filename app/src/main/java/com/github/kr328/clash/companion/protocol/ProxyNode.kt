/*
 * Holds one proxy node; ProxyList.toJson writes its delay as a JSON number.
 */
package com.github.kr328.clash.companion.protocol

data class ProxyNode(val name: String, val type: String, val delay: Int)
