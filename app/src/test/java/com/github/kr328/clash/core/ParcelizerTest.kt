package com.github.kr328.clash.core

import android.os.Parcel
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.util.Parcelizer.ParcelDecoder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The binder wire format: the service writes models with writeToParcel, the client reads them as
 * IClashManagerProxy does.
 */
@RunWith(RobolectricTestRunner::class)
class ParcelizerTest {
    @Test
    fun overrideAndGroupCrossAParcel() {
        val override = ConfigurationOverride(mixedPort = 7890, mode = TunnelState.Mode.Global, hosts = mapOf("a.test" to "127.0.0.1"))
        override.dns.nameServer = listOf("1.1.1.1", "8.8.8.8")
        val group = ProxyGroup(Proxy.Type.Selector, listOf(Proxy("a", "A", Proxy.Type.Shadowsocks, 12)), "a")

        val parcel = Parcel.obtain()
        override.writeToParcel(parcel, 0)
        group.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)

        assertEquals(override, ConfigurationOverride.serializer().deserialize(ParcelDecoder(parcel, 0)))
        assertEquals(group, ProxyGroup(Proxy.Type.values()[parcel.readInt()], ProxyGroup.SliceProxyList(parcel), parcel.readString()!!))
        parcel.recycle()
    }
}
