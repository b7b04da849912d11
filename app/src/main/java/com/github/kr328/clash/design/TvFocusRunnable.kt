/*
 * Deferred focus action for the main screen. Mode 0 focuses the power card. Any other mode first
 * raises the pager's touch slop once. It then focuses the power card if home content is visible,
 * or the add button otherwise.
 */
package com.github.kr328.clash.design

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.kr328.clash.common.log.Log

class TvFocusRunnable(
    private val design: MainDesign,
    private val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> design.binding.mainPowerCard.requestFocus()

            else -> {
                val pager: ViewPager2 = design.binding.mainPager
                // Raise ViewPager2's touch slop once by tripling its inner
                // RecyclerView's mTouchSlop through reflection.
                if (!design.touchSlopTweakApplied) {
                    // On failure a warning is logged and the flag stays false, so a later run
                    // tries again.
                    runCatching {
                        val rv = pager.getChildAt(0) as? RecyclerView
                        if (rv != null) {
                            val field = RecyclerView::class.java.getDeclaredField("mTouchSlop")
                            field.isAccessible = true
                            // A slop of 8 becomes 24, so a drag must travel three times as far
                            // before paging starts. The flag stops repeated runs from compounding
                            // the increase.
                            field.setInt(rv, field.getInt(rv) * 3)
                            design.touchSlopTweakApplied = true
                        }
                    }.onFailure { Log.w("ViewPager2 touch slop tweak skipped: ${it.message}") }
                }
                val b = design.binding
                val firstFocus = if (b.mainHomeActiveContent.isVisible) {
                    b.mainPowerCard
                } else {
                    b.mainEmptyAddButton
                }
                firstFocus.requestFocus()
            }
        }
    }
}
