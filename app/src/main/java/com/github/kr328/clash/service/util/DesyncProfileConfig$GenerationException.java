/*
 * Unchecked IllegalArgumentException subtype that only passes its message to the parent
 * constructor.
 */
package com.github.kr328.clash.service.util;

public final class DesyncProfileConfig$GenerationException extends IllegalArgumentException {
    public DesyncProfileConfig$GenerationException(String str) {
        super(str);
    }
}
