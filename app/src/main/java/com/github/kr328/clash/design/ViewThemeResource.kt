/*
 * Theme lookups made from a view: the resource a theme attribute of the view's context names.
 */
package com.github.kr328.clash.design

import android.util.TypedValue
import android.view.View

/** The resource id the theme attribute [attr] names; throws when the theme names none. */
internal fun View.resolveTypedValueOrThrow(attr: Int): Int {
    val value = TypedValue()
    check(context.theme.resolveAttribute(attr, value, true) && value.resourceId != 0) {
        "Theme attribute ${resources.getResourceName(attr)} names no resource"
    }
    return value.resourceId
}
