package com.github.kr328.clash.design.adapter

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.recyclerview.widget.RecyclerView

import com.nemu.clashfest.clash.alpha.R

import kotlin.math.abs

/**
 * Sticky group-header overlay: while scrolling node rows, the header of the expanded group
 * above the first visible row stays pinned at the top of the recycler.
 */
private class StickyGroupHeaderDecoration(
    private val outer: ProxyPickerSheet,
    private val adapter: ProxyPickerSheet.ProxyNodeAdapter,
) : RecyclerView.ItemDecoration(), RecyclerView.OnItemTouchListener {

    /**
     * Reused across frames; inflated once on the first draw that needs a pinned header.
     */
    private var headerView: View? = null
    private var pinnedBottom = 0
    private var pinned: PickerItem.Header? = null
    private var downX = 0f
    private var downY = 0f
    private var downOnPinned = false

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView) {
        // Cleared first so a frame that returns early leaves no stale hit area for touch handling.
        pinned = null
        val first = parent.getChildAt(0) ?: return
        val firstPos = parent.getChildAdapterPosition(first)
        if (firstPos == RecyclerView.NO_POSITION) return

        val items = adapter.currentList
        var header: PickerItem.Header? = null
        // Walks back from the first visible row to find the header of the group it belongs to.
        for (i in firstPos downTo 0) {
            val item = items.getOrNull(i)
            if (item is PickerItem.Header) { header = item; break }
        }
        header ?: return
        if (!header.expanded) return  // only pin an expanded group

        // If this header is already at the top, the natural row suffices.
        val firstItem = items[firstPos]
        // A header row already fully on screen at the top needs no overlay; a partly scrolled-off
        // one (negative top) still gets pinned.
        if (firstItem is PickerItem.Header && first.top >= 0) return

        val v = headerView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_proxy_group_header, parent, false).also { headerView = it }
        // Empty callbacks: taps on the overlay are handled by onInterceptTouchEvent, not by the
        // bound view.
        outer.bindPickerGroupHeader(v, header, {}, {})
        // Width excludes horizontal padding so the overlay matches real row width; height is left
        // to the content.
        v.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width - parent.paddingLeft - parent.paddingRight, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)

        // Push it up when the next header reaches it.
        var top = 0
        // Starts at 1 because child 0 is the row the pinned header covers.
        for (i in 1 until parent.childCount) {
            val c = parent.getChildAt(i)
            val p = parent.getChildAdapterPosition(c)
            if (p == RecyclerView.NO_POSITION) continue
            if (items.getOrNull(p) is PickerItem.Header) {
                // Capped at 0 so the overlay only moves up, e.g. next header at top 30 with height
                // 48 gives top -18.
                top = minOf(0, c.top - v.measuredHeight); break
            }
        }

        canvas.save()
        canvas.translate(parent.paddingLeft.toFloat(), top.toFloat())
        v.draw(canvas)
        canvas.restore()
        pinned = header
        // Touch hit area ends here, so a pushed-up header gets a smaller tappable band.
        pinnedBottom = top + v.measuredHeight
    }

    // Tapping the pinned header toggles its group, like a real header row.
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Only a press that starts inside the pinned band can become a toggle tap.
                downX = e.x; downY = e.y; downOnPinned = pinned != null && e.y < pinnedBottom
            }
            MotionEvent.ACTION_UP -> {
                val slop = ViewConfiguration.get(rv.context).scaledTouchSlop
                val tapped = abs(e.x - downX) < slop && abs(e.y - downY) < slop
                val h = pinned
                // Release must also land inside the band and move less than the touch slop in both
                // axes.
                if (downOnPinned && tapped && h != null && e.y < pinnedBottom) {
                    downOnPinned = false
                    adapter.onHeaderToggle(h)
                    // Consuming the UP stops the row underneath from also receiving the click.
                    return true
                }
            }
        }
        return false
    }
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(d: Boolean) {}

}
