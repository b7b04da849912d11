/*
 * Checks the paired-agent store: put keys entries by device id, so a repeated id replaces its
 * entry and moves it last; a second store on the same application reads the same list; an unknown
 * id gets null; and a stored value that is not JSON loads as empty.
 */
package com.github.kr328.clash.companion.controller

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ControllerStoreTest {
    private fun agent(id: String, name: String) =
        ControllerStore.PairedAgent(id, name, "app", "fp", "token", "127.0.0.1", 9443)

    @Test
    fun putReplacesSameDeviceAndMovesItLast() {
        val store = ControllerStore(RuntimeEnvironment.getApplication())
        store.put(agent("a", "first"))
        store.put(agent("b", "second"))
        store.put(agent("a", "renamed"))

        assertEquals(listOf("b" to "second", "a" to "renamed"), store.load().map { it.deviceId to it.name })
        assertEquals("renamed", ControllerStore(RuntimeEnvironment.getApplication()).get("a")?.name)
        assertNull(store.get("missing"))
    }

    @Test
    fun unreadableStoredListReadsAsEmpty() {
        val store = ControllerStore(RuntimeEnvironment.getApplication())
        // commit() writes synchronously, so load sees the value at once.
        store.prefs.edit().putString("paired_agents", "not json").commit()
        assertEquals(emptyList<ControllerStore.PairedAgent>(), store.load())
    }
}
