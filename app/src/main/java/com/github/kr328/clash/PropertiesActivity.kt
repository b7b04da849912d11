/*
 * The profile properties screen: shows the profile named by the intent's uuid in the properties
 * editor and, on Commit, saves the edited name, source, interval and age key and commits the
 * profile (fetching a URL profile), then closes. A failed commit shows its error and keeps the
 * screen open. Without a uuid, or when the profile no longer exists, the screen closes at once.
 * "Browse files" opens the profile's files.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.PropertiesDesign
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.isActive

class PropertiesActivity : BaseActivity<PropertiesDesign>() {
    override suspend fun main() {
        val uuid = intent.uuid ?: return finish()
        val profile = withProfile { queryByUUID(uuid) } ?: return finish()

        val design = PropertiesDesign(this)
        design.setProfile(profile)
        setContentDesign(design)

        while (isActive) {
            when (design.requests.receive()) {
                PropertiesDesign.Request.Commit -> {
                    val edited = design.profile ?: continue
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
