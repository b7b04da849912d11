/*
 * The base of the app's activities: each one runs its screen in a coroutine ([main]) on the main
 * thread, shows a design ([setContentDesign]) whose surface follows the window insets, and hears
 * what the service broadcasts to the app (engine started/stopped, profiles changed/loaded/updated,
 * service recreated) as [events] and callbacks. Work registered with [defer] runs before the
 * activity finishes; [startActivityForResult] waits for another activity's answer. The activity's
 * theme carries the user's theme settings ([uiStore]) unless the activity themes its designs itself.
 */
package com.github.kr328.clash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import com.google.android.material.color.DynamicColors
import com.nemu.clashfest.clash.alpha.R
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.constants.Permissions
import com.github.kr328.clash.design.Design
import com.github.kr328.clash.design.branding.BrandThemeApplier
import com.github.kr328.clash.design.model.HomeBackgroundStyle
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.resolveThemedColor
import com.github.kr328.clash.design.util.setOnInsertsChangedListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume

abstract class BaseActivity<D : Design<*>> : AppCompatActivity(), CoroutineScope by MainScope() {
    /** What happened to the app while this activity lives; [main] reads it. */
    enum class Event {
        ActivityStart,
        ActivityStop,
        ClashStart,
        ClashStop,
        ServiceRecreated,
        ProfileChanged,
        ProfileLoaded,
        ProfileUpdateCompleted,
        ReportAnnouncementUpdated,
    }

    /** The design on screen; null until [setContentDesign]. */
    var design: D? = null
        private set

    /** The events in the order they happened. */
    val events = Channel<Event>(Channel.UNLIMITED)

    /** The interface settings. */
    val uiStore: UiStore by lazy { UiStore(this) }

    /** True while the activity is started (visible). */
    var activityStarted: Boolean = false
        private set

    private val deferred = mutableListOf<suspend () -> Unit>()
    private var finishing = false
    private val nextRequestKey = AtomicInteger(0)
    private var nightMode: Int = Configuration.UI_MODE_NIGHT_UNDEFINED

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val uuid = intent.getStringExtra("uuid")?.let { runCatching { UUID.fromString(it) }.getOrNull() }
            when (intent.action) {
                Intents.ACTION_CLASH_STARTED -> events.trySend(Event.ClashStart)
                Intents.ACTION_CLASH_STOPPED -> events.trySend(Event.ClashStop)
                Intents.ACTION_SERVICE_RECREATED -> events.trySend(Event.ServiceRecreated)
                Intents.ACTION_PROFILE_CHANGED -> events.trySend(Event.ProfileChanged)
                Intents.ACTION_PROFILE_LOADED -> onProfileLoaded()
                Intents.ACTION_PROFILE_UPDATE_COMPLETED -> onProfileUpdateCompleted(uuid)
                Intents.ACTION_PROFILE_UPDATE_FAILED ->
                    onProfileUpdateFailed(uuid, intent.getStringExtra("reason"))
            }
        }
    }

    /** The screen: runs from [onCreate] until it returns or the activity is destroyed. */
    abstract suspend fun main()

    /** Shows [design] as the activity's content; its surface follows the window insets. */
    fun setContentDesign(design: D) {
        this.design = design
        setContentView(design.root)
        ViewCompat.requestApplyInsets(window.decorView)
    }

    /** Runs [block] before the activity finishes (the last registered first). */
    fun defer(block: suspend () -> Unit) {
        deferred.add(block)
    }

    /** Starts the activity [contract] builds from [input] and returns its answer. */
    suspend fun <I, O> startActivityForResult(contract: ActivityResultContract<I, O>, input: I): O {
        val key = "base_activity_request_${nextRequestKey.getAndIncrement()}"
        return suspendCancellableCoroutine { continuation ->
            lateinit var launcher: androidx.activity.result.ActivityResultLauncher<I>
            launcher = activityResultRegistry.register(key, contract) { result ->
                launcher.unregister()
                continuation.resume(result)
            }
            continuation.invokeOnCancellation { launcher.unregister() }
            launcher.launch(input)
        }
    }

    /** Colours the window and its system bars after the theme of [ctx] (the design's context). */
    fun applyWindowAppearance(ctx: Context) {
        val background = ctx.resolveThemedColor(android.R.attr.colorBackground)
        window.setBackgroundDrawable(ColorDrawable(background))
        val light = Color.luminance(background) > 0.5f
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = light
            isAppearanceLightNavigationBars = light
        }
    }

    /** The engine loaded a profile. */
    open fun onProfileLoaded() {
        events.trySend(Event.ProfileLoaded)
    }

    /** The update of profile [uuid] finished. */
    open fun onProfileUpdateCompleted(uuid: UUID?) {
        events.trySend(Event.ProfileUpdateCompleted)
    }

    /** The update of profile [uuid] failed for [reason]. */
    open fun onProfileUpdateFailed(uuid: UUID?, reason: String?) {
    }

    /** The system switched between day and night; the activity is built anew. */
    open fun onDayNightChanged() {
        recreate()
    }

    /** Whether the app's theme overlays go onto the activity's own theme (else the design applies them). */
    open fun getThemeOverlaysOnActivityTheme(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (getThemeOverlaysOnActivityTheme()) applyThemeOverlays(nightMode == Configuration.UI_MODE_NIGHT_YES)
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.decorView.setOnInsertsChangedListener { insets ->
            design?.surface?.insets = insets
        }
        registerReceiverCompat(
            receiver,
            IntentFilter().apply {
                addAction(Intents.ACTION_CLASH_STARTED)
                addAction(Intents.ACTION_CLASH_STOPPED)
                addAction(Intents.ACTION_SERVICE_RECREATED)
                addAction(Intents.ACTION_PROFILE_CHANGED)
                addAction(Intents.ACTION_PROFILE_LOADED)
                addAction(Intents.ACTION_PROFILE_UPDATE_COMPLETED)
                addAction(Intents.ACTION_PROFILE_UPDATE_FAILED)
            },
            Permissions.RECEIVE_SELF_BROADCASTS,
        )
        launch { main() }
    }

    /** Puts the palette (or the sloth look), dynamic colours, true black and the text weight onto the theme. */
    private fun applyThemeOverlays(night: Boolean) {
        if (uiStore.homeBackgroundStyle == HomeBackgroundStyle.Sloth) {
            theme.applyStyle(
                if (night) R.style.ThemeOverlay_ClashFest_Sloth_Dark else R.style.ThemeOverlay_ClashFest_Sloth_Light,
                true,
            )
            return
        }
        BrandThemeApplier.paletteOverlay(uiStore.themePalette, night)?.let { theme.applyStyle(it, true) }
        if (uiStore.dynamicColors) DynamicColors.applyToActivityIfAvailable(this)
        if (night && uiStore.trueBlack) theme.applyStyle(R.style.ThemeOverlay_ClashFest_TrueBlack, true)
        BrandThemeApplier.fontWeightOverlay(uiStore.themeFontWeight)?.let { theme.applyStyle(it, true) }
    }

    override fun onStart() {
        super.onStart()
        activityStarted = true
        events.trySend(Event.ActivityStart)
    }

    override fun onStop() {
        super.onStop()
        activityStarted = false
        events.trySend(Event.ActivityStop)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val night = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (night != nightMode) {
            nightMode = night
            onDayNightChanged()
        }
    }

    override fun finish() {
        if (finishing) return
        finishing = true
        launch {
            try {
                deferred.asReversed().forEach { it() }
            } finally {
                withContext(NonCancellable) { super.finish() }
            }
        }
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        design?.cancel()
        cancel()
        super.onDestroy()
    }
}
