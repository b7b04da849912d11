/*
 * The rules hub on an imported profile (served on this machine): a rule added in the edit sheet
 * shows in the hub, lands in the profile's YAML and stored rule state after the preview is
 * confirmed, and is there again, in the order dragged, when the hub is opened anew; a rule deleted
 * by swipe comes back with Undo, and a delete applied is kept. The edit sheet refuses an IP-CIDR
 * value that is not a range. The dashboard's Routing entry, a profile's Rules menu item and the
 * routing hub's rules card open the hub on the profile; the rule-set screen hands over to the hub
 * with its rule providers unfolded. With the engine running, updating a rule provider from the hub
 * fetches it again.
 */
package com.github.kr328.clash

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.RuleEditResult
import com.github.kr328.clash.design.RuleEditSheet
import com.github.kr328.clash.design.RulesHubDesign
import com.github.kr328.clash.design.util.RuleTypeCatalog
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.model.Profile
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.nemu.clashfest.clash.alpha.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the rules hub end to end on profiles imported through ServedProfileTest, which supplies the
 * bound service, await, profiles and confirmPreview. Most tests open RulesHubActivity with a
 * profile UUID in its intent and wait for the design's working state to load. They change that
 * state through design requests or direct design calls, then press Apply. Apply shows a YAML
 * preview that must be confirmed before the profile's YAML and rule state are read back through
 * the profile manager. Other tests start from the dashboard, a profile's popup, the routing hub or
 * the rule-set screen and check the intent they start. One test runs ClashService against a local
 * HTTP server to see a provider fetched again.
 */
@RunWith(RobolectricTestRunner::class)
class RulesHubActivityTest : ServedProfileTest() {
    /** An imported profile with two rules of its own. */
    private fun importProfile(): UUID = importProfile(
        "proxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\n" +
            "proxy-groups:\n  - {name: G, type: select, proxies: [a]}\n" +
            "rules:\n  - DOMAIN,x.com,G\n  - MATCH,G\n"
    )

    /**
     * Waits until the working state holds rules. The imported profile carries two rules, so a
     * loaded state is never empty, and an empty list means not yet loaded.
     */
    private fun openHub(uuid: UUID): RulesHubActivity {
        val intent = RulesHubActivity::class.intent.apply { setUUID(uuid) }
        val activity = Robolectric.buildActivity(RulesHubActivity::class.java, intent).setup().get()
        await("rules loaded") { activity.design?.workingState?.rules?.isNotEmpty() == true }
        return activity
    }

    /**
     * Keeps only rules not marked builtin, as "type,value,policy", e.g.
     * "DOMAIN-SUFFIX,example.org,G". The profile's own DOMAIN,x.com,G and MATCH,G never appear in
     * the expected lists, so they are the builtin ones.
     */
    private fun manualLines(design: RulesHubDesign) =
        design.workingState.rules.filter { !it.builtin }.map { "${it.type},${it.value},${it.policy}" }

    /** Presses Apply on [activity] and confirms the YAML preview. */
    private fun applyHub(activity: RulesHubActivity) {
        // The Apply button is looked up on the activity's view tree, and the preview it opens is
        // confirmed by confirmPreview.
        activity.findViewById<android.view.View>(R.id.rules_hub_apply).performClick()
        confirmPreview()
    }

    @Test
    fun addedRuleIsAppliedAfterItsPreviewAndSurvivesARestart() {
        val uuid = importProfile()
        val activity = openHub(uuid)
        val design = activity.design!!

        // trySend does not suspend. The activity answers the request by showing the edit sheet as
        // a BottomSheetDialog, found below as the latest shown dialog.
        design.requests.trySend(RulesHubDesign.Request.AddRule)
        var sheet: BottomSheetDialog? = null
        await("edit sheet") { sheet = ShadowDialog.getLatestDialog() as? BottomSheetDialog; sheet?.isShowing == true }
        sheet!!.findViewById<EditText>(R.id.rule_edit_value)!!.setText("example.org")
        sheet!!.findViewById<AutoCompleteTextView>(R.id.rule_edit_group)!!.setText("G")
        // No type is picked, so the saved "DOMAIN-SUFFIX" is the sheet's initial type.
        sheet!!.findViewById<android.view.View>(R.id.rule_edit_save)!!.performClick()
        assertEquals(listOf("DOMAIN-SUFFIX,example.org,G"), manualLines(design))

        // A second rule goes first; dragging it onto the first puts it back behind.
        design.saveEdit(null, RuleEditResult("DOMAIN", "b.org", "DIRECT", true))
        // Destructures the first two manual ids: first is b.org, just added in front, and second
        // is example.org.
        val (first, second) = design.workingState.rules.filter { !it.builtin }.map { it.id }
        // Moving b.org onto example.org's place gives example.org then b.org, the order the
        // restarted hub shows.
        design.requests.trySend(RulesHubDesign.Request.ReorderManual(first, second))
        applyHub(activity)
        // The YAML changes only after the preview is confirmed. orEmpty covers a read that returns
        // null.
        await("applied") { profiles { readConfigYaml(uuid) }.orEmpty().contains("DOMAIN-SUFFIX,example.org,G") }
        // The stored rule state is read separately from the YAML and must carry the added rule as
        // well.
        assertTrue(profiles { readRuleState(uuid) }!!.contains("example.org"))

        // A new activity instance loads from storage rather than from the previous design, so
        // matching lines prove the edits persisted.
        val restarted = openHub(uuid)
        val again = restarted.design!!
        assertEquals(listOf("DOMAIN-SUFFIX,example.org,G", "DOMAIN,b.org,DIRECT"), manualLines(again))
        val id = again.workingState.rules.first { it.value == "b.org" }.id
        // Removes the rule from the working state at once and shows a snackbar whose action
        // restores it.
        again.swipeDeleteWithUndo(id)
        assertEquals(listOf("DOMAIN-SUFFIX,example.org,G"), manualLines(again))
        var undo: android.view.View? = null
        // The snackbar sits on the window's root view, so its action is looked up there by
        // Material's snackbar_action id.
        await("undo") { undo = again.root.rootView.findViewById(com.google.android.material.R.id.snackbar_action); undo != null }
        undo!!.performClick()
        // Undo puts b.org back in its former place behind example.org.
        assertEquals(listOf("DOMAIN-SUFFIX,example.org,G", "DOMAIN,b.org,DIRECT"), manualLines(again))

        // This time no Undo is pressed, so Apply writes YAML without b.org.
        again.swipeDeleteWithUndo(id)
        applyHub(restarted)
        await("deleted") { !profiles { readConfigYaml(uuid) }.orEmpty().contains("b.org") }
        // A third, fresh hub shows that the applied delete was stored.
        assertEquals(listOf("DOMAIN-SUFFIX,example.org,G"), manualLines(openHub(uuid).design!!))
    }

    @Test
    fun dashboardRoutingOpensTheHubOfTheActiveProfile() {
        val uuid = importProfile()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await("dashboard") { main.design != null }
        // Other activities may be started first. Each nextStartedActivity call consumes one
        // intent, and the await drops any that is not the hub.
        main.design!!.request(MainDesign.Request.OpenRouting)
        var opened: Intent? = null
        await("hub opened") {
            opened = shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == RulesHubActivity::class.java.name }
            opened != null
        }
        // The hub receives the UUID of the profile just imported.
        assertEquals(uuid, opened!!.uuid)

        // A popup menu is inflated only to get a real MenuItem for profile_menu_rules.
        // handlePopupItem is called directly, without showing the popup.
        val menu = PopupMenu(main, View(main)).apply { inflate(R.menu.menu_profile_home) }.menu
        main.profileActions.handlePopupItem(main.design!!, profiles { queryByUUID(uuid)!! }, menu.findItem(R.id.profile_menu_rules))
        // The intent is read without waiting, so handlePopupItem starts the hub before it returns.
        opened = shadowOf(main).nextStartedActivity
        assertEquals(RulesHubActivity::class.java.name, opened!!.component?.className)
        assertEquals(uuid, opened!!.uuid)

        val hub = Robolectric.buildActivity(RoutingHubActivity::class.java).setup().get()
        hub.findViewById<android.view.View>(R.id.card_rules).performClick()
        // Reset so the await below cannot pass on the intent read from the profile menu.
        opened = null
        await("hub opened from the routing hub") {
            opened = shadowOf(hub).nextStartedActivity?.takeIf { it.component?.className == RulesHubActivity::class.java.name }
            opened != null
        }
        assertEquals(RulesHubActivity::class.java.name, opened!!.component?.className)
        assertEquals(uuid, opened!!.uuid)
    }

    @Test
    fun ruleSetScreenHandsOverToTheHub() {
        val uuid = importProfile()
        // No click is made. The rule-set screen starts the hub on its own during setup and then
        // finishes.
        val snippet = Robolectric.buildActivity(RuleSnippetActivity::class.java).setup().get()
        var opened: Intent? = null
        await("hub opened") { opened = shadowOf(snippet).nextStartedActivity; opened != null }
        assertEquals(RulesHubActivity::class.java.name, opened!!.component?.className)
        assertEquals(uuid, opened!!.uuid)
        // The expand_providers extra is what tells the hub to open with its rule providers
        // unfolded.
        assertTrue(opened!!.getBooleanExtra("expand_providers", false))
        assertTrue(snippet.isFinishing)
    }

    @Test
    fun ruleSetUpdateRefetchesTheProvider() {
        // Read on every request to /ads.txt, so reassigning it changes what the next fetch
        // returns.
        var body = "a.example\n"
        // Port 0 lets the system pick a free port, which both URLs read back from the server's
        // address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/ads.txt") { ex ->
                val bytes = body.toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            // sub.yaml points its provider at this same server's bound port. Inside apply, address
            // is the server's own, which is known because create already bound it.
            createContext("/sub.yaml") { ex ->
                val bytes = ("proxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\n" +
                    "rule-providers:\n  ads: {type: http, behavior: domain, format: text, path: ./ads.txt, " +
                    "url: 'http://127.0.0.1:${address.port}/ads.txt'}\nrules:\n  - RULE-SET,ads,REJECT\n  - MATCH,DIRECT\n").toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        try {
            // Creating and committing the URL profile fetches sub.yaml from the server while it is
            // running.
            val uuid = profiles {
                create(Profile.Type.Url, "Sub", "http://127.0.0.1:${server.address.port}/sub.yaml").also { commit(it, null) }
            }
            val engine = Robolectric.buildService(ClashService::class.java, Intent(app, ClashService::class.java)).create().startCommand(0, 1)
            // The hub's update request needs a running engine, so the test waits for the running
            // broadcast first.
            await("running") { Remote.broadcasts.clashRunning }
            val hub = openHub(uuid)
            // single() also checks that the profile yields exactly one provider, "ads".
            val provider = hub.design!!.workingState.providers.single()
            // Changed after the first fetch, so a second line can only come from a new fetch.
            body = "a.example\nb.example\n"

            hub.design!!.requests.trySend(RulesHubDesign.Request.UpdateRuleSet("ads"))
            // providerEntries reads what the engine holds for the provider. It equals both lines
            // only after the refetch.
            await("refetched") { hub.providerEntries(uuid, provider) == listOf("a.example", "b.example") }
            // The engine is stopped, and the test waits for the stop, so later tests do not start
            // with it running.
            engine.destroy()
            await("stopped") { !Remote.broadcasts.clashRunning }
        } finally {
            // In finally so the port is released even when an assertion above throws.
            server.stop(0)
        }
    }

    @Test
    fun sheetRefusesACidrPastThirtyTwoBits() {
        // Built without a UUID, only to host the sheet.
        val activity = Robolectric.buildActivity(RulesHubActivity::class.java).setup().get()
        var saved = false
        // No existing rule, "G" as the only group choice, and a callback that records whether a
        // save happened.
        val sheet = RuleEditSheet(activity, null, listOf("G")) { saved = true }
        // Selects the IP-CIDR type by its index in the catalog's entries.
        sheet.typePicker.setSelection(RuleTypeCatalog.entries.indexOfFirst { it.mihomoType == "IP-CIDR" })
        sheet.groupInput.setText("G")
        sheet.valueInput.setText("10.0.0.0/33")
        // Lets listeners for the type selection and the text run before submit.
        shadowOf(Looper.getMainLooper()).idle()

        // "/33" exceeds the 32 bits of an IPv4 address, so submit returns false, skips the
        // callback and sets an error on the value field.
        assertFalse(sheet.submit())
        assertFalse(saved)
        assertNotNull(sheet.valueLayout.error)

        sheet.valueInput.setText("10.0.0.0/8")
        // "/8" is a valid prefix, so the same sheet now accepts the value.
        assertTrue(sheet.submit())
    }
}
