/*
 * Declares the controls a host app supplies: a traffic snapshot, renaming, power actions and their
 * state, and subscription import by name, URL or base64.
 */
package com.github.kr328.clash.companion.agent;

import com.github.kr328.clash.companion.protocol.Traffic;

/** App-wide controls: traffic, rename, power and import. */
public interface CompanionHooks {
    Traffic traffic();
    void rename(String name);
    String power(String action) throws CompanionHooks$PowerUnavailable;
    String powerState();
    void importSubscription(String name, String url, String base64) throws CompanionHooks$PayloadUnsupported;
}
