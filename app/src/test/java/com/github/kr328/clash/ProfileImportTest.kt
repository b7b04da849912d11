/*
 * Importing profiles from the home import sheet, as a user does it: a subscription URL from the
 * clipboard (named by the title the subscription sends), a YAML file picked in the document
 * picker, and a picture of a QR code holding the URL; the properties screen, which refuses a URL
 * profile without a URL and commits a valid edit; and the new-profile screen's URL and QR ways.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.design.PropertiesDesign
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.importedDir
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.nemu.clashfest.clash.alpha.R
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Each test drives real activities under Robolectric and checks results through the inherited
 * profiles { } block and await helper. The server, url and earlier are instance fields, and JUnit
 * 4 builds a fresh instance for each test, so every test gets its own subscription server.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileImportTest : ServedProfileTest() {
    /**
     * A minimal config: one socks5 proxy, one select group over it and a MATCH rule to that group.
     * The file test compares the stored config.yaml with exactly this text.
     */
    private val yaml = "proxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\n" +
        "proxy-groups:\n  - {name: G, type: select, proxies: [a]}\nrules:\n  - MATCH,G\n"

    /** A subscription on 127.0.0.1 that sends a title and its usage with the YAML. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Port 0 lets the OS choose a free port. /sub answers every request with the YAML and the
        // two headers, and the clipboard and typed-URL tests rely on this to get the name "Home
        // Sub".
        createContext("/sub") { ex ->
            val body = yaml.toByteArray()
            // The tests expect the import to take this header's value as the profile name.
            ex.responseHeaders.add("profile-title", "Home Sub")
            ex.responseHeaders.add("subscription-userinfo", "upload=1; download=2; total=100")
            // The content length is the exact byte count, so the whole body is written before use
            // closes the stream and ends the exchange.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        // The server starts inside the initializer, so it is already listening when url is built
        // and before any @Before method runs.
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/sub"

    @Before
    fun noteEarlierProfiles() {
        // The earlier property below is initialised at construction, before this runs, so this
        // assignment is kept. awaitActive then ignores any active profile whose UUID was already
        // stored.
        earlier = profiles { queryAll() }.map { it.uuid }.toSet()
    }

    /** The profiles earlier tests in this process left behind. */
    private var earlier = emptySet<java.util.UUID>()

    @After
    fun stopServer() {
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0)
    }

    /** Opens the import sheet of a started main screen and taps its row [option]. */
    private fun tapImportOption(option: Int): MainActivity {
        // setup() takes the activity through create, start and resume, which the design!! on the
        // next line relies on.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.profileActions.showHomeImportSheet(activity.design!!)
        // The most recent dialog is taken to be the sheet just shown, and the row is clicked by
        // its view ID.
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
        return activity
    }

    /** Answers the picker the activity started with the document [data]. */
    private fun pick(activity: MainActivity, data: Uri) {
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Each read of nextStartedActivityForResult consumes that intent, so the first one seen is
        // kept in started for the checks below.
        await("picker started") { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }
        assertEquals(Intent.ACTION_GET_CONTENT, started!!.intent.action)
        // Replies with RESULT_OK and the URI as data, the shape a content picker returns.
        shadowOf(activity).receiveResult(started!!.intent, Activity.RESULT_OK, Intent().setData(data))
    }

    /** Waits for the active profile and returns it. */
    private fun awaitActive(): Profile {
        var active: Profile? = null
        await("imported profile active") {
            // queryActive may give null, and a profile from an earlier test is filtered out; both
            // keep the wait going.
            profiles { queryActive() }?.takeIf { it.uuid !in earlier }?.also { active = it } != null
        }
        return active!!
    }

    @Test
    fun clipboardUrlIsImportedUnderTheSubscriptionTitle() {
        // The URL is placed on the clipboard before the option is tapped.
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("u", url))
        tapImportOption(R.id.opt_clipboard)
        val active = awaitActive()
        assertEquals(url, active.source)
        assertTrue(active.imported)
        // The rename is awaited instead of asserted at once, because the name may change after the
        // profile is already active.
        await("renamed") { profiles { queryByUUID(active.uuid) }?.name == "Home Sub" }
    }

    @Test
    fun typedUrlIsImportedUnderTheTitleFilledIntoTheNameDialog() {
        tapImportOption(R.id.opt_url)
        val urlDialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The URL field is found by walking the dialog's view tree rather than by ID.
        findEditText(urlDialog.window!!.decorView)!!.setText(url)
        urlDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the positive button, so the name dialog
        // exists before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val nameDialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = findEditText(nameDialog.window!!.decorView)!!
        // The wait ends only when the field reads exactly "Home Sub", the title the server sends.
        await("title filled in") { name.text.toString() == "Home Sub" }
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val active = awaitActive()
        assertEquals("Home Sub", active.name)
        assertEquals(url, active.source)
    }

    /**
     * Depth-first search: returns the view itself if it is an EditText, otherwise the first
     * EditText among its children in order. A leaf that is not an EditText gives null.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun pickedYamlFileIsImported() {
        val picked = File(app.cacheDir, "home.yaml").apply { writeText(yaml) }
        pick(tapImportOption(R.id.opt_file), Uri.fromFile(picked))
        val active = awaitActive()
        assertEquals(Profile.Type.File, active.type)
        // The imported copy is expected at importedDir/<uuid>/config.yaml, identical to the picked
        // text.
        assertEquals(yaml, File(app.importedDir, "${active.uuid}/config.yaml").readText())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun qrPictureHoldingTheUrlImportsIt() {
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        // Each set cell becomes opaque black, 0xFF000000. Each clear cell becomes -1, which as an
        // ARGB int is 0xFFFFFFFF, opaque white.
        for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (matrix.get(x, y)) 0xFF000000.toInt() else -1)
        val picture = File(app.cacheDir, "qr.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        pick(tapImportOption(R.id.opt_qr), Uri.fromFile(picture))
        assertEquals(url, awaitActive().source)
    }

    @Test
    fun propertiesRefuseAnEmptyUrlAndCommitAValidEdit() {
        // Only create is called here, with no commit, so the screen opens on an uncommitted Url
        // profile.
        val uuid = profiles { create(Profile.Type.Url, "Draft", url) }
        val intent = Intent(app, PropertiesActivity::class.java).apply { setUUID(uuid) }
        val activity = Robolectric.buildActivity(PropertiesActivity::class.java, intent).setup().get()
        var design: PropertiesDesign? = null
        // The design may not exist right after setup(), so it is awaited and captured.
        await("properties shown") { (activity.design as? PropertiesDesign)?.also { design = it } != null }
        val binding = design!!.binding
        assertEquals(url, binding.editUrl.text.toString())

        // A whitespace-only URL must set an error on layoutUrl, keep the screen open and leave the
        // stored source unchanged.
        binding.editUrl.setText("  ")
        design!!.requests.trySend(PropertiesDesign.Request.Commit)
        await("url error") { binding.layoutUrl.error != null }
        assertFalse(activity.isFinishing)
        assertEquals(url, profiles { queryByUUID(uuid) }!!.source)

        // The key error is checked without waiting, so it appears as the text changes. Clearing
        // the field removes that error before the valid commit.
        binding.editAgeSecretKey.setText("not-a-key")
        assertNotNull(binding.layoutAgeSecretKey.error)
        binding.editAgeSecretKey.setText("")
        binding.editUrl.setText(url)
        binding.editName.setText("Renamed")
        binding.editInterval.setText("30")
        design!!.requests.trySend(PropertiesDesign.Request.Commit)
        await("committed") { activity.isFinishing }
        val saved = profiles { queryByUUID(uuid) }
        assertNotNull(saved)
        assertEquals("Renamed", saved!!.name)
        // The typed 30 is stored as milliseconds: 30 × 60 000 = 1 800 000.
        assertEquals(30 * 60_000L, saved.interval)
        assertTrue(saved.imported)
    }

    @Test
    fun newProfileScreenOpensTheEditorOfAnEmptyUrlProfileAndOfAScannedLink() {
        val activity = Robolectric.buildActivity(NewProfileActivity::class.java).setup().get()
        var list: RecyclerView? = null
        // The tap at index 1 relies on exactly four provider rows in this order.
        await("providers shown") { activity.findViewById<RecyclerView>(R.id.new_profile_providers)?.also { list = it }?.childCount == 4 }
        list!!.getChildAt(1).performClick()
        val emptyUuid = awaitStarted(activity, PropertiesActivity::class.java).uuid!!
        val empty = profiles { queryByUUID(emptyUuid) }!!
        assertEquals(Profile.Type.Url to "", empty.type to empty.source)

        val scanner = Robolectric.buildActivity(NewProfileActivity::class.java).setup().get()
        val job = CoroutineScope(Dispatchers.Main).async { scanner.importScannedProfile("clash://install-config?url=" + Uri.encode(url)) }
        await("scanned") { job.isCompleted }
        val scanned = awaitStarted(scanner, PropertiesActivity::class.java).uuid!!
        assertEquals(url, profiles { queryByUUID(scanned) }!!.source)
    }

    @Test
    fun importSheetOpensTheNewProfileScreen() {
        awaitStarted(tapImportOption(R.id.opt_new_profile), NewProfileActivity::class.java)
    }

    /** Waits until [activity] starts an activity of class [cls] and returns its intent. */
    private fun awaitStarted(activity: Activity, cls: Class<*>): Intent {
        var opened: Intent? = null
        await("${cls.simpleName} opened") {
            // Each read consumes one started intent, and intents of other classes are dropped
            // while waiting.
            opened = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == cls.name }
            opened != null
        }
        return opened!!
    }
}
