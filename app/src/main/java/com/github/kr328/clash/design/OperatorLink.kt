/*
 * Holds a link URL with a string resource and a drawable resource, and treats two links as equal
 * only when all three values match.
 */
package com.github.kr328.clash.design

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** Operator link model: a URL with its label and icon resources. */
class OperatorLink(
    @StringRes val labelRes: Int,
    @DrawableRes val iconRes: Int,
    val url: String,
) {
    override fun toString(): String = "OperatorLink(url=$url, labelRes=$labelRes, iconRes=$iconRes)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperatorLink) return false
        if (url != other.url) return false
        if (labelRes != other.labelRes) return false
        return iconRes == other.iconRes
    }

    /**
     * Uses the same three fields as equals so equal links hash alike, and Int arithmetic wraps on
     * overflow; for example, url hash h with labelRes 1 and iconRes 2 gives (h*31+1)*31+2.
     */
    override fun hashCode(): Int = (url.hashCode() * 31 + labelRes) * 31 + iconRes
}
