/*
 * The dashboard's profile list actions: a tap activates an imported profile, while one that is
 * not saved yet is not activated and its editor opens instead; "Duplicate" in a profile's menu
 * opens the properties of a copy, never of the original.
 */
package com.github.kr328.clash

import android.content.Intent
import android.view.View
import android.widget.PopupMenu
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardProfileListTest : ServedProfileTest() {
    /** A profile committed from a YAML served on 127.0.0.1 (imported, not active). */
    private fun importProfile(): Profile {
        val uuid = importProfile(
            "proxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\n" +
                "proxy-groups:\n  - {name: G, type: select, proxies: [a]}\nrules:\n  - MATCH,G\n"
        )
        return profiles { queryByUUID(uuid)!! }
    }

    /** Waits until [activity] starts an activity of class [cls] and returns its intent. */
    private fun awaitStarted(activity: MainActivity, cls: Class<*>): Intent {
        var opened: Intent? = null
        await("${cls.simpleName} opened") {
            opened = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == cls.name }
            opened != null
        }
        return opened!!
    }

    @Test
    fun tapActivatesAnImportedProfileAndOpensTheEditorOfAnUnsavedOne() {
        // The first profile imported becomes the active one; the second is the one tapped.
        val first = importProfile()
        val imported = importProfile()
        val unsaved = profiles { queryByUUID(create(Profile.Type.Url, "Draft", "http://127.0.0.1:1/x"))!! }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val design = activity.design!!

        design.profileActivateRequests.trySend(unsaved)
        assertEquals(unsaved.uuid, awaitStarted(activity, PropertiesActivity::class.java).uuid)
        assertEquals(first.uuid, profiles { queryActive() }?.uuid)

        design.profileActivateRequests.trySend(imported)
        await("imported active") { profiles { queryActive() }?.uuid == imported.uuid }
    }

    @Test
    fun duplicateOpensThePropertiesOfACopy() {
        val profile = importProfile()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = PopupMenu(activity, View(activity)).apply { inflate(R.menu.menu_profile_home) }.menu

        activity.profileActions.handlePopupItem(activity.design!!, profile, menu.findItem(R.id.profile_menu_duplicate))
        val opened = awaitStarted(activity, PropertiesActivity::class.java).uuid!!
        assertNotEquals(profile.uuid, opened)
        assertEquals(profile.source, profiles { queryByUUID(opened) }?.source)
    }
}
