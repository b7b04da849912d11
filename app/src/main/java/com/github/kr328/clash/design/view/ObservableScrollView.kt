/*
 * The scroll view a screen's content sits in; its bindings pad it for the system bars.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ObservableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ScrollView(context, attrs)
