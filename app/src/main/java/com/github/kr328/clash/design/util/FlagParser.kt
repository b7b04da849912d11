/*
 * Country flags at the start of node names: a flag emoji is two regional-indicator letters, which
 * spell the country's ISO code. The parser reads them; the loader gives a picture for a code.
 */
package com.github.kr328.clash.design.util

import android.content.Context
import android.graphics.Bitmap

/** A flag found in a name: its country [code] (two upper-case letters) and the [emoji] itself. */
data class ParsedFlag(val code: String, val emoji: String)

object FlagParser {
    private const val REGIONAL_A = 0x1F1E6

    /** The flag [name] starts with, or null when it starts with none. */
    fun parse(name: String?): ParsedFlag? {
        val text = name?.trimStart() ?: return null
        if (text.length < 4) return null
        val first = text.codePointAt(0)
        val second = text.codePointAt(Character.charCount(first))
        if (first - REGIONAL_A !in 0..25 || second - REGIONAL_A !in 0..25) return null
        val code = "${'A' + (first - REGIONAL_A)}${'A' + (second - REGIONAL_A)}"
        return ParsedFlag(code, text.substring(0, 4))
    }
}

object FlagDrawableLoader {
    /**
     * A [px]-sized picture of the flag of [code]. This build ships no flag pictures, so it gives
     * null and callers show the emoji instead.
     */
    @Suppress("UNUSED_PARAMETER")
    fun loadBitmap(px: Int, context: Context, code: String): Bitmap? = null
}
