/*
 * Shows a preview of an edit to a profile's YAML, as the profile manager gives it (YamlPreview
 * JSON), and applies it when the user confirms; what follows the edit runs only once it is
 * written. A preview that went stale meanwhile is not applied, and the screen says why.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.BaseActivity
import com.github.kr328.clash.design.dialog.showYamlPreviewDialog
import com.github.kr328.clash.design.util.showExceptionToast
import com.github.kr328.clash.service.model.YamlPreview
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

private val previewJson = Json { ignoreUnknownKeys = true }

/**
 * Shows the preview [json] (nothing when null); on Apply it is written through the profile
 * manager and then [onApplied] runs. A failed apply is shown as a toast instead.
 */
suspend fun BaseActivity<*>.showYamlPreview(json: String?, onApplied: suspend () -> Unit) {
    val preview = previewJson.decodeFromString(YamlPreview.serializer(), json ?: return)
    withContext(Dispatchers.Main) {
        showYamlPreviewDialog(this@showYamlPreview, preview) {
            // The activity's scope: the apply outlives this call, which returns once the dialog shows.
            this@showYamlPreview.launch {
                val failure = withProfile { applyYamlPreview(preview.id) }
                if (failure == null) onApplied() else design?.showExceptionToast(failure)
            }
        }
    }
}
