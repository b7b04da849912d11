/*
 * Empty holder type whose single instance is ConnectionList's Companion constant.
 */
package com.github.kr328.clash.companion.protocol;

public final class ConnectionList$Companion {
}
