/*
 * Refreshes the dashboard's group selections when the handled profile is active. A background
 * launch reads the selections as a JSON object, flattens it into a key-to-string map, and hands
 * that map to the design on the main thread.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

private fun CoroutineScope.handleActiveProfile(
    profile: Profile,
    design: MainDesign?,
) {
    if (profile.active) {
        launch {
            patchGroupSelections(design)
        }
    }
}

private suspend fun patchGroupSelections(
    design: MainDesign?,
) {
    // Any exception while fetching or parsing yields null, so a failed read leaves the design
    // untouched.
    val selections = runCatching {
        val json = withClash { selectionsJson() }
        val obj = JSONObject(json)
        obj.keys().asSequence().associateWith { key ->
            obj.optString(key)
        }
    }.getOrNull()
    if (selections != null && design != null) {
        withContext(Dispatchers.Main) {
            design.patchGroupSelections(selections)
        }
    }
}
