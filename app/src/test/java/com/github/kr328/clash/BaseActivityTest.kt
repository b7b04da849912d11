/*
 * Checks BaseActivity through a minimal subclass whose design is an empty FrameLayout and whose
 * main() records every event. Three behaviours are tested: the design becomes the content view,
 * events arrive in order, and deferred blocks run when the activity finishes. True black with the
 * night qualifier makes the theme's background black. startActivityForResult, called from the
 * activity's coroutine scope, suspends until the shadow delivers a result for the launched intent.
 */
package com.github.kr328.clash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.design.Design
import com.github.kr328.clash.service.util.sendBroadcastSelf
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import androidx.activity.result.contract.ActivityResultContracts
import android.app.Activity
import kotlinx.coroutines.launch
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.resolveThemedColor
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    /**
     * The root is a bare FrameLayout, so the test can check by identity that it is the content
     * view's first child.
     */
    class PlainDesign(context: Context) : Design<Unit>(context) {
        override val root: View = FrameLayout(context)
    }

    class PlainActivity : BaseActivity<PlainDesign>() {
        val seen = mutableListOf<Event>()
        var saved = false

        override fun onCreate(savedInstanceState: Bundle?) {
            // The app theme is set before super.onCreate, so the activity and its design views are
            // created with it.
            setTheme(R.style.Theme_ClashFest)
            super.onCreate(savedInstanceState)
        }

        override suspend fun main() {
            setContentDesign(PlainDesign(this))
            // Registered from main(). The first test expects the block to have run once finish()
            // and a looper idle have happened.
            defer { saved = true }
            // This loop never exits by itself. Each event from the channel is appended, so seen
            // keeps the order of arrival.
            while (true) seen += events.receive()
        }
    }

    @Test
    fun showsDesignHearsSelfBroadcastsAndRunsDeferredOnFinish() {
        val controller = Robolectric.buildActivity(PlainActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(activity.design!!.root, activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0))
        assertTrue(activity.activityStarted)

        // Both broadcasts go only to this app. The expected list is ActivityStart from startup
        // first, then ClashStart and ProfileLoaded in the order they were sent.
        activity.sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STARTED))
        activity.sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_LOADED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(BaseActivity.Event.ActivityStart, BaseActivity.Event.ClashStart, BaseActivity.Event.ProfileLoaded),
            activity.seen,
        )

        activity.finish()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.saved)
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "night")
    fun trueBlackGoesOntoTheActivityThemeAtNight() {
        // Stored before the activity is built. With the night qualifier, the resolved
        // colorBackground is expected to be pure black.
        UiStore(RuntimeEnvironment.getApplication()).trueBlack = true
        val activity = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        assertEquals(android.graphics.Color.BLACK, activity.resolveThemedColor(android.R.attr.colorBackground))
    }

    @Test
    fun startActivityForResultReturnsTheAnswer() {
        val activity = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        var answer: androidx.activity.result.ActivityResult? = null
        // startActivityForResult suspends inside the coroutine. answer stays null until the
        // shadow's receiveResult below is processed by an idle.
        activity.launch {
            answer = activity.startActivityForResult(ActivityResultContracts.StartActivityForResult(), Intent("pick"))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The shadow keeps the launched intent. Answering it with RESULT_OK and extra v=7 must
        // come back as the suspended call's result.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("v", 7))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_OK, answer!!.resultCode)
        assertEquals(7, answer!!.data!!.getIntExtra("v", 0))
    }
}
