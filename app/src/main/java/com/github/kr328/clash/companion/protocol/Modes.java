/*
 * Holds the three mode names as one static list constant.
 */
package com.github.kr328.clash.companion.protocol;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** The fixed set of selectable modes. */
public abstract class Modes {
    /**
     * Order is rule, global, direct; the class is abstract and declares nothing else.
     */
    public static final List<String> ALL = CollectionsKt.listOf(new String[]{"rule", "global", "direct"});
}
