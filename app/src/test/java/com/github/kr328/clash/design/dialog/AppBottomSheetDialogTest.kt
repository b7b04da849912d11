/*
 * The app's bottom sheet: it opens expanded, a tap outside it cancels it, and not while it is not
 * cancelable.
 */
package com.github.kr328.clash.design.dialog

import android.app.Activity
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppBottomSheetDialogTest {
    @Test
    fun opensExpandedAndTouchOutsideCancelsOnlyWhileCancelable() {
        // A dialog needs an activity context to be shown; setup() creates, starts and resumes this
        // one.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val context = ContextThemeWrapper(activity, R.style.Theme_ClashFest)
        // Each call shows a fresh sheet with plain text content and returns it once the main
        // looper has run its queued work.
        fun show(cancelable: Boolean) = AppBottomSheetDialog(context, true).apply {
            setContentView(TextView(context).apply { text = "sheet" })
            show()
            // Cancelable is set after show(), so the test covers a change made while the sheet is
            // already on screen.
            setCancelable(cancelable)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val sheet = show(true)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getBehavior().state)
        // touch_outside is the bottom-sheet view that covers the area outside the sheet, so
        // clicking it acts as a tap outside.
        sheet.findViewById<View>(R.id.touch_outside)!!.performClick()
        assertFalse(sheet.isShowing)

        val fixed = show(false)
        fixed.findViewById<View>(R.id.touch_outside)!!.performClick()
        // A sheet that is not cancelable stays showing after the same click.
        assertTrue(fixed.isShowing)
    }
}
