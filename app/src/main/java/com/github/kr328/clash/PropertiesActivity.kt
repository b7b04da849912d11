/*
 * The profile properties screen: shows the profile named by the intent's uuid in the properties
 * editor and, on Commit, saves the edited name, source, interval and age key with the custom user
 * agent and the two fetch switches, and commits the profile (fetching a URL profile), then closes.
 * A URL profile without a URL is refused with an error on the field; a failed commit shows its
 * error and keeps the screen open. Without a uuid, or when the profile no longer exists, the
 * screen closes at once. "Browse files" opens the profile's files.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.PropertiesDesign
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.isActive

class PropertiesActivity : BaseActivity<PropertiesDesign>() {
    override suspend fun main() {
        val uuid = intent.uuid ?: return finish()
        val profile = withProfile { queryByUUID(uuid) } ?: return finish()

        val prefs = ServiceStore(this).rawPrefs
        val design = PropertiesDesign(this)
        design.fill(
            profile,
            prefs.getString("subscription_user_agent_$uuid", null),
            prefs.getBoolean("subscription_user_agent_strict_$uuid", false),
            prefs.getBoolean("subscription_update_via_proxy_$uuid", false),
        )
        setContentDesign(design)

        while (isActive) {
            when (design.requests.receive()) {
                PropertiesDesign.Request.Commit -> {
                    val edited = design.profile ?: continue
                    if (edited.type == Profile.Type.Url && edited.source.isBlank()) {
                        design.binding.layoutUrl.error = getString(R.string.properties_url_empty)
                        continue
                    }
                    design.binding.layoutUrl.error = null
                    val userAgent = design.binding.editUserAgentCustom.text?.toString()?.trim().orEmpty()
                    prefs.edit()
                        .apply {
                            if (userAgent.isEmpty()) remove("subscription_user_agent_$uuid")
                            else putString("subscription_user_agent_$uuid", userAgent)
                        }
                        .putBoolean("subscription_user_agent_strict_$uuid", design.binding.switchUserAgentStrict.isChecked)
                        .putBoolean("subscription_update_via_proxy_$uuid", design.binding.switchUpdateViaProxy.isChecked)
                        .apply()
                    design.processing = true
                    try {
                        withProfile {
                            patch(uuid, edited.name, edited.source, edited.interval, edited.ageSecretKey)
                            commit(uuid)
                        }
                        finish()
                        return
                    } catch (e: Exception) {
                        design.showExceptionToast(e)
                    } finally {
                        design.processing = false
                    }
                }
                PropertiesDesign.Request.BrowseFiles ->
                    startActivity(FilesActivity::class.intent.apply { setUUID(uuid) })
                // The age-key screen is not part of the build yet.
                PropertiesDesign.Request.AgeKeyHelper -> Unit
            }
        }
    }
}
