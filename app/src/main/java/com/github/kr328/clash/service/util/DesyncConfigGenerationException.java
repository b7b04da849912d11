/*
 * Unchecked IllegalArgumentException subtype that only passes its message to the parent
 * constructor.
 */
package com.github.kr328.clash.service.util;

public final class DesyncConfigGenerationException extends IllegalArgumentException {
    public DesyncConfigGenerationException(String message) {
        super(message);
    }
}
