/*
 * Passes the header a view was bound with to the given action when that view is clicked, whatever
 * id holds.
 */
package com.github.kr328.clash.design.adapter

import android.view.View

internal class HeaderClickListener(
    private val action: Function1<Any?, Any?>,
    private val header: PickerItem.Header,
    private val id: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (id) {
            0 -> action.invoke(header)
            else -> action.invoke(header)
        }
    }
}
