/*
 * Checked exception that carries only a message and adds no fields.
 */
package com.github.kr328.clash.companion.agent;

public final class CompanionHooks$Refused extends Exception {
    public CompanionHooks$Refused(String message) {
        super(message);
    }
}
