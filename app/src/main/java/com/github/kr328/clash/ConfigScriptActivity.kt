/*
 * Reads a profile UUID from the intent, builds the script editor, loads the profile's title and
 * stored state, then handles the editor's requests until the coroutine is cancelled. Save and test
 * read the text and switch straight from the design's binding when the request arrives, so they
 * act on whatever is on screen at that moment. Requests are handled one at a time, and the next
 * one is received only after the current handler's profile call returns.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.ConfigScriptDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select

/**
 * Hosts [ConfigScriptDesign] and drives its save / test / template
 * requests against the profile manager.
 */
class ConfigScriptActivity : BaseActivity<ConfigScriptDesign>() {
    override suspend fun main() {
        val property = intent.uuid ?: run {
            // Without a profile UUID there is nothing to edit.
            finish()
            return
        }

        val design = ConfigScriptDesign(this)
        setContentDesign(design)

        // Title falls back to the generic screen title when the profile
        // has no usable name.
        val profile = withProfile { profileFor(property) }
        design.setTitle(profile?.name?.takeIf { it.isNotBlank() }
            ?: getString(R.string.config_script_title))

        // Load current state so the editor opens with the stored
        // script and toggle.
        val state = withProfile { stateFor(property) }
        design.setState(state.locked, state.source, state.enabled)

        // Each pass waits for exactly one request, and the loop ends once the activity's scope
        // stops being active.
        while (isActive) {
            select<Unit> {
                design.requests.onReceive {
                    when (it) {
                        ConfigScriptDesign.Request.Save -> {
                            // A non-null result means the write failed: its error text is shown.
                            // Otherwise the status line is cleared and a short toast confirms the
                            // save.
                            val failure = withProfile {
                                // Null editor text becomes an empty string, so saving an empty
                                // field writes an empty script along with the switch state.
                                val text = design.binding.scriptText.text?.toString() ?: ""
                                val enabled = design.binding.enabledSwitch.isChecked
                                writeConfigScript(property, text, enabled)
                            }

                            if (failure != null) {
                                design.showError(failure)
                            } else {
                                design.clearStatus()
                                design.showToast(
                                    R.string.config_script_saved,
                                    ToastDuration.Short,
                                )
                            }
                        }
                        ConfigScriptDesign.Request.Test -> {
                            val text = design.binding.scriptText.text?.toString() ?: ""

                            // Blank text skips validation and only clears any earlier status, so
                            // input such as "   " makes no profile call.
                            if (text.isBlank()) {
                                design.clearStatus()
                            } else {
                                val error = withProfile { validateConfigScript(property, text) }
                                if (error == null) {
                                    design.showOk(getString(R.string.config_script_ok))
                                } else {
                                    design.showError(error)
                                }
                            }
                        }
                        ConfigScriptDesign.Request.InsertTemplate -> {
                            design.insertTemplate()
                            // The status is cleared after insertion so an earlier ok or error
                            // message is not left describing text that has since changed.
                            design.clearStatus()
                        }
                    }
                }
            }
        }
    }
}
