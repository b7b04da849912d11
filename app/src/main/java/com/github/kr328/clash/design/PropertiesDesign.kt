/*
 * The profile properties editor: the form of a profile's name, URL, update interval, user agent,
 * age secret key and update switches, a spinner while a commit runs, and actions that ask the
 * activity to commit the profile, browse its files or open the age key helper.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.github.kr328.clash.design.databinding.DesignPropertiesBinding
import com.github.kr328.clash.service.model.Profile

class PropertiesDesign(context: Context) : Design<PropertiesDesign.Request>(context) {
    /** What the editor's actions ask for. */
    sealed class Request {
        /** Save the edited profile. */
        object Commit : Request()

        /** Open the profile's files. */
        object BrowseFiles : Request()

        /** Open the age key helper. */
        object AgeKeyHelper : Request()
    }

    /** The editor's views; the activity fills the fields. */
    val binding = DesignPropertiesBinding.inflate(LayoutInflater.from(context))

    /** While true, edits of the fields are not written back into the profile (programmatic fills). */
    var suppressFieldSync = false

    /** The profile being edited. */
    val profile: Profile?
        get() = binding.profile

    /** Whether a commit is running (shows the spinner instead of the commit button). */
    var processing: Boolean
        get() = binding.processing
        set(value) {
            binding.processing = value
        }

    override val root: View
        get() = binding.root

    init {
        binding.self = this
        // Each edit of a field writes its trimmed text back into the profile being edited.
        syncField(binding.editName) { p, text -> p.copy(name = text) }
        syncField(binding.editUrl) { p, text -> p.copy(source = text) }
        syncField(binding.editInterval) { p, text ->
            p.copy(interval = (text.toLongOrNull() ?: 0L).coerceAtLeast(0L) * 60_000L)
        }
        // The age key field is checked and written back by the first commit's watcher.
        binding.editAgeSecretKey.addTextChangedListener(TrimmedTextWatcher(this, 1, context))
    }

    /** Replaces the profile being edited with [profile]. */
    fun setProfile(profile: Profile) {
        binding.profile = profile
    }

    /**
     * Shows [profile] in the form: its name, URL (only URL profiles have one), update interval in
     * minutes and age secret key, with the custom [userAgent] and the two switches; the fills do
     * not write back into the profile.
     */
    fun fill(profile: Profile, userAgent: String?, strictUserAgent: Boolean, updateViaProxy: Boolean) {
        setProfile(profile)
        suppressFieldSync = true
        binding.editName.setText(profile.name)
        binding.editUrl.setText(profile.source)
        binding.layoutUrl.isVisible = profile.type == Profile.Type.Url
        binding.editUrl.isVisible = profile.type == Profile.Type.Url
        binding.editInterval.setText(if (profile.interval > 0) (profile.interval / 60_000L).toString() else "")
        binding.editAgeSecretKey.setText(profile.ageSecretKey.orEmpty())
        binding.editUserAgentCustom.setText(userAgent.orEmpty())
        binding.switchUserAgentStrict.isChecked = strictUserAgent
        binding.switchUpdateViaProxy.isChecked = updateViaProxy
        suppressFieldSync = false
    }

    private fun syncField(field: EditText, apply: (Profile, String) -> Profile) {
        field.doAfterTextChanged { editable ->
            val current = binding.profile
            if (!suppressFieldSync && current != null) {
                setProfile(apply(current, editable?.toString()?.trim().orEmpty()))
            }
        }
    }
}
