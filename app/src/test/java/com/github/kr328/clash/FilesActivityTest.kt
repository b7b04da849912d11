/*
 * The files screen of a profile lists its folder (folders first), opens a sub-folder and returns
 * with back, and opens config.yaml in the configuration screen.
 */
package com.github.kr328.clash

import android.os.Looper
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.service.util.importedDir
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilesActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun await(condition: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun listsOpensFoldersAndOpensTheConfig() {
        val uuid = UUID.randomUUID()
        val dir = app.importedDir.resolve("$uuid").apply { mkdirs() }
        dir.resolve("config.yaml").writeText("proxies: []\n")
        dir.resolve("providers").mkdirs()
        dir.resolve("providers/a.yaml").writeText("a")

        val activity = Robolectric.buildActivity(
            FilesActivity::class.java,
            FilesActivity::class.intent.apply { setUUID(uuid) },
        ).setup().get()
        val adapter = activity.design!!.adapter
        val names = { adapter.files.map { it.name } }
        await { names() == listOf("providers", "config.yaml") }
        assertEquals(listOf("providers", "config.yaml"), names())

        adapter.onClick(adapter.files[0])
        await { names() == listOf("a.yaml") }
        assertEquals(listOf("a.yaml"), names())
        activity.onBackPressedDispatcher.onBackPressed()
        await { names().size == 2 }
        assertEquals(listOf("providers", "config.yaml"), names())

        adapter.onClick(adapter.files[1])
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileConfigActivity::class.java.name, started.component?.className)
        assertEquals(uuid, started.uuid)
    }
}
