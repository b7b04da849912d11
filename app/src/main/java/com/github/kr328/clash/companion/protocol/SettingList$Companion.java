/*
 * Empty holder type whose single instance is SettingList's Companion constant.
 */
package com.github.kr328.clash.companion.protocol;

public final class SettingList$Companion {
}
