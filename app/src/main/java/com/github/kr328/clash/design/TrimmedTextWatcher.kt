/*
 * Text watcher that applies a trimmed edit to one of two targets chosen by classId. For 0 it sets
 * the proxy of a TunnelEntryRowsAdapter row; for any other value it sets the age secret key of a
 * PropertiesDesign profile. holder and outer are cast only when text changes, so they must match
 * the branch or a ClassCastException follows.
 */
package com.github.kr328.clash.design

import android.text.Editable
import android.text.TextWatcher
import com.github.kr328.clash.PropertiesActivity
import com.nemu.clashfest.clash.alpha.R

class TrimmedTextWatcher(
    private val holder: Any,
    private val classId: Int,
    private val outer: Any
) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        val owner = outer
        var s: String? = null
        val source = holder
        when (classId) {
            0 -> {
                val index = (source as TunnelEntryRowsAdapter.Holder).bindingAdapterPosition
                if (index !in (owner as TunnelEntryRowsAdapter).items.indices) return
                owner.items[index] = owner.items[index].copy(proxy = editable?.toString()?.trim().orEmpty())
                owner.onRowsChanged()
            }
            else -> {
                val form = source as PropertiesDesign
                // Edits made while suppressFieldSync is set are ignored, so programmatic fills
                // don't write back into the profile.
                if (form.suppressFieldSync) return
                s = editable?.toString()?.trim()
                val ts = form.binding
                val value = s.orEmpty()
                // Empty text, or text starting with the AGE-SECRET-KEY- prefix in any letter case,
                // clears the error; anything else shows it but is still saved.
                val error = if (value.isEmpty() || value.startsWith("AGE-SECRET-KEY-", ignoreCase = true)) {
                    null
                } else {
                    (owner as PropertiesActivity).getString(R.string.age_secret_key_error)
                }
                ts.layoutAgeSecretKey.error = error
                form.setProfile(ts.profile!!.copy(
                    ageSecretKey = if (value.isBlank()) null else value
                ))
            }
        }
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

    }

}
