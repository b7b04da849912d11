/*
 * Resolves a profile's effective desync settings from its overlay and the operator policy for its
 * UUID. operatorFor reads the policy stored through ServiceStore, and effective combines it with
 * the overlay. In the cases checked, effective yields the overlay's settings when the overlay is
 * enabled and no deny is stored, and null otherwise.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.service.model.DesyncProfileSettings
import com.github.kr328.clash.service.store.ServiceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DesyncOverlayTest {
    @Test
    fun operatorDenyFromSubscriptionHeadersDisablesTheOverlay() {
        val context = RuntimeEnvironment.getApplication()
        val uuid = UUID.randomUUID()
        val overlay = DesyncOverlay(true, DesyncProfileSettings(services = listOf("youtube")))

        assertEquals(overlay.settings, effective(overlay, operatorFor(context, uuid)))
        assertNull(effective(overlay.copy(enabled = false), operatorFor(context, uuid)))

        // Storing deny for the UUID makes operatorFor return DESYNC_OPERATOR_DISABLED, which
        // overrides even an enabled overlay.
        ServiceStore(context).setSubscriptionDesyncPolicyFor(uuid, "deny")
        assertEquals(DESYNC_OPERATOR_DISABLED, operatorFor(context, uuid))
        assertNull(effective(overlay, operatorFor(context, uuid)))
    }
}
