/*
 * The clipboard step of the clipboard import: the trimmed text of the first clipboard item.
 */
package com.github.kr328.clash

import android.content.ClipboardManager
import androidx.core.content.ContextCompat

/** Trimmed text of the first clipboard item, or "" when there is none. */
internal fun MainProfileActions.clipboardText(): String {
    // Any missing link in the chain, such as no clipboard service or an empty clip, yields ""
    // rather than null, so callers need only check for empty text.
    return ContextCompat.getSystemService(
        activity,
        ClipboardManager::class.java
    )?.primaryClip
        ?.getItemAt(0)
        ?.text
        ?.toString()
        ?.trim()
        ?: ""
}
