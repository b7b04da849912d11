/*
 * ChangeBus: a listener that throws is skipped and the others still hear the change.
 */
package com.github.kr328.clash.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChangeBusTest {
    @Test
    fun failingListenerDoesNotStopOthers() {
        // Each delivered change is recorded with its affectsTun flag.
        val heard = mutableListOf<Pair<ChangeBus.Change, Boolean>>()
        val failing = ChangeBus.Listener { _, _ -> throw IllegalStateException("boom") }
        val recording = ChangeBus.Listener { change, affectsTun -> heard += change to affectsTun }
        // The failing listener is added first, so the emit reaches it before the recording one;
        // the recording one only hears the change if the throw is caught.
        ChangeBus.addListener(failing)
        ChangeBus.addListener(recording)
        try {
            ChangeBus.emit(ChangeBus.Change.Mode, affectsTun = true)
        } finally {
            ChangeBus.removeListener(failing)
            ChangeBus.removeListener(recording)
        }
        assertEquals(listOf(ChangeBus.Change.Mode to true), heard)
    }
}
