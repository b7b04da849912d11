/*
 * Shows a profile's YAML configuration and lets the user copy it to the clipboard or export it to
 * a file they pick. main reads the profile uuid from the intent, fills in the design's title and
 * text, then loops over design requests until the coroutine is cancelled. The config string is
 * loaded once and both request handlers share it.
 */
package com.github.kr328.clash

import android.content.ClipData
import android.content.ClipboardManager
import androidx.activity.result.contract.ActivityResultContracts
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.ProfileConfigDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext

class ProfileConfigActivity : BaseActivity<ProfileConfigDesign>() {
    override suspend fun main() {
        // Without a uuid there is nothing to show, so the activity finishes before any design is
        // set.
        val uuid = this.intent.uuid ?: run {
            finish()
            return
        }

        val design = ProfileConfigDesign(this)
        setContentDesign(design)

        val profile = withProfile { queryByUUID(uuid) }
        // Falls back to the generic menu label when the profile is missing or its name is blank.
        val title = profile?.name?.takeIf { it.isNotBlank() } ?: getString(R.string.profile_menu_view_config)
        design.setTitle(title)

        // A missing config becomes an empty string, so Copy and Export both do nothing.
        var config = withProfile { readConfigYaml(uuid) } ?: ""
        design.setConfig(config)

        while (isActive) {
            select<Unit> {
                design.requests.onReceive {
                    when (it) {
                        ProfileConfigDesign.Request.Copy -> {
                            // A blank config skips the clipboard and shows no toast.
                            if (config.isNotBlank()) {
                                val data = ClipData.newPlainText("config.yaml", config)
                                val cm = getSystemService(ClipboardManager::class.java)
                                cm?.setPrimaryClip(data)
                                design.showToast(R.string.copied, ToastDuration.Short, { })
                            }
                        }
                        ProfileConfigDesign.Request.Export -> {
                            if (config.isBlank()) return@onReceive
                            // Replace characters that are unsafe in file names
                            val fileName = (profile?.name?.takeIf { name -> name.isNotBlank() } ?: "config")
                                .replace(Regex("[^A-Za-z0-9._-]"), "_") + ".yaml"
                            // A profile named "My Profile!" gives the suggested name
                            // My_Profile_.yaml. A null uri ends the request without writing
                            // anything.
                            val uri = startActivityForResult(ActivityResultContracts.CreateDocument("text/yaml"), fileName)
                                ?: return@onReceive
                            try {
                                // The write runs on the IO dispatcher. A null stream becomes an
                                // exception, so the failure reaches the exception toast instead of
                                // being ignored.
                                withContext(Dispatchers.IO) {
                                    contentResolver.openOutputStream(uri)?.use { os ->
                                        os.write(config.toByteArray(Charsets.UTF_8))
                                    }
                                        ?: throw IllegalArgumentException("Unable to open Uri")
                                }
                                design.showToast(R.string.file_exported, ToastDuration.Long, { })
                            } catch (e: Exception) {
                                design.showExceptionToast(e)
                            }
                        }
                    }
                }
            }
        }
    }
}
