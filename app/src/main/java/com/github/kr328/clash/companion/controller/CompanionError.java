/*
 * Checked exception that pairs its message with a public string code callers read directly.
 */
package com.github.kr328.clash.companion.controller;

public final class CompanionError extends Exception {
    public final String code;

    public CompanionError(String code, String message) {
        super(message);
        this.code = code;
    }
}
