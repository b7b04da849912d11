/*
 * A clickable row with an icon, a title and a subtitle that a screen's bindings send a request
 * from.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class ActionLabel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs)
