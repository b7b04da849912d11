/*
 * The settings hub: a tap on the meta features card opens that screen; the language screen applies
 * the language the user checks as the app's locale.
 */
package com.github.kr328.clash

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.card.MaterialCardView
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun settle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun cards(view: View): List<MaterialCardView> = when (view) {
        is MaterialCardView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun metaFeaturesCardOpensItsScreen() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Cards in order: app, companion, geo, network, meta features, DNS hosts, tunnels, override.
        cards(activity.design!!.root)[4].performClick()
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(
            MetaFeatureSettingsActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className,
        )
    }

    @Test
    fun checkedLanguageBecomesTheAppLocale() {
        val activity = Robolectric.buildActivity(LanguageSettingsActivity::class.java).setup().get()
        activity.findViewById<RadioButton>(R.id.language_ru).performClick()
        settle { !AppCompatDelegate.getApplicationLocales().isEmpty }
        assertEquals("ru", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }
}
