/*
 * The text-field dialog: one line of text under a title, with OK and Cancel. OK closes the dialog
 * only when the validator accepts the text, otherwise the field shows the error; Cancel, back or
 * a tap outside give the initial text back unchanged.
 */
package com.github.kr328.clash.design.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import com.github.kr328.clash.design.databinding.DialogTextFieldBinding
import com.github.kr328.clash.design.util.Validator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Asks for a line of text starting from [initial], titled [title], with [hint] in the empty field.
 * Returns the accepted text, or [initial] when the dialog is dismissed; [error] is shown under the
 * field while [validator] rejects what was typed.
 */
suspend fun Context.requestModelTextInput(
    initial: String,
    title: CharSequence,
    hint: CharSequence?,
    error: CharSequence?,
    validator: Validator,
): String = withContext(Dispatchers.Main) {
    suspendCancellableCoroutine { cont ->
        val binding = DialogTextFieldBinding.inflate(LayoutInflater.from(this@requestModelTextInput))
        binding.textLayout.hint = hint
        binding.textField.setText(initial)
        binding.textField.setSelection(initial.length)
        val dialog = MaterialAlertDialogBuilder(this@requestModelTextInput)
            .setTitle(title)
            .setView(binding.root)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (cont.isActive) cont.resume(initial) }
            .create()
        // OK gets its own listener so that rejected text keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val text = binding.textField.text?.toString() ?: ""
                if (validator(text)) {
                    cont.resume(text)
                    dialog.dismiss()
                } else {
                    binding.textLayout.error = error ?: " "
                }
            }
        }
        cont.invokeOnCancellation { binding.root.post { dialog.dismiss() } }
        dialog.show()
    }
}
