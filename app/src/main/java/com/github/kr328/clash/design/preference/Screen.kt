/*
 * The preference screen the settings screens are written in: a vertical list that rows are added
 * to in the order they are built, and a coroutine scope (the design's) the rows load their values
 * in.
 */
package com.github.kr328.clash.design.preference

import android.content.Context
import android.widget.LinearLayout
import com.github.kr328.clash.design.Design
import kotlinx.coroutines.CoroutineScope

interface PreferenceScreen : CoroutineScope {
    /** The context the rows are inflated with. */
    val context: Context

    /** The list the rows are added to; the design puts it into its layout. */
    val root: LinearLayout
}

/**
 * Builds a preference screen in [context]: [configure] adds the rows. Coroutines the rows start
 * run in this design's scope.
 */
inline fun Design<*>.preferenceScreen(
    context: Context,
    configure: PreferenceScreen.() -> Unit,
): PreferenceScreen {
    val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    return PreferenceScreenScope(this, context, root).apply(configure)
}

/** Appends [preference]'s view to [screen] at full width. */
fun addElement(screen: PreferenceScreen, preference: Preference) {
    screen.root.addView(
        preference.view,
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT),
    )
}
