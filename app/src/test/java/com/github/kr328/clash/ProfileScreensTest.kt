/*
 * The profile screens: renaming, reordering and deleting from the dashboard show on the
 * Profiles tab and survive a restart of the screen; a row shows its profile's name, and the menu its
 * menu button opens runs each entry (rename, update, share, delete, or the screen of View
 * configuration, Config script, Subscription sources); the configuration view shows the YAML and
 * exports it to a picked document; the config script screen reports a script the engine cannot
 * apply on Test and does not store it on Save.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.ConfigScriptDesign
import com.github.kr328.clash.design.MainDesignSortMenuListener
import com.github.kr328.clash.design.ProfileConfigDesign
import com.github.kr328.clash.design.adapter.ProfileAdapter
import com.github.kr328.clash.design.databinding.AdapterProfileBinding
import com.github.kr328.clash.design.model.ProfileSortMode
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.showYamlPreview
import kotlinx.coroutines.launch
import com.nemu.clashfest.clash.alpha.R
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest : ServedProfileTest() {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Only /sub.yaml is served, with the companion YAML. Its extra group Spare is what the
        // preview test removes.
        createContext("/sub.yaml") { ex ->
            val body = YAML.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
    }

    @Before
    fun startServer() {
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    /** A profile named [name] committed from the YAML [server] serves. */
    private fun importProfile(name: String): Profile = profiles {
        // commit(uuid, null) loads the served config into the profile. The record queried
        // afterwards is the committed one the tests compare against.
        val uuid = create(Profile.Type.Url, name, "http://127.0.0.1:${server.address.port}/sub.yaml")
        commit(uuid, null)
        queryByUUID(uuid)!!
    }

    /** The names of [mine] as the Profiles tab of [activity] lists them. */
    private fun tab(activity: MainActivity, mine: List<Profile>): List<String>? =
        activity.design?.tabProfileAdapter?.profiles?.filter { p -> mine.any { it.uuid == p.uuid } }?.map { it.name }

    /** Starts the main screen and waits until its Profiles tab lists [names] of [mine] in that order. */
    private fun mainShowing(mine: List<Profile>, vararg names: String): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Called again after finish() on a new activity, this shows that the names and order come
        // from storage.
        await("Profiles tab shows ${names.toList()}") { tab(activity, mine) == names.toList() }
        return activity
    }

    /** The row of [profile] on the Profiles tab, once the tab (tapped open) shows it, scrolled to. */
    private fun MainActivity.row(profile: Profile): AdapterProfileBinding {
        val list = design!!.binding.profilesTabList
        // Tapping the nav item shows the Profiles tab before its list is searched.
        design!!.binding.mainNavProfiles.performClick()
        var row: AdapterProfileBinding? = null
        await("row of ${profile.name}") {
            val at = design!!.tabProfileAdapter.profiles.indexOfFirst { it.uuid == profile.uuid }
            // Scrolling to the position makes the RecyclerView bind a holder there. An index of -1
            // skips the scroll and finds no holder.
            if (at >= 0) list.scrollToPosition(at)
            // A holder counts only when its bound profile has the wanted UUID, so a recycled
            // holder still showing another profile is rejected.
            row = (list.findViewHolderForAdapterPosition(at) as? ProfileAdapter.Holder)?.binding?.takeIf { it.mProfile?.uuid == profile.uuid }
            row != null
        }
        return row!!
    }

    /** The list of a popup menu in or under this view. */
    private fun View.menuList(): ListView? = (this as? ListView)?.takeIf { it.count > 0 && it.adapter.getItem(0) is MenuItem }
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).menuList() } }

    /** Taps the menu button of [profile]'s row, then [item] if the menu it opens offers it; says whether it did. */
    private fun MainActivity.pick(profile: Profile, item: Int): Boolean {
        row(profile).menuView.performClick()
        var menu: ListView? = null
        // The popup list lives in its own window, so the root views of all windows are searched.
        await("profile menu") { menu = WindowManagerGlobal.getInstance().windowViews.firstNotNullOfOrNull { it.menuList() }; menu != null }
        // Finds the entry by item ID and returns false without clicking when the menu lacks it.
        // The share test uses this for a locked link.
        val at = (0 until menu!!.count).firstOrNull { (menu!!.adapter.getItem(it) as MenuItem).itemId == item } ?: return false
        // AdapterView.performItemClick returns whether an item click listener handled the click.
        return menu!!.performItemClick(null, at, 0)
    }

    @Test
    fun renameShowsOnTheProfilesTabAndSurvivesARestart() {
        val mine = listOf(importProfile("Sub"))
        val activity = mainShowing(mine, "Sub")

        activity.pick(mine[0], R.id.profile_menu_rename)
        var dialog: AlertDialog? = null
        await("name dialog") { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        val field = dialog!!.findViewById<TextView>(R.id.text_field)!!
        field.text = "  "
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A name of two spaces must leave the dialog open after the positive button.
        assertTrue("a blank name is refused", dialog!!.isShowing)
        field.text = "Work"
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("renamed on the tab") { tab(activity, mine) == listOf("Work") }
        activity.finish()
        mainShowing(mine, "Work")
    }

    @Test
    fun reorderAndDeleteShowOnTheProfilesTabAndSurviveARestart() {
        val mine = listOf(importProfile("A"), importProfile("B"), importProfile("C"))
        val (a, b, c) = mine
        val activity = mainShowing(mine, "A", "B", "C")

        // The full new order is sent through the design's channel, and the stored order is then
        // read back from queryAll.
        activity.design!!.profileReorderRequests.trySend(listOf(c, a, b))
        await("reordered") { profiles { queryAll() }.filter { p -> mine.any { it.uuid == p.uuid } }.map { it.name } == listOf("C", "A", "B") }
        activity.pick(b, R.id.profile_menu_delete)
        await("B deleted on the tab") { tab(activity, mine) == listOf("C", "A") }
        activity.finish()
        mainShowing(mine, "C", "A")
    }

    @Test
    fun sortByNameShowsOnTheProfilesTabAndSurvivesARestart() {
        val mine = listOf(importProfile("Beta"), importProfile("Alpha"))
        val activity = mainShowing(mine, "Beta", "Alpha")
        val design = activity.design!!
        val modes = ProfileSortMode.entries.toTypedArray()
        // The item's ID is the ordinal of the Name mode, and the listener is given all modes so it
        // can map the ID back.
        val byName = PopupMenu(activity, View(activity)).menu.add(0, ProfileSortMode.Name.ordinal, 0, "Name")

        MainDesignSortMenuListener(design, modes).onMenuItemClick(byName)
        // Checked without waiting, so the sort shows on the tab at once.
        assertEquals(listOf("Alpha", "Beta"), tab(activity, mine))
        activity.finish()
        mainShowing(mine, "Alpha", "Beta")
        // Puts the stored sort mode back to Manual so later tests see manual order. This only runs
        // when the assertions above pass.
        design.uiStore.profileSortMode = ProfileSortMode.Manual
    }

    /** Whether a view of [activity]'s window shows a text that starts with [text]. */
    private fun shows(activity: Activity, text: String): Boolean {
        // Depth-first search for a TextView whose text starts with the given text. A prefix is
        // enough for the failure message, whose tail after "failed: " varies.
        fun View.has(): Boolean = (this is TextView && this.text.startsWith(text)) ||
            (this is ViewGroup && (0 until childCount).any { getChildAt(it).has() })
        return activity.window.decorView.has()
    }

    @Test
    fun updateFromTheMenuSaysWhetherItCompletedOrFailed() {
        val profile = importProfile("Sub")
        val activity = mainShowing(listOf(profile), "Sub")

        activity.pick(profile, R.id.profile_menu_update)
        await("completed toast") { shows(activity, "Profile Sub updated") }
        // With the server stopped, the next update cannot fetch the subscription.
        server.stop(0)
        activity.pick(profile, R.id.profile_menu_update)
        await("failed toast") { shows(activity, "Updating profile Sub failed: ") }
    }

    @Test
    fun shareOffersTheSubscriptionLinkUnlessTheOperatorLockedIt() {
        val profile = importProfile("Sub")
        val activity = mainShowing(listOf(profile), "Sub")

        activity.pick(profile, R.id.profile_menu_share)
        // Started intents are read until the chooser appears. The text it shares is EXTRA_TEXT of
        // the wrapped intent, expected to be the profile's source URL.
        val chooser = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        assertEquals(profile.source, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // The lock is set through ServiceStore directly. After that the share entry must be
        // missing and no chooser may start; none reads all remaining intents.
        ServiceStore(app).setSubscriptionShareLinksLockedFor(profile.uuid, true)
        assertFalse("a locked link is not offered", activity.pick(profile, R.id.profile_menu_share))
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.action == Intent.ACTION_CHOOSER })
    }

    @Test
    fun aRowShowsItsNameAndItsMenuOpensTheProfileScreens() {
        val profile = importProfile("Sub")
        val activity = mainShowing(listOf(profile), "Sub")
        assertEquals("Sub", activity.row(profile).profileTitle.text.toString())

        // Each menu entry is paired with the screen class it should start, and each started intent
        // must carry the profile's UUID.
        for ((item, screen) in listOf(
            R.id.profile_menu_view_config to ProfileConfigActivity::class.java,
            R.id.profile_menu_config_script to ConfigScriptActivity::class.java,
            R.id.profile_menu_subscription_sources to ProxyProvidersEditorActivity::class.java,
        )) {
            assertTrue(activity.pick(profile, item))
            val opened = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == screen.name }
            assertEquals(profile.uuid, opened.uuid)
        }
    }

    @Test
    fun configViewShowsTheYamlAndExportsIt() {
        val profile = importProfile("Sub")
        val activity = Robolectric.buildActivity(
            ProfileConfigActivity::class.java,
            Intent(app, ProfileConfigActivity::class.java).apply { setUUID(profile.uuid) },
        ).setup().get()
        // The rule line appearing in the text shows that the YAML has loaded.
        await("config shown") { activity.findViewById<TextView>(R.id.config_text)?.text?.contains("MATCH,G") == true }

        val target = Uri.parse("content://test.documents/sub.yaml")
        val written = ByteArrayOutputStream()
        // An in-memory stream is registered for the target URI, so anything written there through
        // the content resolver lands in written.
        shadowOf(app.contentResolver).registerOutputStream(target, written)
        (activity.design as ProfileConfigDesign).requests.trySend(ProfileConfigDesign.Request.Export)
        var picker: Intent? = null
        await("document picker") { picker = shadowOf(activity).nextStartedActivityForResult?.intent; picker != null }
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker!!.action)
        // The suggested file name is the profile name plus ".yaml".
        assertEquals("Sub.yaml", picker!!.getStringExtra(Intent.EXTRA_TITLE))
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(target))
        await("exported") { written.toString(Charsets.UTF_8.name()).contains("MATCH,G") }
    }

    @Test
    fun aYamlPreviewIsWrittenOnlyWhenApplied() {
        val profile = importProfile("Sub")
        val activity = Robolectric.buildActivity(
            ProfileConfigActivity::class.java,
            Intent(app, ProfileConfigActivity::class.java).apply { setUUID(profile.uuid) },
        ).setup().get()
        // The assertion after the dialog shows that the preview alone leaves the stored YAML
        // unchanged, still containing Spare.
        val preview = profiles { previewRemoveProxyGroup(profile.uuid, "Spare") }
        var applied = false
        // The callback only sets a flag, so the test can see when the dialog's positive button has
        // applied the change.
        activity.launch { activity.showYamlPreview(preview) { applied = true } }
        var dialog: AlertDialog? = null
        await("preview dialog") { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        assertTrue(profiles { readConfigYaml(profile.uuid) }!!.contains("Spare"))

        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("applied") { applied }
        assertFalse(profiles { readConfigYaml(profile.uuid) }!!.contains("Spare"))
    }

    @Test
    fun aScriptTheEngineCannotApplyIsReportedByTestAndNotSavedBySave() {
        val profile = importProfile("Sub")
        val activity = Robolectric.buildActivity(
            ConfigScriptActivity::class.java,
            Intent(app, ConfigScriptActivity::class.java).apply { setUUID(profile.uuid) },
        ).setup().get()
        await("screen titled") { activity.findViewById<TextView>(R.id.screen_title)?.text == "Sub" }
        val design = activity.design as ConfigScriptDesign
        val status = design.binding.statusText

        design.binding.insertTemplateButton.performClick()
        await("template inserted") { design.binding.scriptText.text.toString() == ConfigScriptDesign.TEMPLATE }
        design.binding.testButton.performClick()
        await("Test reports the failure") { status.isShown && status.text.contains("native engine") }
        // The status is cleared so the Save check sees a new message, not the one left by Test.
        status.text = ""
        design.binding.saveButton.performClick()
        await("Save reports the failure") { status.text.contains("native engine") }
        // An empty source in the script state means Save stored nothing.
        assertEquals("", profiles { stateFor(profile.uuid) }.source)
    }

    private companion object {
        /**
         * The same shape as the import test's YAML plus a second group, Spare.
         */
        const val YAML = "proxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\n" +
            "proxy-groups:\n  - {name: G, type: select, proxies: [a]}\n  - {name: Spare, type: select, proxies: [a]}\n" +
            "rules:\n  - MATCH,G\n"
    }
}
