/*
 * ConfigScriptFailure through its serializer: an empty message is left out and reads back as "".
 */
package com.github.kr328.clash.service.model

import com.github.kr328.clash.core.model.ConfigScriptError
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class ConfigScriptFailureTest {
    @Test
    fun emptyMessageIsLeftOutAndReadsBackEmpty() {
        val text = Json.encodeToString(ConfigScriptFailure.serializer(), ConfigScriptFailure(ConfigScriptError.Runtime))
        assertEquals("{\"error\":\"Runtime\"}", text)
        assertEquals(ConfigScriptFailure(ConfigScriptError.Runtime, ""), Json.decodeFromString(ConfigScriptFailure.serializer(), text))
    }
}
