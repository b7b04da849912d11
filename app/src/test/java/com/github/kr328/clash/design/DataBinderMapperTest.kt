/*
 * Checks that data binding picks each layout's generated Impl class, whether the layout is
 * inflated through DataBindingUtil or through the binding's own inflate. It also checks that a tap
 * on the DNS hosts card of SettingsDesign puts StartDnsHosts on the design's request channel.
 */
package com.github.kr328.clash.design

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.github.kr328.clash.design.databinding.DesignProfileConfigBinding
import com.github.kr328.clash.design.databinding.DesignProfileConfigBindingImpl
import com.github.kr328.clash.design.databinding.DesignSettingsBinding
import com.github.kr328.clash.design.databinding.DesignSettingsBindingImpl
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataBinderMapperTest {
    /**
     * Layouts are inflated under the app theme rather than the application's default one.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ClashFest)

    @Test
    fun inflatedLayoutsGetTheirBindingsThroughTheMapper() {
        val inflater = LayoutInflater.from(context)

        // Inflated as a plain ViewDataBinding, so only the mapper can have chosen the concrete
        // class checked next.
        val settings = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.design_settings, null, false)
        assertTrue(settings is DesignSettingsBindingImpl)
        // the included header is bound through the mapper as well
        assertNotNull((settings as DesignSettingsBinding).header)

        assertTrue(DesignProfileConfigBinding.inflate(inflater) is DesignProfileConfigBindingImpl)
    }

    @Test
    fun settingsCardSendsItsRequest() {
        val design = SettingsDesign(context)
        DataBindingUtil.getBinding<DesignSettingsBinding>(design.root)!!.apply {
            // Pending bindings run before the click, so anything the layout's binding expressions
            // set up is in place.
            executePendingBindings()
            cardDnsHosts.performClick()
        }
        assertEquals(SettingsDesign.Request.StartDnsHosts, design.requests.tryReceive().getOrNull())
    }
}
