/*
 * The operator panel's link rail: each brand link becomes a button whose tap hands the link's
 * address to the design's brand link handler (BrandUrlClickListener).
 */
package com.github.kr328.clash.design

import android.app.Activity
import android.view.ContextThemeWrapper
import android.widget.LinearLayout
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OperatorLinkTest {
    @Test
    fun linkButtonOpensItsUrlThroughTheDesign() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val design = MainDesign(ContextThemeWrapper(activity, R.style.Theme_ClashFest))
        val opened = mutableListOf<String>()
        design.onOpenBrandUrl = { opened += it }
        val rail = LinearLayout(design.context)
        design.addOperatorGroup(rail, R.string.about_brand_website, listOf(OperatorLink(R.string.about_brand_website, R.drawable.ic_baseline_language, "https://op.example/")))

        rail.getChildAt(1).performClick()
        assertEquals(listOf("https://op.example/"), opened)
    }
}
