/*
 * Checks both ways BypassPresets proposes a preset: from the preset id a subscription sent, which
 * ServiceStore keeps per profile, and from the preset with the most installed apps. Packages are
 * installed through Robolectric's shadow package manager.
 */
package com.github.kr328.clash.util

import android.content.pm.PackageInfo
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BypassPresetsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun operatorPresetComesFromTheSubscriptionHeader() {
        val profile = Profile(UUID.randomUUID(), "p", Profile.Type.Url, "", true, 0, 0, 0, 0, 0, 0, true, false, null, null)
        // Nothing has been stored for this profile yet, so there is no operator preset.
        assertNull(BypassPresets.operatorRecommended(profile))

        ServiceStore(app).setSubscriptionBypassPresetFor(profile.uuid, "RU")
        // The stored "RU" resolves to the preset with id "ru", so the lookup does not depend on
        // case.
        assertEquals("ru", BypassPresets.operatorRecommended(profile)?.id)

        ServiceStore(app).setSubscriptionBypassPresetFor(profile.uuid, "unknown")
        // An id that matches no preset replaces the stored one and gives null rather than the
        // previous match.
        assertNull(BypassPresets.operatorRecommended(profile))
    }

    @Test
    fun bestInstalledIsThePresetWithMostInstalledApps() {
        // With none of the presets' packages installed, there is no best preset.
        assertNull(BypassPresets.bestInstalled(app.packageManager, app))

        listOf("com.tencent.mm", "ru.sberbankmobile", "ru.rostel").forEach { name ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })
        }
        val (preset, installed) = BypassPresets.bestInstalled(app.packageManager, app)!!
        assertEquals("ru", preset.id)
        // ru wins with two installed packages; com.tencent.mm is not in its list.
        assertEquals(listOf("ru.sberbankmobile", "ru.rostel"), installed)
    }
}
