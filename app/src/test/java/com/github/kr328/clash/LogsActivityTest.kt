/*
 * The logs screen lists the saved log files and deletes them all on request.
 */
package com.github.kr328.clash

import android.os.Looper
import com.github.kr328.clash.design.LogsDesign
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogsActivityTest {
    /**
     * Each round drains the main looper, checks done, and otherwise sleeps 20 ms. After 2000
     * rounds, roughly 40 s, it returns without failing, so the assertEquals that follows each call
     * reports the timeout.
     */
    private fun settle(done: () -> Boolean) {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun listsSavedLogsAndDeletesThem() {
        val app = RuntimeEnvironment.getApplication()
        // Both files exist before the activity is built, so the only change the list can show is
        // the count reaching two.
        val dir = File(app.cacheDir, "logs").apply { mkdirs() }
        File(dir, "a.log").writeText("a")
        File(dir, "b.log").writeText("b")

        val activity = Robolectric.buildActivity(LogsActivity::class.java).setup().get()
        val list = { activity.design!!.binding.recyclerList }
        settle { list().adapter?.itemCount == 2 }
        assertEquals(2, list().adapter!!.itemCount)

        // The request goes straight to the design, as a tap on its delete-all control would send
        // it.
        activity.design!!.clicked(LogsDesign.Request.DeleteAll)
        settle { list().adapter!!.itemCount == 0 }
        assertEquals(0, list().adapter!!.itemCount)
        // Deleting all removes the logs directory itself, not just the two files inside it.
        assertFalse(dir.exists())
    }
}
