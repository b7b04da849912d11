/*
 * Checked exception that carries only a message and adds no fields.
 */
package com.github.kr328.clash.companion.agent;

public final class CompanionHooks$NotFound extends Exception {
    public CompanionHooks$NotFound(String message) {
        super(message);
    }
}
