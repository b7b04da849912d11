/*
 * MainBypassPrompt before a start: with no operator preset, the preset with installed apps is
 * offered, and accepting excludes those apps and lets the start go on.
 */
package com.github.kr328.clash

import android.content.ComponentName
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.AccessControlMode
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IRemoteService
import com.github.kr328.clash.service.store.ServiceStore
import java.lang.reflect.Proxy
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainBypassPromptTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun acceptedInstalledPresetIsExcludedAndTheStartGoesOn() {
        // Registering a package of this name with the shadow package manager makes the preset's
        // app count as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "ru.sberbankmobile" })
        // The dynamic proxy answers queryActive with null and throws on any other method, so the
        // prompt fails the test if it asks the profile manager for anything else.
        val manager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IProfileManager::class.java)) { _, method, _ ->
            if (method.name == "queryActive") null else throw UnsupportedOperationException(method.name)
        } as IProfileManager
        // As a Binder it can be handed out through bindService. clash() throws, so any use of the
        // clash manager on this path fails the test.
        val service = object : Binder(), IRemoteService {
            override fun clash(): IClashManager = throw UnsupportedOperationException()
            override fun profile(): IProfileManager = manager
        }
        val component = ComponentName(app, RemoteService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service)
        // The activity is only built, not set up; no lifecycle callbacks run, and the prompt is
        // driven directly.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()

        val allowed = runBlocking {
            // The prompt runs as a coroutine on the activity's own scope, while this thread keeps
            // pumping the looper around it.
            val call = activity.async { activity.bypassPrompt.maybePromptRuBypass() }
            val deadline = System.currentTimeMillis() + 10_000
            // Each round re-delivers the fake service to every pending connection, drains the main
            // looper and taps the positive button of any showing AlertDialog, which accepts the
            // offer. The loop ends once the call completes or 10 s pass.
            while (!call.isCompleted && System.currentTimeMillis() < deadline) {
                shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, service) }
                shadowOf(Looper.getMainLooper()).idle()
                (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
                    ?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
                Thread.sleep(10)
            }
            call.await()
        }

        // A fresh ServiceStore reads what was persisted. The package set must hold exactly the
        // installed app, and the mode must be DenySelected, which excludes those apps.
        val store = ServiceStore(app)
        // A true result is what lets the caller go on with the start.
        assertTrue(allowed)
        assertEquals(setOf("ru.sberbankmobile"), store.accessControlPackages)
        assertEquals(AccessControlMode.DenySelected, store.accessControlMode)
    }
}
