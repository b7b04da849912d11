/*
 * Draws a rounded focus ring over whichever view holds focus inside root, using a drawable added
 * to root's overlay. Global focus changes call retarget. It measures the target into to, relative
 * to root, and computes corner radii. It then either snaps shown to that geometry or starts the
 * animator, which interpolates from the previous shown state. A pre-draw listener re-measures the
 * target each frame, so the ring follows moves and resizes and hides when the target detaches,
 * hides or stops qualifying. Window-focus and layout listeners restore focusability of lists in
 * emptiedLists and post a focus request when nothing is focused outside touch mode.
 */
package com.github.kr328.clash.design.util

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.HorizontalScrollView
import android.widget.ScrollView

import androidx.core.graphics.ColorUtils
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.color.MaterialColors
import com.google.android.material.shape.Shapeable
import com.nemu.clashfest.clash.alpha.R

import java.util.WeakHashMap

import kotlin.math.max
import kotlin.math.min

/**
 * Takes over root's overlay and tree observer in the constructor; retarget and emptiedLists are
 * the only members reachable from outside the class.
 */
internal class FocusHalo(private val root: View) {
    private val density = root.resources.displayMetrics.density

    /**
     * Ring thickness and the space between the target's edge and the ring, both in pixels; at
     * density 2.0 they are 6px and 4px.
     */
    private val stroke = 3f * density
    private val gap = 2f * density

    /**
     * Corner radius used when the target offers no borderless-icon, shape or outline hint.
     */
    private val fallbackRadius = 14f * density

    private val drawable = HaloDrawable()
    /**
     * Each tick moves shown part of the way from from to to. Example: at t=0.5 with from.left=0
     * and to.left=100, shown.left is 50.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 160L
        interpolator = DecelerateInterpolator(1.6f)
        // Interpolates the halo bounds and corner radii from the old target to the new one
        addUpdateListener { animation ->
            val t = animation.animatedFraction
            val r = shown
            val a = from
            val b = to
            r.set(
                a.left     + (b.left - a.left) * t,
                a.top      + (b.top - a.top) * t,
                a.right    + (b.right - a.right) * t,
                a.bottom   + (b.bottom - a.bottom) * t,
            )
            // Eight entries hold an x and y radius per corner, in the order Path.addRoundRect
            // expects.
            for (i in 0 until 8) shownRadii[i] = fromRadii[i] + (toRadii[i] - fromRadii[i]) * t
            drawable.invalidateSelf()
        }
    }

    /**
     * View currently wearing the halo; draw also reads its theme for the ring color.
     */
    private var target: View? = null

    /**
     * False while the window lacks focus, so draw paints nothing.
     */
    private var windowFocused = true

    /**
     * Geometry actually drawn, in root coordinates, already expanded by gap (or shrunk for
     * inside-tagged views).
     */
    private val shown = RectF()
    private var shownRadii = FloatArray(8)

    /**
     * Snapshot of shown taken when an animation starts.
     */
    private val from = RectF()
    private var fromRadii = FloatArray(8)

    /**
     * Latest measured destination; the animator heads toward whatever it holds on each tick.
     */
    private val to = RectF()
    private var toRadii = FloatArray(8)

    /**
     * Hides the ring without forgetting target.
     */
    private var visible = false

    /**
     * Weak keys let discarded lists be collected; the values are never read.
     */
    internal val emptiedLists = WeakHashMap<RecyclerView, Any?>()

    /**
     * Reused by the pre-draw listener so measuring each frame allocates nothing.
     */
    private val scratch = RectF()
    private val location = IntArray(2)
    private val rootLocation = IntArray(2)
    private val insideMargin = gap

    /**
     * Ensures at most one focus request is queued at a time.
     */
    private var focusPosted = false

    /**
     * Target-local rect of the part the ring should hug.
     */
    private val body = Rect()

    init {
        root.overlay.add(drawable)
        // Overlay drawables are not laid out with the view, so bounds are reset to root's size on
        // every layout.
        root.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            drawable.setBounds(0, 0, root.width, root.height)
        }
        drawable.setBounds(0, 0, root.width, root.height)
        root.viewTreeObserver.apply {
            addOnGlobalFocusChangeListener { _, newFocus -> retarget(newFocus) }
            // Keeps the halo glued to the target while it moves or changes size
            addOnPreDrawListener {
                val t = target
                if (t != null) {
                    if (t.isAttachedToWindow && t.isShown && wantsHalo(t)) {
                        // Updates only when the bounds changed or the ring was hidden; RectF
                        // equality compares all four edges.
                        if (measure(t, scratch) && (scratch != to || !visible)) {
                            to.set(scratch)
                            toRadii = radiiOf(t, scratch)
                            // While an animation runs, the new to is picked up on its next tick
                            // instead of snapping.
                            if (!animator.isRunning) {
                                shown.set(scratch)
                                shownRadii = toRadii.copyOf()
                                visible = true
                                drawable.invalidateSelf()
                            }
                        }
                    } else if (visible) {
                        visible = false
                        drawable.invalidateSelf()
                    }
                }
                // Returning true lets the frame draw.
                true
            }
            addOnWindowFocusChangeListener { hasFocus ->
                windowFocused = hasFocus
                drawable.invalidateSelf()
                if (hasFocus)
                    focusFirstIfNone()
            }
            addOnGlobalLayoutListener {
                // Lists that became non-empty get their focusability back
                if (emptiedLists.isNotEmpty()) {
                    // An explicit iterator allows removal while walking the keys.
                    val iterator = emptiedLists.keys.iterator()
                    while (iterator.hasNext()) {
                        val list = iterator.next()
                        // A missing adapter counts as zero items.
                        if ((list.adapter?.itemCount ?: 0) > 0) {
                            list.isFocusable = true
                            iterator.remove()
                        }
                    }
                }
                focusFirstIfNone()
            }
        }
        // Picks up a view that already had focus before the listeners were attached.
        root.findFocus()?.let { retarget(it) }
    }

    /**
     * Acts only in non-touch mode with window focus and nothing focused, and focus can change
     * before the posted block runs, so it checks again there.
     */
    private fun focusFirstIfNone() {
        if (focusPosted)
            return
        val v = root
        if (v.isInTouchMode || !v.hasWindowFocus() || !nothingFocused())
            return
        focusPosted = true
        v.post {
            focusPosted = false
            if (!nothingFocused())
                return@post
            // If a scroller holds focus, the search runs inside it; otherwise inside root, and a
            // root that is not a ViewGroup ends the attempt.
            val scope = (root.findFocus() ?: root) as? ViewGroup ?: return@post
            FocusFinder.getInstance().findNextFocus(scope, null, View.FOCUS_DOWN)?.requestFocus()
        }
    }

    /**
     * Returns false for zero-size views. Otherwise it writes body, scaled and offset by v's window
     * position minus root's, then grown by gap. Example: v at window x=120, root at 20, body width
     * 100, scale 1, gap 4 gives left 96 and right 204.
     */
    private fun measure(v: View, out: RectF): Boolean {
        if (v.width == 0 || v.height == 0)
            return false
        v.getLocationInWindow(location)
        root.getLocationInWindow(rootLocation)
        val x = (location[0] - rootLocation[0]).toFloat()
        val y = (location[1] - rootLocation[1]).toFloat()
        val sx = v.scaleX
        val sy = v.scaleY
        val w = v.width
        val h = v.height
        body.set(0, 0, w, h)
        if (v is Chip) {
            // Chips use their chip drawable's bounds when non-empty; MaterialButtons drop their
            // top and bottom insets.
            val icon = v.chipDrawable?.bounds?.takeIf { !it.isEmpty }
            if (icon != null)
                body.set(icon)
        } else if (v is MaterialButton) {
            body.top += v.insetTop
            body.bottom -= v.insetBottom
        }
        // Insets larger than the view would empty body, so the full view is used instead.
        if (body.isEmpty)
            body.set(0, 0, v.width, v.height)
        // Inside-tagged views get a negative inset; with stroke 6 and gap 4 the rect shrinks 10px
        // per side, so the ring sits inside.
        val inset = if (v.getTag(R.id.tv_focus_inside) == true) -(stroke + insideMargin) else gap
        out.set(
            x + body.left * sx - inset,
            y + body.top * sy - inset,
            x + body.right * sx + inset,
            y + body.bottom * sy + inset,
        )
        return true
    }

    // A focused scroller that still has a focusable child below counts as nothing focused
    private fun nothingFocused(): Boolean {
        val f = root.findFocus()
        if (f == null)
            return true
        if (f is RecyclerView || f is ScrollView || f is NestedScrollView)
            // With a null focused view, findNextFocus returns the first focusable descendant in
            // that direction.
            if (FocusFinder.getInstance().findNextFocus(f as ViewGroup, null, View.FOCUS_DOWN) != null)
                return true
        return false
    }

    /**
     * Radius sources are tried in order: borderless icon (full pill), Shapeable corners, outline
     * radius on API 24+, then the fallback. Each is clamped to half the view's shorter side, then
     * the inset is added. Example: rect 108x48 with gap 4 is a 100x40 view, so maxRadius is 20 and
     * a 30 corner becomes 20+4=24.
     */
    private fun radiiOf(view: View, rect: RectF): FloatArray {
        val inset = if (view.getTag(R.id.tv_focus_inside) == true) -(stroke + insideMargin) else gap
        val maxRadius = min(rect.width() - 2 * inset, rect.height() - 2 * inset) / 2f

        var radii: FloatArray? = if (isBorderlessIcon(view)) FloatArray(4) { maxRadius } else null

        if (radii == null)
            radii = (view as? Shapeable)?.shapeAppearanceModel?.let { sam ->
                val b = RectF(0f, 0f, rect.width() - 2 * inset, rect.height() - 2 * inset)
                floatArrayOf(
                    sam.topLeftCornerSize.getCornerSize(b),
                    sam.topRightCornerSize.getCornerSize(b),
                    sam.bottomRightCornerSize.getCornerSize(b),
                    sam.bottomLeftCornerSize.getCornerSize(b),
                )
            }
        if (radii == null && Build.VERSION.SDK_INT >= 24) {
            // Only trust an outline radius when the outline covers most of the view
            val r = view.outlineProvider?.let {
                val o = Outline()
                it.getOutline(view, o)
                // An outline smaller than 80% of the view in either dimension does not describe
                // the view's edge, so its radius is ignored.
                o.radius.takeIf { r -> r > 0f }?.takeIf {
                    val br = Rect()
                    o.getRect(br) &&
                        br.width() >= view.width * 0.8f && br.height() >= view.height * 0.8f
                }
            }
            if (r != null)
                radii = FloatArray(4) { r }
        }
        if (radii == null)
            radii = FloatArray(4) { fallbackRadius }
        // Each corner value fills two entries; a negative sum from inside-tagged views with small
        // radii becomes 0.
        return FloatArray(8) { i -> (radii[i / 2].coerceIn(0f, maxRadius) + inset).coerceAtLeast(0f) }
    }

    /**
     * A null or unqualified view hides the ring and stops animation. Otherwise it prepares the
     * view, then snaps or animates to its measured geometry.
     */
    internal fun retarget(new: View?) {
        val next = new?.takeIf { wantsHalo(it) }
        target = next
        val halo = drawable
        val anim = animator
        if (next == null) {
            visible = false
            anim.cancel()
            halo.invalidateSelf()
            return
        }
        // Turns off clipping on ancestors, stopping at root or the nearest scroller, so a view
        // animated by its state list animator is not cut off.
        if (next.stateListAnimator != null) {
            var p = next.parent
            while (p is ViewGroup && p !== root && p !is RecyclerView &&
                p !is ScrollView && p !is NestedScrollView && p !is HorizontalScrollView
            ) {
                if (p.clipChildren) p.clipChildren = false
                if (p.clipToPadding) p.clipToPadding = false
                p = p.parent
            }
        }
        // At density 2, 6dp is 12px, so any button wider than 480px, or match_parent, loses its
        // state animator and scale.
        if (next is MaterialButton && next.stateListAnimator != null &&
            ((next.layoutParams?.width == ViewGroup.LayoutParams.MATCH_PARENT) ||
                next.width * 0.025f > 6f * density)
        ) {
            next.stateListAnimator = null
            next.scaleX = 1f
            next.scaleY = 1f
        }
        // Borderless ripples are sized to half the shorter side so they match the round halo.
        if (Build.VERSION.SDK_INT >= 23 && isBorderlessIcon(next)) {
            val rb = next.background as RippleDrawable
            val r = min(next.width, next.height) / 2
            if (rb.radius != r)
                rb.radius = r
        }
        // The text field's end icon is tagged so its ring is drawn inside its bounds.
        if (next.id == R.id.text_input_end_icon)
            next.setTag(R.id.tv_focus_inside, true)
        // A zero-size target stays in target, and the pre-draw listener picks it up once it has a
        // size.
        if (!measure(next, to))
            return
        toRadii = radiiOf(next, to)
        // Snaps when nothing was shown; otherwise restarts from the current, possibly
        // mid-animation, geometry.
        if (!visible || shown.isEmpty) {
            shown.set(to)
            shownRadii = toRadii.copyOf()
            visible = true
            halo.invalidateSelf()
        } else {
            from.set(shown)
            fromRadii = shownRadii.copyOf()
            anim.cancel()
            anim.start()
        }
    }

    // Scrollers only get a halo when tagged for it and holding nothing focusable; near-fullscreen views never do
    private fun wantsHalo(v: View): Boolean {
        if (v is RecyclerView || v is ScrollView || v is NestedScrollView || v is HorizontalScrollView) {
            return v.getTag(R.id.tv_focus_stop_scroller) == true &&
                FocusFinder.getInstance().findNextFocus(v as ViewGroup, null, View.FOCUS_DOWN) == null
        }
        // Unmeasured views are accepted; the pre-draw listener checks again later. Example: in a
        // 1000x2000 root, a 950x1900 view gets no halo.
        if (root.width == 0 || v.width == 0)
            return true
        return !(v.width >= root.width * 0.9f && v.height >= root.height * 0.9f)
    }

    /**
     * Paints a translucent fill inset by gap and a ring centered half a stroke outside shown.
     */
    private inner class HaloDrawable : Drawable() {
        private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
        private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        private val path = Path()
        private val inner = RectF()
        private val clip = Rect()

        override fun draw(canvas: Canvas) {
            val t = target ?: return
            if (!visible || !windowFocused || shown.isEmpty)
                return
            val color = MaterialColors.getColor(t, R.attr.colorPrimary)
            ring.color = color
            ring.strokeWidth = stroke
            // Alpha 36 of 255 keeps the fill faint under the ring.
            fill.color = ColorUtils.setAlphaComponent(color, 36)
            canvas.save()
            // When idle, clips to the target's visible area grown by the ring width, so a partly
            // scrolled-out target shows a partial ring. With gap 4 and stroke 6, m is -11.
            if (!animator.isRunning && t.getGlobalVisibleRect(clip)) {
                root.getLocationInWindow(rootLocation)
                clip.offset(-rootLocation[0], -rootLocation[1])
                val m = -(((gap + stroke).toInt()) + 1)
                clip.inset(m, m)
                canvas.clipRect(clip)
            }
            inner.set(shown)
            inner.inset(gap, gap)
            path.reset()
            // Fill corners shrink by gap to stay concentric with the inset rect.
            path.addRoundRect(inner, FloatArray(8) { i -> (shownRadii[i] - gap).coerceAtLeast(0f) }, Path.Direction.CW)
            canvas.drawPath(path, fill)
            val half = stroke / 2f
            inner.set(shown)
            inner.inset(-half, -half)
            path.reset()
            // Ring corners grow by half the stroke so the stroke's centre line stays concentric.
            path.addRoundRect(inner, FloatArray(8) { i -> shownRadii[i] + half }, Path.Direction.CW)
            canvas.drawPath(path, ring)
            canvas.restore()
        }

        /**
         * Alpha and color filters are ignored; the color is read from the theme on each draw.
         */
        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    companion object {
        /**
         * A ripple background with no layers on a near-square view counts as a round icon.
         * Example: 48x56 passes (56 ≤ 60), while 48x64 does not.
         */
        private fun isBorderlessIcon(view: View): Boolean {
            val rb = view.background as? RippleDrawable ?: return false
            return (rb.numberOfLayers == 0 && view.width != 0 && view.height != 0 &&
                max(view.width.toFloat(), view.height.toFloat()) <= 1.25f * min(view.width.toFloat(), view.height.toFloat()))
        }
    }
}
