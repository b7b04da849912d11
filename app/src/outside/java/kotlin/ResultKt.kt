/*
 * Gathers top-level helpers that build camera2 capture requests, gate Android logging, parse media
 * types, cache subscription metadata, and assemble small preference and
 * dialog views. build creates a builder from the config's template. It then hands the builder to
 * applyTemplateParamsOverrideWorkaround and applyImplementationOptionToCaptureBuilder before
 * adding targets, and buildWithoutTarget reuses those same two steps. The d, e and w loggers pass
 * their tag through truncateTag and then isLogLevelEnabled, which reads the shared mutable
 * sMinLogLevel, so changing that field changes every logger at once. Paired helpers must agree on
 * one encoding: showBrandDevDialogBoolSpinner and showBrandDevDialogBoolValue share spinner
 * positions 0, 1 and 2, and uniqueGroupMatch relies on groupsMatchKey.
 */
package kotlin

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.util.Range
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.camera.core.Preview
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.OptionsBundle
import androidx.camera.core.impl.StreamSpec
import androidx.collection.internal.LruHashMap
import androidx.core.os.BuildCompat

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.adapter.displayGroupName
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.getRoot
import com.github.kr328.clash.design.util.resolveThemedColor
import com.github.kr328.clash.util.SubscriptionMetaCache
import com.nemu.clashfest.clash.alpha.R

import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.UUID

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

import okhttp3.Cookie
import okhttp3.MediaType

import org.bouncycastle.asn1.ASN1Primitive
import org.json.JSONObject
import org.yaml.snakeyaml.events.ImplicitTuple

/**
 * Shared threshold read by isLogLevelEnabled: any level at or above this value logs regardless of
 * Log.isLoggable. 3 equals Log.DEBUG, so debug, info, warn and error pass by default, while
 * verbose (2) depends on the per-tag system setting. Raising it to 6 leaves only error always on.
 */
var sMinLogLevel: Int = 3

/**
 * Runs the bundle through Preview.Builder and copies each resulting option onto the request
 * builder, using the option token as a CaptureRequest.Key. Keys the builder rejects with
 * IllegalArgumentException are logged through e and skipped, so one unsupported key does not stop
 * the rest. build and buildWithoutTarget call this after their explicit settings, so a matching
 * key here replaces what was set before.
 */
fun applyImplementationOptionToCaptureBuilder(
    builder: CaptureRequest.Builder,
    implementationOptions: OptionsBundle,
) {
    val previewConfig = Preview.Builder.from(implementationOptions).build()
    for (config in previewConfig.config.listOptions()) {
        val optionName = config.token
        try {
            @Suppress("UNCHECKED_CAST")
            builder.set(optionName as CaptureRequest.Key<Any>, previewConfig.config.retrieveOption(config))
        } catch (ex: IllegalArgumentException) {
            e(
                "Camera2CaptureRequestBuilder",
                "CaptureRequest.Key is not supported: $optionName"
            )
        }
    }
}

/**
 * Chooses at most one capture-intent value from the template type and the two flags of
 * implementationOptions, then writes it into the builder. TEMPLATE_RECORD with plain true gives
 * PREVIEW, and TEMPLATE_VIDEO_SNAPSHOT with nonPlain true gives STILL_CAPTURE. Every other
 * combination leaves the map empty, and the builder is untouched.
 */
fun applyTemplateParamsOverrideWorkaround(
    builder: CaptureRequest.Builder,
    templateType: Int,
    implementationOptions: ImplicitTuple,
) {
    // Overrides the capture intent for the record and video snapshot templates.
    val paramsToOverride: MutableMap<CaptureRequest.Key<*>?, Any?>
    if (templateType == CameraDevice.TEMPLATE_RECORD && implementationOptions.plain) {
        paramsToOverride = HashMap()
        paramsToOverride[CaptureRequest.CONTROL_CAPTURE_INTENT] =
            CameraMetadata.CONTROL_CAPTURE_INTENT_PREVIEW
    } else if (templateType == CameraDevice.TEMPLATE_VIDEO_SNAPSHOT) {
        if (implementationOptions.nonPlain) {
            paramsToOverride = HashMap()
            paramsToOverride[CaptureRequest.CONTROL_CAPTURE_INTENT] =
                CameraMetadata.CONTROL_CAPTURE_INTENT_STILL_CAPTURE
        } else {
            paramsToOverride = HashMap()
        }
    } else {
        paramsToOverride = HashMap()
    }

    @Suppress("NAME_SHADOWING")
    for ((key, value) in paramsToOverride) {
        @Suppress("UNCHECKED_CAST")
        builder.set(key as CaptureRequest.Key<Any>, value)
    }
}

/**
 * True when both are the same reference, which includes both being null. Otherwise both must be
 * non-null and equal by equals, so null against any primitive gives false.
 */
fun areEqual(expected: Any?, actual: ASN1Primitive?): Boolean {
    return expected === actual || expected != null && actual != null && expected == actual
}

/**
 * Turns a CaptureConfig into a CaptureRequest for the device. It returns null when the device is
 * null or the config lists no surfaces. It throws IllegalArgumentException when a config surface
 * has no entry in configuredSurfaceMap, so the map must already cover every surface. Settings are
 * applied in this order: template, intent override, FPS range, stabilization, JPEG keys, copied
 * options, then targets and tag.
 */
@Throws(CameraAccessException::class)
fun build(
    captureConfig: CaptureConfig,
    device: CameraDevice?,
    configuredSurfaceMap: HashMap<DeferrableSurface, Surface>,
    repeating: Boolean,
    implementationOptions: ImplicitTuple,
): CaptureRequest? {
    if (device == null) {
        return null
    }

    val surfaceList = Collections.unmodifiableList(captureConfig.mSurfaces)
    val outputSurfaces: MutableList<Surface?> = ArrayList()
    for (surface in surfaceList) {
        val surfaceConfigured = configuredSurfaceMap[surface]
            ?: throw IllegalArgumentException("DeferrableSurface not in configuredSurfaceMap")
        outputSurfaces.add(surfaceConfigured)
    }

    // Only reached with an empty surface list, because a surface missing from the map has already
    // thrown above.
    if (outputSurfaces.isEmpty()) {
        return null
    }

    val templateType = captureConfig.mTemplateType
    val cameraCaptureResult = captureConfig.mCameraCaptureResult

    val builder: CaptureRequest.Builder
    // Reprocessing needs the TotalCaptureResult of an earlier capture. A zero-shutter-lag config
    // without one falls back to an ordinary template below.
    if (templateType == CameraDevice.TEMPLATE_ZERO_SHUTTER_LAG && cameraCaptureResult != null && cameraCaptureResult.captureResult is TotalCaptureResult) {
        d(
            "Camera2CaptureRequestBuilder",
            "createReprocessCaptureRequest"
        )
        builder = device.createReprocessCaptureRequest(
            cameraCaptureResult.captureResult as TotalCaptureResult
        )
    } else {
        d(
            "Camera2CaptureRequestBuilder",
            "createCaptureRequest"
        )
        // Zero-shutter-lag without a usable result becomes TEMPLATE_PREVIEW when repeating is true
        // and TEMPLATE_STILL_CAPTURE when it is false.
        if (templateType == CameraDevice.TEMPLATE_ZERO_SHUTTER_LAG) {
            builder = device.createCaptureRequest(
                if (repeating) CameraDevice.TEMPLATE_PREVIEW else CameraDevice.TEMPLATE_STILL_CAPTURE
            )
        } else {
            builder = device.createCaptureRequest(templateType)
        }
    }

    applyTemplateParamsOverrideWorkaround(builder, templateType, implementationOptions)

    // Set FPS Range from session configuration to CaptureRequest
    run {
        // A missing resolved frame rate makes retrieveOption throw IllegalArgumentException. That
        // is mapped to FRAME_RATE_RANGE_UNSPECIFIED, so no FPS range gets set.
        val captureRequestOptions = captureConfig.mImplementationOptions
        val defaultValue = StreamSpec.FRAME_RATE_RANGE_UNSPECIFIED
        val frameRateRange = Objects.requireNonNull(
            try {
                captureRequestOptions.retrieveOption(CaptureConfig.OPTION_RESOLVED_FRAME_RATE)
            } catch (e: IllegalArgumentException) {
                defaultValue
            }
        ) as Range<*>

        // Only a resolved range reaches CONTROL_AE_TARGET_FPS_RANGE. The value is read a second
        // time and cast to Range<Int> for the typed key.
        if (frameRateRange != StreamSpec.FRAME_RATE_RANGE_UNSPECIFIED) {
            @Suppress("UNCHECKED_CAST")
            val targetFpsRange = Objects.requireNonNull(
                try {
                    captureRequestOptions.retrieveOption(CaptureConfig.OPTION_RESOLVED_FRAME_RATE)
                } catch (e: IllegalArgumentException) {
                    defaultValue
                }
            ) as Range<Int>
            builder.set(
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                targetFpsRange
            )
        }
    }

    // A stabilization mode of 1 turns stabilization off, 2 turns it on.
    if (captureConfig.previewStabilizationMode == 1 || captureConfig.videoStabilizationMode == 1) {
        // Reached when either mode is 1, so an off request beats an on request from the other
        // mode. Of the on cases, preview stabilization is checked first. Values other than 1 or 2
        // leave the key at the template default.
        builder.set(
            CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
            CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF
        )
    } else if (captureConfig.previewStabilizationMode == 2) {
        builder.set(
            CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
            CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_PREVIEW_STABILIZATION
        )
    } else if (captureConfig.videoStabilizationMode == 2) {
        builder.set(
            CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
            CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON
        )
    }

    val captureRequestOptions = captureConfig.mImplementationOptions
    // Rotation and quality are set only when their key is present. containsKey is checked first so
    // retrieveOption is never asked for a missing option.
    if (captureRequestOptions.mOptions.containsKey(CaptureConfig.OPTION_ROTATION)) {
        builder.set(
            CaptureRequest.JPEG_ORIENTATION,
            captureRequestOptions.retrieveOption(CaptureConfig.OPTION_ROTATION) as Int
        )
    }

    if (captureRequestOptions.mOptions.containsKey(CaptureConfig.OPTION_JPEG_QUALITY)) {
        // JPEG_QUALITY takes a byte, and toByte keeps only the low 8 bits of the Int: 95 stays 95.
        builder.set(
            CaptureRequest.JPEG_QUALITY,
            (captureRequestOptions.retrieveOption(CaptureConfig.OPTION_JPEG_QUALITY) as Int).toByte()
        )
    }

    // Runs after the explicit keys above, so a bundle option with the same CaptureRequest.Key
    // overrides them.
    applyImplementationOptionToCaptureBuilder(builder, captureRequestOptions)

    // The non-null assertion holds because every entry came from the map lookup above, which
    // throws rather than yield null.
    for (surface in outputSurfaces) {
        builder.addTarget(surface!!)
    }

    // Attaches the tag bundle to the request, where capture callbacks can read it back through
    // CaptureRequest.getTag.
    builder.setTag(captureConfig.mTagBundle)

    return builder.build()
}

/**
 * Applies the same template override and option copying as build, but sets no targets, FPS range,
 * stabilization or JPEG keys. A zero-shutter-lag template type is passed to createCaptureRequest
 * unchanged. Returns null only when the device is null.
 */
@Throws(CameraAccessException::class)
fun buildWithoutTarget(
    captureConfig: CaptureConfig,
    device: CameraDevice?,
    implementationOptions: ImplicitTuple,
): CaptureRequest? {
    if (device == null) {
        return null
    }
    val templateType = captureConfig.mTemplateType
    d(
        "Camera2CaptureRequestBuilder",
        "template type = $templateType"
    )
    val builder = device.createCaptureRequest(templateType)
    applyTemplateParamsOverrideWorkaround(builder, templateType, implementationOptions)
    applyImplementationOptionToCaptureBuilder(builder, captureConfig.mImplementationOptions)
    return builder.build()
}

fun checkOffsetAndCount(arrayLength: Long, offset: Long, count: Long) {
    // Bitwise or of offset and count is negative when either one is, so both signs are checked in
    // one comparison. Example: length 10, offset 8, count 3 gives 10 - 8 = 2 < 3, so it throws,
    // while offset 10 with count 0 passes.
    if (offset or count < 0 || offset > arrayLength || arrayLength - offset < count) {
        throw ArrayIndexOutOfBoundsException("size=${arrayLength} offset=${offset} byteCount=${count}")
    }
}

/**
 * Truncates the tag once and uses the truncated form for both the level check and Log.d, so the
 * check matches the tag actually logged.
 */
fun d(tag: String, message: String) {
    val logTag = truncateTag(tag)
    if (isLogLevelEnabled(Log.DEBUG, logTag)) {
        Log.d(logTag, message)
    }
}

/**
 * Error-level counterpart of d. It logs whenever sMinLogLevel is at most 6, which holds for the
 * default of 3.
 */
fun e(tag: String, message: String) {
    val logTag = truncateTag(tag)
    if (isLogLevelEnabled(Log.ERROR, logTag)) {
        Log.e(logTag, message)
    }
}

/**
 * Lowercases type and subtype with Locale.US but keeps parameter names and values as written.
 * Parameters are stored in one flat list alternating name and value. Example: "Text/HTML;
 * charset=utf-8" gives type "text", subtype "html" and the list ["charset", "utf-8"].
 */
fun get(mediaType: String): MediaType {
    val typeSubtypeMatcher = MediaType.TYPE_SUBTYPE.matcher(mediaType)
    if (!typeSubtypeMatcher.lookingAt()) {
        throw IllegalArgumentException("No subtype found for: \"$mediaType\"")
    }
    val type = typeSubtypeMatcher.group(1).lowercase(Locale.US)
    val subtype = typeSubtypeMatcher.group(2).lowercase(Locale.US)

    val parameterNamesAndValues: MutableList<String?> = ArrayList()
    val parameterMatcher = MediaType.PARAMETER.matcher(mediaType)
    // p starts at the end of the type/subtype match. Each pass anchors the parameter matcher at p
    // with region and lookingAt, so parameters must follow one another directly, and any leftover
    // text throws IllegalArgumentException.
    var p = typeSubtypeMatcher.end()
    while (p < mediaType.length) {
        parameterMatcher.region(p, mediaType.length)
        if (!parameterMatcher.lookingAt()) {
            throw IllegalArgumentException(
                "Parameter is not formatted correctly: \"${mediaType.substring(p)}\" for: \"$mediaType\""
            )
        }

        val name = parameterMatcher.group(1)
        // A match without a name is consumed and adds nothing to the list.
        if (name == null) {
            p = parameterMatcher.end()
            continue
        }

        // Group 3 is used only when group 2 did not match. A two-character "''" keeps its quotes,
        // because stripping requires length above 2.
        var token = parameterMatcher.group(2)
        if (token == null) {
            token = parameterMatcher.group(3)
        } else if (token.startsWith("'") && token.endsWith("'") && token.length > 2) {
            // Value is "'<token>'". Drop the quotes.
            token = token.substring(1, token.length - 1)
        }

        parameterNamesAndValues.add(name)
        parameterNamesAndValues.add(token)

        p = parameterMatcher.end()
    }

    return MediaType(mediaType, type, subtype, parameterNamesAndValues.toTypedArray())
}

/**
 * Decodes the bits 4, 1 and 2 into names joined by "|", always in the order IMAGE_CAPTURE,
 * PREVIEW, VIDEO_CAPTURE. Example: 5 gives "IMAGE_CAPTURE|PREVIEW", 7 gives all three, and 0 or
 * only other bits gives an empty string.
 */
fun getHumanReadableName(useCaseTypeFlags: Int): String {
    val types: MutableList<String> = ArrayList()
    if (useCaseTypeFlags and 4 != 0) {
        types.add("IMAGE_CAPTURE")
    }
    if (useCaseTypeFlags and 1 != 0) {
        types.add("PREVIEW")
    }
    if (useCaseTypeFlags and 2 != 0) {
        types.add("VIDEO_CAPTURE")
    }
    val sb = StringBuilder()
    val iterator = types.iterator()
    while (iterator.hasNext()) {
        sb.append(iterator.next())
        if (iterator.hasNext()) {
            sb.append("|")
        }
    }
    return sb.toString()
}

/**
 * Maps a primitive class to its boxed wrapper, so Int::class, backed by primitive int, gives
 * java.lang.Integer. Non-primitive classes are returned unchanged. The cast throws
 * ClassCastException for a KClass that is not a ClassBasedDeclarationContainer.
 */
fun getJavaObjectType(javaClass: KClass<*>): Class<*> {
    val clazz = (javaClass as ClassBasedDeclarationContainer).jClass
    if (clazz.isPrimitive) {
        when (clazz.name) {
            "boolean" -> return java.lang.Boolean::class.java
            "byte" -> return java.lang.Byte::class.java
            "short" -> return java.lang.Short::class.java
            "char" -> return java.lang.Character::class.java
            "int" -> return java.lang.Integer::class.java
            "long" -> return java.lang.Long::class.java
            "float" -> return java.lang.Float::class.java
            "double" -> return java.lang.Double::class.java
            "void" -> return java.lang.Void::class.java
        }
    }
    return clazz
}

/**
 * Exact equality answers first. Otherwise two names match when displayGroupName maps both to the
 * same string.
 */
fun groupsMatchKey(a: String, b: String): Boolean {
    if (a == b) return true
    return displayGroupName(a) == displayGroupName(b)
}

/**
 * Applies the same truncation and threshold as d, so it tells whether d would log for this tag.
 */
fun isDebugEnabled(tag: String): Boolean {
    return isLogLevelEnabled(Log.DEBUG, truncateTag(tag))
}

fun isLogLevelEnabled(logLevel: Int, tag: String): Boolean {
    // Log.isLoggable is only evaluated for levels below sMinLogLevel, because the global threshold
    // short-circuits first.
    return sMinLogLevel <= logLevel || Log.isLoggable(tag, logLevel)
}

/**
 * The fraction is not clamped: with start 0 and stop 100, a fraction of 0.25 gives 25, and a
 * fraction of 1.5 gives 150.
 */
fun lerp(start: Float, stop: Float, fraction: Float): Float {
    return (1 - fraction) * start + fraction * stop
}

/**
 * Returns context itself when other is EmptyCoroutineContext, skipping the fold. Otherwise an
 * element of other replaces any element with the same key in context.
 */
fun plus(context: CoroutineContext, other: CoroutineContext): CoroutineContext =
    if (other !== EmptyCoroutineContext) {
        // Folds every element of the other context into this one.
        other.fold(context) { acc, element -> acc + element }
    } else {
        context
    }

/**
 * API 35 and above and API 30 and above delegate to two different BuildCompat.Api30Impl methods.
 * Older versions edit the legacy flags: true clears the LAYOUT_FULLSCREEN, LAYOUT_HIDE_NAVIGATION
 * and LAYOUT_STABLE bits, and false sets all three. In both cases every other bit is preserved.
 */
fun setDecorFitsSystemWindows(
    window: Window,
    decorFitsSystemWindows: Boolean,
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        BuildCompat.Api30Impl.`setDecorFitsSystemWindows$1`(window, decorFitsSystemWindows)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        BuildCompat.Api30Impl.setDecorFitsSystemWindows(window, decorFitsSystemWindows)
    } else {
        @Suppress("deprecation")
        val decorView = window.decorView
        @Suppress("deprecation")
        if (decorFitsSystemWindows) {
            decorView.systemUiVisibility =
                decorView.systemUiVisibility and (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE).inv()
        } else {
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }
}

/**
 * Calls TextView.setText only when the shown text would change. It returns early for the same
 * reference and for null over empty text.
 */
fun setText(
    view: TextView,
    text: CharSequence?,
) {
    val old = view.text
    if (text === old) {
        return
    }
    if (text == null && old.isEmpty()) {
        return
    }
    // Spanned values are compared with equals rather than character by character.
    if (text is Spanned) {
        if (text == old) {
            return
        }
    } else if ((text == null) == (old == null)) {
        if (text == null) {
            return
        }
        // Skip the update when the plain text is unchanged.
        val length = text.length
        // Example: "abc" against "abd" stops at i = 2, which is below 3, so the text is replaced.
        // "abc" against "abc" reaches i = 3 and returns. A different length always updates.
        if (length == old.length) {
            var i = 0
            while (i < length && text[i] == old[i]) {
                i++
            }
            if (i >= length) {
                return
            }
        }
    }
    view.setText(text)
}

/**
 * Calls the member Drawable.setTint, because a member always wins over an extension with the same
 * signature.
 */
fun Drawable.setTint(color: Int) = setTint(color)

/**
 * Hides entries only inside a group named GLOBAL, compared ignoring case. There a proxy is hidden
 * when its type is Direct or Reject, or its name is exactly "DIRECT" or "REJECT" with case
 * respected. Any other group always returns false.
 */
fun shouldHideProxyOption(groupName: String, proxy: Proxy): Boolean {
    if (!groupName.equals("GLOBAL", ignoreCase = true)) {
        return false
    }
    if (proxy.type == Proxy.Type.Direct || proxy.type == Proxy.Type.Reject) {
        return true
    }
    return proxy.name == "DIRECT" || proxy.name == "REJECT"
}

/**
 * Positions mean 0 unset, 1 true and 2 false, so tops needs at least three labels in that order
 * for setSelection to be valid. design.boolValueOf reads the same mapping back.
 */
fun MainDesign.showBrandDevDialogBoolSpinner(
    tops: Array<String>,
    initial: Boolean?,
): Spinner =
    Spinner(context).apply {
        adapter =
            ArrayAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                tops,
            )
        setSelection(
            when (initial) {
                true -> 1
                false -> 2
                null -> 0
            },
        )
    }

fun MainDesign.showBrandDevDialogField(initial: String?): EditText =
    EditText(context).apply {
        // A null initial value shows as empty text, and setSingleLine keeps input to one line.
        setText(initial ?: "")
        setSingleLine()
    }

/**
 * Adds a caption above v, in that order. Padding is converted from dp with density, so a density
 * of 2.5 gives 25 px top and 5 px bottom.
 */
fun LinearLayout.showBrandDevDialogRow(
    design: MainDesign,
    density: Float,
    t: String,
    v: View,
) {
    addView(
        TextView(design.context).apply {
            text = t
            setTextSize(12f)
            setPadding(0, (10 * density).toInt(), 0, (2 * density).toInt())
            setTextColor(context.resolveThemedColor(R.attr.colorOnSurfaceVariant))
        },
    )
    addView(v)
}

/**
 * Runs block on the caller's thread with receiver and coroutine as arguments. A thrown exception
 * is wrapped as CompletedExceptionally instead of escaping. A suspension marker is returned
 * unchanged.
 */
fun startUndispatchedOrReturn(
    coroutine: ScopeCoroutine<*>,
    receiver: ScopeCoroutine<*>,
    block: Function2<Any?, Any?, Any?>,
): Any? {
    val result = try {
        block.invoke(receiver, coroutine)
    } catch (e: Throwable) {
        CompletedExceptionally(e, false)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    // Completes the coroutine once with the result. If children are still running, this reports
    // suspension so the caller waits. Otherwise it runs the completion hook, then rethrows a
    // failure's cause or returns the unboxed value.
    val state = coroutine.makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) {
        return COROUTINE_SUSPENDED
    }
    coroutine.afterCompletionUndispatched()
    if (state is CompletedExceptionally) {
        throw state.cause
    }
    return state.unboxState()
}

/**
 * Any value other than a Result.Failure, including null, returns normally.
 */
fun throwOnFailure(result: Any?) {
    if (result is Result.Failure) {
        throw result.exception
    }
}

/**
 * Resolves one attribute of the platform Animation_Activity style to a resource id, or -1 when the
 * style lacks it. The TypedArray is recycled before returning.
 */
fun Context.toActivityTransitResId(resId: Int): Int {
    val attrs = this.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(resId))
    val resourceId = attrs.getResourceId(0, -1)
    attrs.recycle()
    return resourceId
}

/**
 * Example: a 30-character tag on API 25 is cut to its first 23 characters. On API 26 and later any
 * length passes unchanged.
 */
fun truncateTag(tag: String): String {
    val maxLength = 23
    val newTag: String =
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && tag.length > maxLength) {
            // Up to Android 7.1 the maximum tag length is 23 characters
            tag.substring(0, maxLength)
        } else {
            tag
        }
    return newTag
}

/**
 * Looks up the exact key first. Failing that, it accepts exactly one key that groupsMatchKey pairs
 * with fetched, so none or several candidates give null rather than an arbitrary pick.
 */
fun <V : Any> uniqueGroupMatch(fetched: String, map: Map<String, V>): V? {
    map[fetched]?.let { return it }
    return map
        .entries
        .filter { (known, _) -> groupsMatchKey(fetched, known) }
        .singleOrNull()
        ?.value
}

/**
 * Warn-level counterpart of d, with the same tag truncation and threshold.
 */
fun w(
    tag: String,
    message: String,
) {
    val logTag = truncateTag(tag)
    if (isLogLevelEnabled(Log.WARN, logTag)) {
        Log.w(logTag, message)
    }
}

/**
 * Same checks as the two-argument e, but passes t so the stack trace is logged too.
 */
fun e(
    tag: String,
    message: String,
    t: Throwable,
) {
    val logTag = truncateTag(tag)
    if (isLogLevelEnabled(Log.ERROR, logTag)) {
        Log.e(logTag, message, t)
    }
}

fun w(
    tag: String,
    message: String,
    t: Throwable,
) {
    val logTag = truncateTag(tag)
    if (isLogLevelEnabled(Log.WARN, logTag)) {
        Log.w(logTag, message, t)
    }
}

/**
 * The JsonPrimitive argument matches the member put, not this extension, so the call stores the
 * wrapped number instead of recursing.
 */
fun LruHashMap<String, JsonElement>.put(
    key: String,
    value: Number,
) {
    val newKey = key
    val newValue = JsonPrimitive(value)
    this.put(newKey, newValue)
}

/**
 * String counterpart of the Number overload, with the same member resolution.
 */
fun LruHashMap<String, JsonElement>.put(
    key: String,
    value: String,
) {
    val newKey = key
    val newValue = JsonPrimitive(value)
    this.put(newKey, newValue)
}
