package com.github.kr328.clash.design

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.common.log.Log

/**
 * Focus tasks for MainDesignTv.
 *
 * `$id` 0 focuses the power card; any other id applies the pager touch slop
 * tweak once and then focuses the home entry.
 */
internal class MainDesignTvKtExternalSyntheticLambda8(private val designy: MainDesign, private val `$id`: Int) : Runnable {
    override fun run() {
        when (`$id`) {
            0 -> {
                designy.binding.mainPowerCard.requestFocus()
            }
            else -> {
                // Triple the touch slop of ViewPager2's inner RecyclerView via reflection.
                val pagerView = designy.binding.mainPager
                // The flag is set only after a successful write, so a failed attempt is retried on
                // the next run, but a success is never applied twice.
                if (!designy.touchSlopTweakApplied) {
                    runCatching {
                        // If the pager's first child is not a RecyclerView, the tweak is skipped
                        // without setting the flag.
                        val mRV = (pagerView.getChildAt(0) as? RecyclerView)
                            ?: return@runCatching
                        val slopField = RecyclerView::class.java
                            .getDeclaredField("mTouchSlop")
                        slopField.isAccessible = true
                        val current = slopField.getInt(mRV)
                        // For example, a slop of 8 px becomes 24 px, so a small horizontal drift
                        // no longer swipes pages.
                        slopField.setInt(mRV, current * 3)
                        designy.touchSlopTweakApplied = true
                    }.onFailure { Log.w("ViewPager2 touch slop tweak skipped: ${it.message}") }
                }
                // Focus the right button based on which Home subview is shown.
                val target = if (designy.binding.mainHomeActiveContent.visibility == View.VISIBLE) {
                    designy.binding.mainPowerCard
                } else {
                    designy.binding.mainEmptyAddButton
                }
                target.requestFocus()
            }
        }
    }
}
