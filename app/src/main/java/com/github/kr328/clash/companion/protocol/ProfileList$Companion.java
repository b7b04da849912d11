/*
 * Empty holder type whose single instance is ProfileList's Companion constant.
 */
package com.github.kr328.clash.companion.protocol;

public final class ProfileList$Companion {
}
