/*
 * A text watcher that writes one edited field of a proxy provider row back into the adapter's page
 * list as a new ProxyProviderUiRow copy. classId picks the field: ids 0 and 1 store trimmed text,
 * and any other id parses a number. Each branch first checks the holder's current
 * bindingAdapterPosition against the list size, so an edit from an unbound or stale holder is
 * dropped. Only afterTextChanged does anything.
 */
package com.github.kr328.clash.design

import android.text.Editable
import android.text.TextWatcher
import com.github.kr328.clash.service.util.ProxyProviderUiRow

class ProxyProviderRowsAdapterTextWatcher(
    val holder: ProxyProviderRowsAdapter.Holder,
    val adapter: StaticPageAdapter<*, *>,
    val classId: Int,
) : TextWatcher {
    @Suppress("UNCHECKED_CAST")
    override fun afterTextChanged(editable: Editable?) {
        when (classId) {
            // First text field of the row, trimmed
            0 -> {
                val position = holder.bindingAdapterPosition
                if (position >= 0 && position < (adapter.pages as ArrayList<*>).size) {
                    // The element at the position is replaced in place, so the list size never
                    // changes.
                    val pages = adapter.pages as ArrayList<Any?>
                    val row = pages[position] as ProxyProviderUiRow
                    val text = editable?.toString()?.trim()
                    // A null editable stores an empty string. For example, "  a b  " is stored as
                    // "a b".
                    pages[position] = row.copy(title = text ?: "")
                    checkNotNull(adapter.pages)
                }
            }

            // Second text field of the row, trimmed
            1 -> {
                val position = holder.bindingAdapterPosition
                if (position >= 0 && position < (adapter.pages as ArrayList<*>).size) {
                    val pages = adapter.pages as ArrayList<Any?>
                    val row = pages[position] as ProxyProviderUiRow
                    val text = editable?.toString()?.trim()
                    // Same as the first field, but the trimmed text goes into the other string
                    // slot of the copy.
                    pages[position] = row.copy(url = text ?: "")
                    checkNotNull(adapter.pages)
                }
            }

            // Numeric field: falls back to 3600 when not a number and never goes below 60
            else -> {
                val position = holder.bindingAdapterPosition
                if (position >= 0 && position < (adapter.pages as ArrayList<*>).size) {
                    // Worked values: " 120 " gives 120, "30" gives 30 and is raised to 60 below,
                    // and "abc", empty text or a number too large for Long gives 3600.
                    val longValue = editable?.toString()?.trim()?.toLongOrNull() ?: 3600L
                    val pages = adapter.pages as ArrayList<Any?>
                    pages[position] = (pages[position] as ProxyProviderUiRow).copy(
                        intervalSeconds = longValue.coerceAtLeast(60L),
                    )
                    checkNotNull(adapter.pages)
                }
            }
        }
    }

    /**
     * Intentionally empty: the row is updated only after the text is final.
     */
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
