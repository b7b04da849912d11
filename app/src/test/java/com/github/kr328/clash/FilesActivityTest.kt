/*
 * The files screen of a profile lists its folder (folders first), opens a sub-folder and returns
 * with back, and opens config.yaml in the configuration screen; its file menu renames and deletes
 * a file and offers neither for the profile's config.yaml.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.service.util.importedDir
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Each test writes a profile folder under `importedDir` for a fresh uuid, so the tests share no
 * files.
 */
@RunWith(RobolectricTestRunner::class)
class FilesActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Idles the main looper up to 1500 rounds with a 10 ms sleep between. It returns silently on
     * timeout, leaving the assertion after it to fail.
     */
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
        // The folder holds the config and a `providers` sub-folder with one file, so the list has
        // a folder and a file to order.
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
        // The folder comes before config.yaml.
        await { names() == listOf("providers", "config.yaml") }
        assertEquals(listOf("providers", "config.yaml"), names())

        // `files[0]` is the providers folder, so the click opens it, not a file.
        adapter.onClick(adapter.files[0])
        await { names() == listOf("a.yaml") }
        assertEquals(listOf("a.yaml"), names())
        // Back returns to the parent folder instead of finishing the screen.
        activity.onBackPressedDispatcher.onBackPressed()
        // Waits on the size only; the assertion after it checks the order.
        await { names().size == 2 }
        assertEquals(listOf("providers", "config.yaml"), names())

        // `files[1]` is config.yaml, which opens the configuration screen with the same uuid.
        adapter.onClick(adapter.files[1])
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileConfigActivity::class.java.name, started.component?.className)
        assertEquals(uuid, started.uuid)
    }

    @Test
    fun menuRenamesAndDeletesAFileButNotTheConfig() {
        val uuid = UUID.randomUUID()
        val dir = app.importedDir.resolve("$uuid").apply { mkdirs() }
        dir.resolve("config.yaml").writeText("proxies: []\n")
        dir.resolve("a.txt").writeText("a")
        val activity = Robolectric.buildActivity(
            FilesActivity::class.java,
            FilesActivity::class.intent.apply { setUUID(uuid) },
        ).setup().get()
        val adapter = activity.design!!.adapter
        val names = { adapter.files.map { it.name } }
        await { names() == listOf("a.txt", "config.yaml") }
        // Opens a file's menu, idles so the bottom sheet is shown, and returns it. The cast fails
        // if the newest dialog is not that sheet.
        val menu = { name: String ->
            adapter.onMenu(adapter.files.first { it.name == name })
            shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getLatestDialog() as BottomSheetDialog
        }

        val configMenu = menu("config.yaml")
        assertEquals(View.GONE, configMenu.findViewById<View>(R.id.files_menu_rename)!!.visibility)
        assertEquals(View.GONE, configMenu.findViewById<View>(R.id.files_menu_delete)!!.visibility)
        // Dismissing it makes sure the next newest dialog is the one the following menu opens.
        configMenu.dismiss()

        menu("a.txt").findViewById<View>(R.id.files_menu_rename)!!.performClick()
        // The rename click opens a text-input dialog, and the new name is confirmed with its
        // positive button.
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        input.findViewById<EditText>(R.id.text_field)!!.setText("b.txt")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { names() == listOf("b.txt", "config.yaml") }
        // The renamed file keeps its contents.
        assertEquals("a", dir.resolve("b.txt").readText())

        // The delete click removes the file with no further confirmation, as the wait shows.
        menu("b.txt").findViewById<View>(R.id.files_menu_delete)!!.performClick()
        await { names() == listOf("config.yaml") }
        assertFalse(dir.resolve("b.txt").exists())
    }
}
