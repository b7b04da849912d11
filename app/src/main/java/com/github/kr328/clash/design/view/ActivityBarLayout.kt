/*
 * The bar at the top of a screen that holds its title and actions; its bindings pad it for the
 * status bar.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ActivityBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs)
