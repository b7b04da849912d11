/*
 * The main screen's small dialogs: the subscription URL prompt, the name prompt that follows it
 * (filled in with the name guessed from the link, then with the title the subscription sends) and
 * the list of apps that bypass the VPN.
 */
package com.github.kr328.clash

import android.content.Context
import android.content.pm.PackageManager
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.common.util.SubscriptionNameGuesser
import com.github.kr328.clash.util.AsyncNameResolver
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.launch

object MainDialogFactory {
    /** Asks for a subscription URL; [onUrl] gets the trimmed text when it is not blank. */
    fun showImportUrlDialog(context: Context, onUrl: (String) -> Unit) {
        val input = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            setHint(R.string.import_url_hint)
            isSingleLine = true
        }
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.import_from_url)
            .setView(padded(context, input))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                input.text.toString().trim().takeIf { it.isNotEmpty() }?.let(onUrl)
            }
            .show()
    }

    /**
     * Asks for the profile name of [url], prefilled with the name guessed from the link and, once
     * the subscription answers, with its title while the field still holds the guess; [onName]
     * gets the trimmed text, or the guess when the field is left blank.
     */
    fun showImportNameDialog(context: Context, url: String, onName: (String) -> Unit) {
        val guess = SubscriptionNameGuesser.parseFragmentName(url)?.let(SubscriptionNameGuesser::sanitizeName)
            ?.takeIf { it.isNotBlank() } ?: SubscriptionNameGuesser.fallbackName(url.substringBefore('#'))
        val input = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT
            isSingleLine = true
            setText(guess)
            selectAll()
        }
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(R.string.import_name_title)
            .setView(padded(context, input))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onName(input.text.toString().trim().ifEmpty { guess })
            }
            .show()
        // The subscription's title replaces the guess, unless the user has typed a name already.
        (context as? LifecycleOwner)?.lifecycleScope?.launch {
            val title = AsyncNameResolver.resolve(context, url, guess) ?: return@launch
            if (dialog.isShowing && input.text.toString() == guess) {
                input.setText(title)
                input.selectAll()
            }
        }
    }

    /** Lists the apps of [packages] (by label, the package name for apps not installed). */
    fun showAppScopeDesyncFocusDialog(context: Context, packages: Collection<String>) {
        val pm = context.packageManager
        val labels = packages.map { pkg ->
            try {
                pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                pkg
            }
        }.sorted()
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.hotspot_bypass_apps_title)
            .setItems(labels.toTypedArray(), null)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun padded(context: Context, input: EditText): FrameLayout {
        val padding = (20 * context.resources.displayMetrics.density).toInt()
        return FrameLayout(context).apply {
            setPadding(padding, padding / 2, padding, 0)
            addView(input)
        }
    }
}
