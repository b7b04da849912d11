/*
 * Rows on a preference screen whose value is typed in a dialog: one nullable value, a list of
 * texts (one a line) or a map of texts (one "key=value" a line). Clearing the text stores null.
 */
package com.github.kr328.clash.design.preference

import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.github.kr328.clash.design.databinding.DialogTextFieldBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import kotlin.reflect.KMutableProperty0

/**
 * Adds a row bound to [value], typed through [adapter]. The summary shows the value, or
 * [placeholder] while it is null; [defaultText] is the dialog's hint (what applies when empty).
 */
fun <T> PreferenceScreen.editableText(
    value: KMutableProperty0<T?>,
    adapter: NullableTextAdapter<T>,
    @StringRes title: Int,
    @DrawableRes icon: Int? = null,
    @StringRes placeholder: Int? = null,
    @StringRes defaultText: Int? = null,
    configure: ClickablePreferenceRow.() -> Unit = {},
): ClickablePreferenceRow = textRow(
    title, icon, placeholder, defaultText, configure,
    read = { adapter.to(value.get()) },
    write = { value.set(adapter.from(it)) },
)

/** Adds a row bound to the list [value]: one entry a line, blank lines dropped, none is null. */
fun PreferenceScreen.editableTextList(
    value: KMutableProperty0<List<String>?>,
    @StringRes title: Int,
    @DrawableRes icon: Int? = null,
    @StringRes placeholder: Int? = null,
    configure: ClickablePreferenceRow.() -> Unit = {},
): ClickablePreferenceRow = textRow(
    title, icon, placeholder, null, configure,
    read = { value.get().orEmpty().joinToString("\n") },
    write = { text -> value.set(text.lines().map { it.trim() }.filter { it.isNotEmpty() }.ifEmpty { null }) },
)

/** Adds a row bound to the map [value]: one "key=value" a line, lines without a key dropped. */
fun PreferenceScreen.editableTextMap(
    value: KMutableProperty0<Map<String, String>?>,
    @StringRes title: Int,
    @DrawableRes icon: Int? = null,
    @StringRes placeholder: Int? = null,
    configure: ClickablePreferenceRow.() -> Unit = {},
): ClickablePreferenceRow = textRow(
    title, icon, placeholder, null, configure,
    read = { value.get().orEmpty().entries.joinToString("\n") { "${it.key}=${it.value}" } },
    write = { text ->
        val map = text.lines().mapNotNull { line ->
            val key = line.substringBefore('=').trim()
            if (key.isEmpty()) null else key to line.substringAfter('=', "").trim()
        }.toMap()
        value.set(map.ifEmpty { null })
    },
)

/**
 * The row the three share: a clickable row whose summary is [read]'s text (or [placeholder]
 * when empty) and whose tap edits that text in a dialog and hands it to [write].
 */
private fun PreferenceScreen.textRow(
    @StringRes title: Int,
    @DrawableRes icon: Int?,
    @StringRes placeholder: Int?,
    @StringRes defaultText: Int?,
    configure: ClickablePreferenceRow.() -> Unit,
    read: () -> String,
    write: (String) -> Unit,
): ClickablePreferenceRow {
    val row = clickable(title, icon, null, configure)
    val refresh = {
        val text = read()
        row.setSummary(if (text.isEmpty()) placeholder?.let { context.getText(it) } else text)
    }
    launch {
        refresh()
        row.clicked {
            val field = DialogTextFieldBinding.inflate(LayoutInflater.from(context))
            field.textField.setText(read())
            if (defaultText != null) field.textLayout.hint = context.getText(defaultText)
            MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setView(field.root)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    write(field.textField.text?.toString().orEmpty())
                    refresh()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
    return row
}
