/*
 * Builds a Material bottom-sheet dialog by inflating a layout that holds a coordinator and a sheet
 * frame, wrapping whatever content is set into that sheet and driving it with a
 * BottomSheetBehavior. The container, behavior and back orchestrator are created once and lazily,
 * by the first setContentView, getBehavior or cancel call, and the later lifecycle hooks act on
 * them only if they exist. The cancelable flag feeds the behavior's hideability, back handling,
 * outside-touch dismissal and the accessibility dismiss action. onCreate styles the window, and a
 * show listener expands the sheet and then draws its drag handle and tint.
 */
package com.github.kr328.clash.design.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.core.view.insets.ProtectionLayout
import androidx.core.view.updateLayoutParams

import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.ui.Insets
import com.github.kr328.clash.design.util.FocusHalo
import com.github.kr328.clash.design.util.getPixels
import com.github.kr328.clash.design.util.isTelevision
import com.github.kr328.clash.design.util.setOnInsertsChangedListener
import com.github.kr328.clash.design.util.setSystemBarsTranslucentCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.color.MaterialColors
import com.google.android.material.motion.MaterialBackOrchestrator
import com.nemu.clashfest.clash.alpha.R


/**
 * fitContentHeight turns on fit-to-contents when the dialog is shown; the theme comes from
 * bottomSheetTheme, which falls back to a fixed style.
 */
@SuppressLint("RestrictedApi")
class AppBottomSheetDialog(context: Context, private val fitContentHeight: Boolean) :
    AppCompatDialog(context, bottomSheetTheme(context)) {

    /**
     * These three are set together by ensureContainerAndBehavior and stay null until it first
     * runs.
     */
    private var container: FrameLayout? = null
    private var coordinator: CoordinatorLayout? = null
    private var bottomSheet: FrameLayout? = null
    /**
     * Hiding the sheet, whether by swipe or by setting its state, cancels the dialog so the window
     * goes away with the sheet.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                cancel()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }
    /**
     * Null until the container is inflated; onStart and setCancelable skip their behavior work
     * while it is null.
     */
    private var behavior: BottomSheetBehavior<FrameLayout>? = null
    /**
     * Replaced on every inset dispatch in wrapInBottomSheet, and the old one is removed from the
     * behavior first, so only the latest is registered.
     */
    private var edgeToEdgeCallback: EdgeToEdgeCallback? = null
    private var backOrchestrator: MaterialBackOrchestrator? = null

    private var edgeToEdgeEnabled = false

    /**
     * Theme primary colour, or 0 when it cannot be resolved; 0 turns off the top accent wash in
     * the show listener.
     */
    private val hostAccent: Int =
        MaterialColors.getColor(context, R.attr.colorPrimary, 0)

    private var dragHandle: GradientDrawable? = null
    private var dragHandleLayoutListener: View.OnLayoutChangeListener? = null

    /**
     * Starts empty and is overwritten by the sheet's inset listener set up in onCreate.
     */
    var insets = Insets.EMPTY

    /**
     * Both default to true; canceledOnTouchOutsideSet records that setCanceledOnTouchOutside has
     * been called at least once.
     */
    private var cancelable = true
    private var canceledOnTouchOutside = true
    var canceledOnTouchOutsideSet = false

    init {
        // Window features must be requested before content is added, so this is done in the
        // constructor.
        delegate.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Reads enableEdgeToEdge from the dialog's theme, defaulting to false, and recycles the
        // typed array.
        this.context.theme.obtainStyledAttributes(
            intArrayOf(
                R.attr.enableEdgeToEdge
            )
        ).also {
            edgeToEdgeEnabled = it.getBoolean(0, false)
        }.recycle()

        this.context.theme.obtainStyledAttributes(
            intArrayOf(
                R.attr.enableEdgeToEdge
            )
        ).also {
            edgeToEdgeEnabled = it.getBoolean(0, false)
        }.recycle()
    }

    /**
     * Makes sure the container and behavior exist before the normal cancel path runs.
     */
    override fun cancel() {
        getBehavior()

        super.cancel()
    }

    /**
     * The null check on container makes repeat calls no-ops; the behavior starts hideable exactly
     * when the dialog is cancelable.
     */
    fun ensureContainerAndBehavior() {
        if (container == null) {
            container = View.inflate(context, R.layout.design_bottom_sheet_dialog, null)
                    as FrameLayout

            val protectionLayout = container!!
                .findViewById<ProtectionLayout>(R.id.protection_layout)

            coordinator = container!!
                .findViewById<CoordinatorLayout>(R.id.coordinator)

            val sheet = container!!
                .findViewById<FrameLayout>(R.id.design_bottom_sheet)

            bottomSheet = sheet

            // BottomSheetBehavior.from needs the sheet to be a CoordinatorLayout child with the
            // behavior in its layout params, which the inflated layout must provide.
            behavior = BottomSheetBehavior.from(sheet)
                .also {
                    it.addBottomSheetCallback(bottomSheetCallback)
                    it.isHideable = cancelable
                }

            // Listening for back callbacks is started or stopped later, in onAttachedToWindow and
            // setCancelable.
            backOrchestrator = MaterialBackOrchestrator(behavior!!, sheet)
        }
    }

    /**
     * Creates the container and behavior on demand, so callers may use it before any content is
     * set.
     */
    fun getBehavior(): BottomSheetBehavior<FrameLayout> {
        if (behavior == null) {
            ensureContainerAndBehavior()
        }

        return behavior!!
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // On API 35 and up the colour is taken as transparent. Example: with edge-to-edge on and a
        // nav bar alpha of 0x80, drawUnderSystemBars is true, so container, coordinator and decor
        // stop fitting system windows and the edge-to-edge callback gets the window.
        window?.let { window ->
            val navBarColor = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                window.navigationBarColor
            } else {
                Color.TRANSPARENT
            }

            val drawUnderSystemBars = edgeToEdgeEnabled && Color.alpha(navBarColor) < 255

            container?.fitsSystemWindows = !drawUnderSystemBars
            coordinator?.fitsSystemWindows = !drawUnderSystemBars

            WindowCompat.setDecorFitsSystemWindows(window, !drawUnderSystemBars)

            edgeToEdgeCallback?.setWindow(window)
        }

        // Back gestures are only intercepted while the dialog is cancelable.
        backOrchestrator?.let {
            if (cancelable) {
                it.startListeningForBackCallbacks()
            } else {
                it.stopListeningForBackCallbacks()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // True black applies only when the system is in night mode and the UiStore flag is set.
        val isTrueBlack = (context.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES &&
            UiStore(context).trueBlack

        if (isTrueBlack) {
            // Applied before colorSurface is resolved below, so the navigation bar colour picks up
            // the overlay.
            context.theme.applyStyle(R.style.ThemeOverlay_ClashFest_TrueBlack, true)
        }

        // Runs the dialog's own onCreate and the full-screen window setup.
        onCreateBottomSheet(savedInstanceState)

        // This only reaches the superclass, because setCancelable acts on changes and the value
        // passed is the current one.
        setCancelable(cancelable)

        val typedValue = TypedValue()

        context.theme.resolveAttribute(R.attr.colorSurface, typedValue, true)

        window!!.apply {
            setSystemBarsTranslucentCompat()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isNavigationBarContrastEnforced = false
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Below API 35 the nav bar takes the surface colour read above.
                navigationBarColor = typedValue.data
            }

            decorView.apply {
                // The tag keeps one FocusHalo per decor view across repeated onCreate calls.
                if (context.isTelevision() && getTag(R.id.tv_focus_halo) == null) {
                    setTag(R.id.tv_focus_halo, FocusHalo(this))
                }
            }

            // The mask clears only the soft-input state bits before setting always-hidden, keeping
            // the adjust bits already set.
            if (context.isTelevision()) {
                @Suppress("DEPRECATION")
                setSoftInputMode(
                    (attributes.softInputMode and 0xF.inv()) or
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                )
            }
        }

        // All insets are consumed and the side margins zeroed, so horizontal insets do not indent
        // the container.
        findViewById<ViewGroup>(R.id.container)?.apply {
            fitsSystemWindows = false

            ViewCompat.setOnApplyWindowInsetsListener(this) { v, _ ->
                v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    leftMargin = 0
                    rightMargin = 0
                }

                WindowInsetsCompat.CONSUMED
            }
        }

        // Keeps the public insets field in step with the sheet's current insets.
        findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let { sheet ->
            sheet.setOnInsertsChangedListener {
                insets = it
            }
        }

        // Runs on each show: the sheet opens fully expanded, skips the collapsed state when
        // hiding, and ignores the gesture inset at the bottom.
        setOnShowListener {
            val behavior = getBehavior()

            if (fitContentHeight) {
                behavior.isFitToContents = true
            }

            behavior.skipCollapsed = true
            behavior.isGestureInsetBottomIgnored = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let { sheet ->
                val dragWidth = (36 * sheet.resources.displayMetrics.density).toInt()
                val dragHeight = sheet.context.getPixels(R.dimen.bottom_sheet_header_height)
                val backgroundPaddingTop = sheet.context.getPixels(R.dimen.bottom_sheet_background_padding_top)

                val handle = GradientDrawable().apply {
                    // Half the height as corner radius makes the handle a pill.
                    cornerRadius = dragHeight / 2f
                    setColor(
                        MaterialColors.getColor(sheet, R.attr.colorOutline)
                    )
                }

                dragHandle?.let { sheet.overlay.remove(it) }
                dragHandleLayoutListener?.let { sheet.removeOnLayoutChangeListener(it) }

                sheet.overlay.add(handle)
                dragHandle = handle
                // Centres the handle: a 1080 px sheet with a 108 px handle gives a margin of 486,
                // so bounds run from 486 to 594 horizontally.
                val handleMargin = (sheet.width - dragWidth) / 2
                handle.setBounds(
                    handleMargin,
                    backgroundPaddingTop,
                    handleMargin + dragWidth,
                    backgroundPaddingTop + dragHeight,
                )
                // Recomputes the centre whenever the sheet's width changes, such as on rotation,
                // because the overlay drawable does not follow layout by itself.
                val layoutListener = View.OnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
                    val margin = (right - left - dragWidth) / 2

                    handle.setBounds(
                        margin,
                        backgroundPaddingTop,
                        margin + dragWidth,
                        backgroundPaddingTop + dragHeight,
                    )
                }
                sheet.addOnLayoutChangeListener(layoutListener)
                dragHandleLayoutListener = layoutListener

                // True black uses a fixed background tint and drops any foreground; otherwise a
                // nonzero accent adds the wash.
                if (isTrueBlack) {
                    sheet.backgroundTintList = ColorStateList.valueOf(
                        context.getColor(R.color.theme_true_black_bg)
                    )
                    sheet.foreground = null
                } else if (hostAccent != 0) {
                    // Top-edge accent wash, drawn as foreground so it sits above the background tint.
                    val r = 28f * sheet.resources.displayMetrics.density
                    // Five evenly spaced stops mean the accent fades to transparent over the top
                    // quarter; the radii round only the top-left and top-right corners by 28dp.
                    sheet.foreground = GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(ColorUtils.setAlphaComponent(hostAccent, 0x2E), 0, 0, 0, 0),
                    ).apply { cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f) }
                }
            }
        }
    }

    /**
     * Calls Dialog's onCreate, then makes the window fill the screen so the coordinator can span
     * it and draw the dim scrim.
     */
    fun onCreateBottomSheet(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.apply {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                statusBarColor = Color.TRANSPARENT
            }

            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
            )
        }
    }

    /**
     * Releases the window from the edge-to-edge callback and stops back handling while detached.
     */
    override fun onDetachedFromWindow() {
        edgeToEdgeCallback?.setWindow(null)
        backOrchestrator?.stopListeningForBackCallbacks()
    }

    override fun onStart() {
        super.onStart()

        // Does nothing if no content has been set yet.
        val behavior = behavior ?: return

        // A sheet left hidden would show an empty window on restart, so it is brought back to
        // collapsed.
        if (behavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)

        // Acts only on a change; back listening is toggled here only once a window exists,
        // otherwise onAttachedToWindow applies it.
        if (this.cancelable != cancelable) {
            this.cancelable = cancelable
            behavior?.isHideable = cancelable

            if (window != null) {
                backOrchestrator?.let {
                    if (this.cancelable) {
                        it.startListeningForBackCallbacks()
                    } else {
                        it.stopListeningForBackCallbacks()
                    }
                }
            }
        }
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)

        // Turning on outside cancel sets the cancelable field directly, without updating the
        // behavior or back listening as setCancelable does.
        if (cancel && !cancelable) {
            cancelable = true
        }

        canceledOnTouchOutside = cancel
        canceledOnTouchOutsideSet = true
    }

    override fun setContentView(layoutResId: Int) {
        // All setContentView overloads route the content through wrapInBottomSheet and set the
        // returned container as the real content.
        super.setContentView(wrapInBottomSheet(null, layoutResId, null))
    }

    /**
     * A given view wins over layoutResId; a layout id is inflated with the coordinator as parent
     * for layout params but not attached.
     */
    fun wrapInBottomSheet(
        view: View?,
        layoutResId: Int,
        params: ViewGroup.LayoutParams?,
    ): FrameLayout {
        ensureContainerAndBehavior()

        val container = container!!

        val coordinator = container.findViewById<CoordinatorLayout>(R.id.coordinator)

        val wrappedView = view ?: if (layoutResId != 0) {
            layoutInflater.inflate(layoutResId, coordinator, false)
        } else {
            null
        }

        // Each inset dispatch builds a fresh callback with the new insets and swaps it into the
        // behavior.
        if (edgeToEdgeEnabled) {
            ViewCompat.setOnApplyWindowInsetsListener(container) { _, windowInsets ->
                edgeToEdgeCallback?.let { behavior?.removeBottomSheetCallback(it) }

                edgeToEdgeCallback = EdgeToEdgeCallback(bottomSheet!!, windowInsets).also {
                    it.setWindow(window)
                    behavior?.addBottomSheetCallback(it)
                }

                windowInsets
            }
        }

        // Clearing the sheet first makes a later setContentView replace the earlier content.
        bottomSheet?.removeAllViews()

        if (params == null) {
            bottomSheet?.addView(wrappedView)
        } else {
            bottomSheet?.addView(wrappedView, params)
        }

        val touchOutsideView = coordinator.findViewById<View>(R.id.touch_outside)

        // Tapping outside cancels only while the dialog is cancelable, showing and set to cancel
        // on outside touches.
        touchOutsideView.setOnClickListener {
            if (cancelable && isShowing && canceledOnTouchOutside) {
                cancel()
            }
        }

        // Screen readers see the sheet as dismissable, and can dismiss it, only while the dialog
        // is cancelable.
        ViewCompat.setAccessibilityDelegate(
            bottomSheet!!,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat,
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    if (!cancelable) {
                        info.setDismissable(false)
                        return
                    }

                    info.addAction(AccessibilityActionCompat.ACTION_DISMISS)
                    info.setDismissable(true)
                }

                override fun performAccessibilityAction(
                    host: View,
                    action: Int,
                    args: Bundle?,
                ): Boolean {
                    if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS
                        && cancelable
                    ) {
                        cancel()
                        return true
                    }

                    return super.performAccessibilityAction(host, action, args)
                }
            },
        )

        // Consume touches on the sheet so they don't fall through to the views behind it
        bottomSheet?.setOnTouchListener { _, _ -> true }

        // Returns the whole inflated container, which becomes the dialog's content view.
        return container
    }

    override fun setContentView(view: View) {
        super.setContentView(wrapInBottomSheet(view, 0, null))
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.setContentView(wrapInBottomSheet(view, 0, params))
    }
}

/**
 * Uses the resource id from the theme's bottomSheetDialogTheme attribute, or the design library's
 * light bottom-sheet style when the attribute does not resolve.
 */
private fun bottomSheetTheme(context: Context): Int {
    with(TypedValue()) {
        return if (context.theme.resolveAttribute(
                R.attr.bottomSheetDialogTheme,
                this,
                true,
            )
        ) {
            resourceId
        } else {
            R.style.Theme_Design_Light_BottomSheetDialog
        }
    }
}
