/*
 * Access control: choosing "allow selected" and two apps is stored on leaving and restarts the
 * running service; the search narrows the list (and what select-all takes); a picked bypass preset
 * excludes its installed apps; export then import through the clipboard gives the same apps back;
 * a clipboard naming no listed app imports nothing and says so.
 */
package com.github.kr328.clash

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.github.kr328.clash.design.AccessControlDesign.Request
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.model.AccessControlMode
import com.github.kr328.clash.service.store.ServiceStore
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccessControlActivityTest {
    /**
     * Robolectric's application, shared by the package-manager shadow, the stores and the shadow
     * that records started and stopped services.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only these two packages request INTERNET; open() also installs "org.example.offline" without
     * it and still expects exactly two rows, so that package must be left off the list.
     */
    private val apps = setOf("org.example.one", "org.example.two")

    /**
     * Polls up to 1000 times: it idles the main looper, checks done, then sleeps 20 ms so work on
     * other threads can post back. On timeout it returns without failing, so callers assert
     * afterwards. settle { true } just idles once.
     */
    private fun settle(done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun open(): AccessControlActivity {
        for (name in apps + "org.example.offline") {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name }
                if (name in apps) requestedPermissions = arrayOf(Manifest.permission.INTERNET)
            })
        }
        // setup() drives create, start and resume, but the list fills in later, so the test waits
        // for the two rows and then asserts, because settle never fails.
        val activity = Robolectric.buildActivity(AccessControlActivity::class.java).setup().get()
        settle { activity.design?.adapter?.itemCount == 2 }
        assertEquals(2, activity.design!!.adapter.itemCount)
        return activity
    }

    /** Taps the list row of each app, as the user does. */
    private fun tapRows(activity: AccessControlActivity) {
        val adapter = activity.design!!.adapter
        for (i in 0 until adapter.itemCount) {
            // Each row gets a fresh holder (parent FrameLayout, view type 0) bound to index i, so
            // its click acts on that row's app. The tests expect every row to end up selected.
            val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
            adapter.onBindViewHolder(holder, i)
            holder.itemView.performClick()
        }
    }

    @Test
    fun allowSelectedIsStoredOnLeavingAndRestartsTheService() {
        val activity = open()
        // The mode is switched before the rows are tapped, and both are expected to be stored when
        // the activity finishes.
        activity.findViewById<android.view.View>(R.id.mode_allow_button).performClick()
        tapRows(activity)
        settle { true }

        // The service runs as a plain proxy, which needs no VPN permission to restart.
        UiStore(app).enableVpn = false
        // With the flag set, finishing is expected to stop ClashService. The test waits for that
        // stop, then clears the flag and waits for a start.
        Remote.broadcasts.clashRunning = true
        activity.finish()
        settle { shadowOf(app).nextStoppedService?.component?.className == ClashService::class.java.name }
        val started = mutableListOf<String>()
        Remote.broadcasts.clashRunning = false
        settle {
            // nextStartedService removes each intent it returns, so generateSequence drains the
            // queue up to the first null on every poll and keeps the class names in started.
            generateSequence { shadowOf(app).nextStartedService }.forEach { started += it.component!!.className }
            ClashService::class.java.name in started
        }

        // A new ServiceStore reads what finishing the activity stored.
        val store = ServiceStore(app)
        assertEquals(apps, store.accessControlPackages)
        assertEquals(AccessControlMode.AcceptSelected, store.accessControlMode)
        // The message lists every started class name, to show on failure.
        assertTrue(started.toString(), ClashService::class.java.name in started)
    }

    @Test
    fun pickedPresetExcludesItsInstalledAppsInDenyMode() {
        ServiceStore(app).bypassPresetSeeded = true
        // This package has no applicationInfo and no INTERNET request, so it is not one of the two
        // rows. Even so, picking the preset is expected to select it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "ru.rostel" })
        val activity = open()
        // The request goes straight into the design's channel, not through a tap; the preset sheet
        // shows up as a BottomSheetDialog.
        activity.design!!.requests.trySend(Request.OpenPresetPicker)
        settle { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val list = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.preset_list)
        list.getChildAt(0).performClick()
        settle { "ru.rostel" in activity.design!!.adapter.selected }
        activity.finish()
        // The stored mode becomes DenySelected, and the stored packages are only the preset's app,
        // not the two listed apps.
        settle { ServiceStore(app).accessControlMode == AccessControlMode.DenySelected }
        assertEquals(setOf("ru.rostel"), ServiceStore(app).accessControlPackages)
    }

    @Test
    fun searchNarrowsTheListAndSelectAllTakesOnlyWhatIsShown() {
        val activity = open()
        // "TWO" in upper case still matches "org.example.two", so matching ignores case. The list
        // is checked with no settle, so it is filtered as the text changes.
        activity.findViewById<android.widget.EditText>(R.id.search_input).setText("TWO")
        val design = activity.design!!
        assertEquals(listOf("org.example.two"), design.adapter.apps.map { it.packageName })
        // SelectAll takes only the one shown row.
        design.requests.trySend(Request.SelectAll)
        settle { design.adapter.selected.isNotEmpty() }
        assertEquals(setOf("org.example.two"), design.adapter.selected)
    }

    @Test
    fun exportThenImportGivesTheSameAppsAndJunkImportsNothing() {
        val activity = open()
        val design = activity.design!!
        tapRows(activity)
        // Export puts the selection on the clipboard, and import reads it back there. SelectNone
        // clears the selection in between.
        design.requests.trySend(Request.SelectExport)
        design.requests.trySend(Request.SelectNone)
        settle { design.adapter.selected.isEmpty() }
        design.requests.trySend(Request.SelectImport)
        settle { design.adapter.selected.size == 2 }
        assertEquals(apps, design.adapter.selected)

        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Two lines that name no listed package: the import finds nothing, keeps both apps
        // selected and shows the import_no_packages toast.
        clipboard.setPrimaryClip(ClipData.newPlainText("packages", "hello\nworld"))
        design.requests.trySend(Request.SelectImport)
        settle { ShadowToast.getLatestToast() != null }
        assertEquals(apps, design.adapter.selected)
        assertEquals(app.getString(R.string.import_no_packages), ShadowToast.getTextOfLatestToast())
    }
}
