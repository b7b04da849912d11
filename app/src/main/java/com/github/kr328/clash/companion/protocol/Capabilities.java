/*
 * Holds the capability names as one static list constant; the class is abstract and has no
 * instance members.
 */
package com.github.kr328.clash.companion.protocol;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** The capability names, in their fixed order. */
public abstract class Capabilities {
    /**
     * Twenty-one distinct names whose list position is the only ordering, so inserting one
     * mid-list shifts the index of every later name.
     */
    public static final List<String> ORDER = CollectionsKt.listOf(new String[]{"status", "power", "subscription", "rename", "unpair", "proxies", "select", "unfix", "delay", "mode", "profiles", "profile_update", "profile_delete", "providers", "connections", "traffic", "logs", "settings", "actions", "core", "events"});
}
