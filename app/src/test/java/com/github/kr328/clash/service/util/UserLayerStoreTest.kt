/*
 * Saves a UserLayer with every part set and reads it back through the static loadAt, then saves a
 * layer with every part emptied. The test then checks that the store deletes its file and that
 * load returns a default UserLayer.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.service.model.RuleItem
import com.github.kr328.clash.service.model.RuleState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.nio.file.Files
import java.util.UUID

class UserLayerStoreTest {
    @Test
    fun layerRoundTripsAndEmptyLayerRemovesTheFile() {
        val imported = Files.createTempDirectory("imported").toFile()
        val uuid = UUID.randomUUID()
        val store = UserLayerStore(imported)
        val layer = UserLayer(
            relayGroups = listOf(RelayGroup("Pool", listOf("p1"))),
            proxyChain = mapOf("a" to "b"),
            ruleState = RuleState(rules = listOf(RuleItem(id = "1", type = "MATCH", policy = "DIRECT"))),
            script = UserScript("main = c => c", enabled = false),
        )

        store.save(uuid, layer)
        // loadAt reads from the directory named by the UUID under the imported directory, where
        // save wrote.
        assertEquals(layer, UserLayerStore.loadAt(imported.resolve(uuid.toString())))

        store.save(uuid, store.load(uuid).copy(relayGroups = emptyList(), proxyChain = emptyMap(), ruleState = null, script = null))
        assertFalse(imported.resolve("$uuid/${UserLayerStore.FILE_NAME}").exists())
        assertEquals(UserLayer(), store.load(uuid))
    }
}
