/*
 * Checked exception that carries only a message and adds no fields.
 */
package com.github.kr328.clash.companion.protocol;

public final class ControlDecodeException extends Exception {
    public ControlDecodeException(String message) {
        super(message);
    }
}
