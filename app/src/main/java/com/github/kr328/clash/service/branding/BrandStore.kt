/*
 * Per-profile brand data in the shared service preferences: the manifest (JSON) and the paths of
 * the downloaded logo files, under keys named after the profile UUID.
 */
package com.github.kr328.clash.service.branding

import android.content.Context
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.service.PreferenceProvider
import java.util.UUID

class BrandStore(context: Context) {
    private val prefs = PreferenceProvider.createSharedPreferencesFromContext(context)

    /** The stored manifest of this profile; empty when none is stored. */
    fun manifestFor(uuid: UUID): BrandManifest = BrandManifest.fromJson(prefs.getString(manifestKey(uuid), null))

    /** Stores the manifest of this profile. */
    fun setManifest(uuid: UUID, manifest: BrandManifest) {
        prefs.edit()
            .putString(manifestKey(uuid), BrandManifest.json.encodeToString(BrandManifest.serializer(), manifest))
            .apply()
    }

    /** Stores the logo file paths (dark/default and light) of this profile. */
    fun setLogoPaths(uuid: UUID, logoPath: String?, logoLightPath: String?) {
        val editor = prefs.edit()
        if (logoPath == null) editor.remove(logoKey(uuid)) else editor.putString(logoKey(uuid), logoPath)
        if (logoLightPath == null) editor.remove(logoLightKey(uuid)) else editor.putString(logoLightKey(uuid), logoLightPath)
        editor.apply()
    }

    /** Removes the manifest and logo paths of this profile. */
    fun clearFor(uuid: UUID) {
        prefs.edit()
            .remove(manifestKey(uuid))
            .remove(logoKey(uuid))
            .remove(logoLightKey(uuid))
            .apply()
    }

    companion object {
        fun manifestKey(uuid: UUID): String = "brand_manifest_$uuid"

        fun logoKey(uuid: UUID): String = "brand_logo_$uuid"

        fun logoLightKey(uuid: UUID): String = "brand_logo_light_$uuid"
    }
}
