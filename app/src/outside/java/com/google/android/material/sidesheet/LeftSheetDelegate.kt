/*
 * Computes where a side sheet sits when expanded or hidden, where its outer edge falls, and which
 * margin of a neighbouring view it sets, picking the left or right side by the class id given at
 * construction. The companion object holds unrelated static helpers that the rest of the program
 * calls directly: argument and state checks, parsing of vector path strings and media type
 * strings, policy chip styling, emoji font provider lookup, trace counters, and coroutine
 * completion. The helpers share no state except three cached trace fields. On API levels below 29,
 * isEnabled fills the trace tag, and setCounter only reads it.
 */
package com.google.android.material.sidesheet

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EdgeEffect
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.`EdgeToEdgeApi28$$ExternalSyntheticApiModelOutline0`
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.camera.camera2.internal.`Camera2CapturePipeline$$ExternalSyntheticLambda0`
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks
import androidx.camera.camera2.internal.compat.quirk.FlashAvailabilityBufferUnderflowQuirk
import androidx.core.content.ContextCompat
import androidx.core.graphics.PathParser
import androidx.core.widget.EdgeEffectCompat
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.tracing.TraceApi29Impl
import androidx.transition.`Transition$1`
import com.github.kr328.clash.`TileService$$ExternalSyntheticApiModelOutline4`
import com.github.kr328.clash.common.log.Log as ClashLog
import com.google.android.material.color.ThemeUtils
import com.nemu.clashfest.clash.alpha.R
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.math.BigInteger
import java.nio.BufferUnderflowException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.util.Date
import java.util.Locale
import javax.net.ssl.KeyManagerFactory
import javax.security.auth.x500.X500Principal
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.io.`FilesKt__UtilsKt$$ExternalSyntheticLambda0`
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.MutablePropertyReference0Impl
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KClass
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.unboxState
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.ConnectionPool
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.internal.platform.`AndroidPlatform$$ExternalSyntheticApiModelOutline0`
import okhttp3.internal.platform.BouncyCastlePlatform
import okio.`Options$Companion`
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.DLTaggedObject
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.Certificate
import org.bouncycastle.asn1.x509.DeltaCertificateDescriptor
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.ExtensionsGenerator
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.x509.Time
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.jcajce.io.SignatureUpdatingOutputStream
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder
import org.bouncycastle.operator.OperatorCreationException
import org.bouncycastle.operator.RuntimeOperatorException
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.util.Strings

/**
 * Every method switches on classId. Id 0 gives the left-side arithmetic and any other value gives
 * the right-side arithmetic, so the id must stay fixed for the sheet's life. The behavior is read
 * fresh on each call, so results follow its current widths and margins.
 */
class LeftSheetDelegate(@JvmField val sheetBehavior: SideSheetBehavior<*>, @JvmField val classId: Int) {

    /**
     * For id 0 the sheet starts at the parent's inner edge plus the margin. Otherwise it is
     * right-aligned: with parentWidth 1080, childWidth 300 and innerMargin 16 the result is 1080 -
     * 300 - 16 = 764. Either way the result is clamped to 0 when the sum goes negative.
     */
    fun getExpandedOffset(): Int {
        return when (classId) {
            0 -> max(0, sheetBehavior.parentInnerEdge + sheetBehavior.innerMargin)
            else -> max(0, sheetBehavior.parentWidth - sheetBehavior.childWidth - sheetBehavior.innerMargin)
        }
    }

    /**
     * A hidden sheet is pushed fully off screen. For id 0 it sits left of zero by its width plus
     * margin (300 + 16 gives -316). Otherwise its left edge sits at the parent's right edge, so
     * with a 1080-wide parent the result is 1080.
     */
    fun getHiddenOffset(): Int {
        return when (classId) {
            0 -> -sheetBehavior.childWidth - sheetBehavior.innerMargin
            else -> sheetBehavior.parentWidth
        }
    }

    /**
     * The outer edge lies one margin past the visible side of the view. For id 0 a view whose
     * right is 300 with margin 16 yields 316. On the other side the margin is subtracted from the
     * view's left.
     */
    fun getOuterEdge(view: View): Int {
        return when (classId) {
            0 -> view.right + sheetBehavior.innerMargin
            else -> view.left - sheetBehavior.innerMargin
        }
    }

    /**
     * Returns 1 for id 0 and 0 for every other id.
     */
    fun getSheetEdge(): Int {
        return when (classId) {
            0 -> 1
            else -> 0
        }
    }

    /**
     * Only the margin facing the sheet is written, so the sibling's opposite margin keeps whatever
     * value it had.
     */
    fun updateCoplanarSiblingAdjacentMargin(
        marginLayoutParams: ViewGroup.MarginLayoutParams,
        width: Int
    ) {
        when (classId) {
            0 -> marginLayoutParams.leftMargin = width
            else -> marginLayoutParams.rightMargin = width
        }
    }

    companion object {
        /**
         * Holds the reflective handle for the trace tag check. It stays null until the first
         * isEnabled call on an API level below 29, and after that lookup it is reused.
         */
        @JvmField
        var sIsTagEnabledMethod: Method? = null

        /**
         * Holds the reflective handle for the trace counter method. setCounter looks it up once,
         * on its first call below API 29.
         */
        @JvmField
        var sTraceCounterMethod: Method? = null

        /**
         * Holds the platform's app trace tag. Only isEnabled assigns it, so a setCounter call
         * below API 29 that runs before any isEnabled call passes 0 as the tag.
         */
        @JvmField
        var sTraceTagApp: Long = 0

        /**
         * Checks identity first, so two nulls count as equal. If exactly one side is null the
         * result is false. Only when both are non-null does it fall back to equals.
         */
        @JvmStatic
        fun areEqual(a: Any?, b: ASN1Primitive?): Boolean {
            return a === b || (a != null && b != null && a == b)
        }

        /**
         * Styles a policy chip from its action text. Whitespace is trimmed before any test, so "
         * Proxy-A " is shown as "Proxy-A" with the primary style.
         */
        @JvmStatic
        fun bind(chip: TextView, actionText: String, isUnknownBinding: Boolean) {
            val trimmedAction = actionText.trim()
            // Blank text hides the chip and returns early. The background and text color from any
            // earlier bind stay on the hidden view.
            if (trimmedAction.isBlank()) {
                chip.visibility = View.GONE
                return
            }
            chip.visibility = View.VISIBLE
            chip.text = trimmedAction
            val context = chip.context
            // The unknown flag takes priority over the action name, so even "DIRECT" gets the
            // missing-policy look when this flag is set.
            if (isUnknownBinding) {
                chip.setBackgroundResource(R.drawable.bg_m3_policy_chip_missing)
                chip.setTextColor(ThemeUtils.getColor(chip, R.attr.colorOnErrorContainer))
                return
            }
            when {
                // Matching ignores case, so "direct" and "Direct" both get the direct style.
                trimmedAction.equals("DIRECT", ignoreCase = true) -> {
                    chip.setBackgroundResource(R.drawable.bg_m3_policy_chip_direct)
                    chip.setTextColor(`AndroidPlatform$$ExternalSyntheticApiModelOutline0`.m(context))
                }
                // Both reject variants share one background and the error-container text color.
                trimmedAction.equals("REJECT", ignoreCase = true) ||
                    trimmedAction.equals("REJECT-DROP", ignoreCase = true) -> {
                    chip.setBackgroundResource(R.drawable.bg_m3_policy_chip_reject)
                    chip.setTextColor(ThemeUtils.getColor(chip, R.attr.colorOnErrorContainer))
                }
                else -> {
                    chip.setBackgroundResource(R.drawable.bg_m3_policy_chip_primary)
                    chip.setTextColor(ThemeUtils.getColor(chip, R.attr.colorOnPrimaryContainer))
                }
            }
        }

        /**
         * Two node lists can morph only if both are non-null, have the same length, and match
         * position by position in command letter and parameter count. Parameter values are never
         * compared, so "M0,0 L1,1" and "M5,5 L9,9" can morph, while "M0,0" and "L0,0" cannot.
         */
        @JvmStatic
        fun canMorph(
            nodesFrom: Array<PathParser.PathDataNode>?,
            nodesTo: Array<PathParser.PathDataNode>?
        ): Boolean {
            if (nodesFrom == null || nodesTo == null) {
                return false
            }
            if (nodesFrom.size != nodesTo.size) {
                return false
            }
            for (i in nodesFrom.indices) {
                if (nodesFrom[i].mType != nodesTo[i].mType
                    || nodesFrom[i].mParams.size != nodesTo[i].mParams.size
                ) {
                    return false
                }
            }
            return true
        }

        /**
         * Throws IllegalArgumentException with no message when the condition is false.
         */
        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        /**
         * The message goes through Kotlin's nullable toString, so a null message becomes the text
         * "null" and not an absent message.
         */
        @JvmStatic
        fun checkArgument(message: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(message.toString())
            }
        }

        /**
         * Both bounds are inclusive. For value 5 checked against [0, 3], the message reads "x is
         * out of range of [0, 3] (too high)", and a null valueName prints as "null".
         */
        @JvmStatic
        fun checkArgumentInRange(value: Int, lower: Int, upper: Int, valueName: String?) {
            if (value < lower) {
                throw IllegalArgumentException("$valueName is out of range of [$lower, $upper] (too low)")
            }
            if (value > upper) {
                throw IllegalArgumentException("$valueName is out of range of [$lower, $upper] (too high)")
            }
        }

        /**
         * Zero passes and only negative values throw.
         */
        @JvmStatic
        fun checkArgumentNonnegative(value: Int) {
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Throws IllegalStateException when called from any thread other than the main looper's
         * thread.
         */
        @JvmStatic
        fun checkMainThread() {
            checkState("Not in application's main thread", isMainThread())
        }

        /**
         * Throws NullPointerException, turning a null message into "null" through the nullable
         * toString.
         */
        @JvmStatic
        fun checkNotNull(reference: Any?, errorMessage: String?) {
            if (reference == null) {
                throw NullPointerException(errorMessage.toString())
            }
        }

        /**
         * OR-ing offset and count keeps the sign bit when either one is negative, so one
         * comparison catches both. Comparing arrayLength - offset against count avoids the
         * overflow that offset + count could hit. Example: size 10, offset 4, count 7 fails
         * because 6 < 7, while offset 10 with count 0 passes.
         */
        @JvmStatic
        fun checkOffsetAndCount(
            arrayLength: Long,
            offset: Long,
            count: Long
        ) {
            if ((offset or count) < 0L || offset > arrayLength || arrayLength - offset < count) {
                throw ArrayIndexOutOfBoundsException("size=$arrayLength offset=$offset byteCount=$count")
            }
        }

        /**
         * Unlike the argument checks, this one passes a null message through unchanged to the
         * exception.
         */
        @JvmStatic
        fun checkState(message: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalStateException(message)
            }
        }

        /**
         * The result always has length size. It is truncated or zero-padded as needed, so [1, 2,
         * 3] with size 2 gives [1, 2] and with size 5 gives [1, 2, 3, 0, 0]. A negative size
         * throws before any copy is made.
         */
        @JvmStatic
        fun copyOfRange(original: FloatArray, size: Int): FloatArray {
            if (size < 0) {
                throw IllegalArgumentException()
            }
            val originalLength: Int = original.size
            if (originalLength < 0) {
                throw ArrayIndexOutOfBoundsException()
            }
            val copyLength: Int = min(size, originalLength)
            val result = FloatArray(size)
            System.arraycopy(original, 0, result, 0, copyLength)
            return result
        }

        /**
         * Returns a font-request emoji config for the first matching provider, or null when no
         * provider qualifies or its package cannot be resolved. The signature helper is chosen by
         * API level, with one type for 28 and above and another type below that.
         */
        @JvmStatic
        fun create(context: Context): FontRequestEmojiCompatConfig? {
            val helper: `Transition$1` = if (Build.VERSION.SDK_INT >= 28) {
                DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28(3)
            } else {
                `Transition$1`(3)
            }
            val packageManager = context.packageManager
            // A missing package manager throws NullPointerException here, so a bad context fails
            // loudly and does not return null.
            checkNotNull(packageManager, "Package manager required to locate emoji font provider")
            val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
            // Only a provider shipped as a system app is trusted
            var info: ProviderInfo? = null
            // Resolve entries without provider info are skipped. The scan stops at the first
            // provider that passes the flag test, so result order decides which provider wins.
            for (resolveInfo in packageManager.queryIntentContentProviders(intent, 0)) {
                val providerInfo = resolveInfo.providerInfo ?: continue
                val applicationInfo = providerInfo.applicationInfo
                if (applicationInfo != null && (applicationInfo.flags and 1) == 1) {
                    info = providerInfo
                    break
                }
            }
            // Each signing signature becomes a byte array, and all of them are wrapped as one
            // inner list passed to the builder with the provider's authority and package.
            val request: Request.Builder? = if (info != null) {
                try {
                    val authority = info.authority
                    val packageName = info.packageName
                    val signatures = helper.getSigningSignatures(packageManager, packageName)
                    val certs = ArrayList<ByteArray>()
                    for (signature in signatures) {
                        certs.add(signature.toByteArray())
                    }
                    Request.Builder(authority, packageName, "emojicompat-emoji-font", listOf(certs))
                } catch (e: PackageManager.NameNotFoundException) {
                    // A package that vanishes between the query and the signature lookup is logged
                    // and turned into a null result instead of an exception.
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                    null
                }
            } else {
                null
            }
            return if (request != null) {
                FontRequestEmojiCompatConfig(FontRequestEmojiCompatConfig.FontRequestMetadataLoader(context, request))
            } else {
                null
            }
        }

        /**
         * Splits a path string into one node per command letter, parsing the text between letters
         * as floats. For "M10,20L30-5z" it yields M with [10, 20], L with [30, -5], and z with no
         * parameters. An empty string yields an empty array.
         */
        @JvmStatic
        fun createNodesFromPathData(pathData: String): Array<PathParser.PathDataNode> {
            val list = ArrayList<PathParser.PathDataNode>()
            // Scanning starts at index 1 because the character at start is taken as the current
            // segment's command.
            var end = 1
            var start = 0
            while (end < pathData.length) {
                // Advance to the next command letter; exponent markers are not commands
                while (end < pathData.length) {
                    val c = pathData[end]
                    // A product of two differences is at most zero only when c lies between the
                    // two letters, so this tests for A..Z or a..z without a range call. The e and
                    // E letters are excluded so exponents such as 1e-5 stay inside numbers.
                    if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                        break
                    }
                    end++
                }
                val segment = pathData.substring(start, end).trim()
                if (segment.isNotEmpty()) {
                    val params: FloatArray
                    if (segment[0] != 'z' && segment[0] != 'Z') {
                        try {
                            // The segment length is an upper bound on how many numbers it can
                            // hold, so results never overflows. copyOfRange later trims it to
                            // count.
                            val results = FloatArray(segment.length)
                            val totalLength = segment.length
                            var startPosition = 1
                            var count = 0
                            // Each pass reads one number starting at startPosition and stops at a
                            // comma, a space, or a character that begins a new number.
                            while (startPosition < totalLength) {
                                var currentIndex = startPosition
                                var isPrevExponential = false
                                var seenDot = false
                                var foundSeparator = false
                                var endWithNegOrDot = false
                                while (currentIndex < segment.length) {
                                    val c = segment[currentIndex]
                                    var isExponential = false
                                    when (c) {
                                        ' ', ',' -> foundSeparator = true
                                        'E', 'e' -> isExponential = true
                                        '-' -> if (currentIndex != startPosition && !isPrevExponential) {
                                            foundSeparator = true
                                            endWithNegOrDot = true
                                        }
                                        '.' -> if (!seenDot) {
                                            seenDot = true
                                        } else {
                                            foundSeparator = true
                                            endWithNegOrDot = true
                                        }
                                    }
                                    isPrevExponential = isExponential
                                    if (foundSeparator) {
                                        break
                                    }
                                    currentIndex++
                                }
                                // An empty token, such as from ", " or a leading separator, adds
                                // no value.
                                if (startPosition < currentIndex) {
                                    results[count] = segment.substring(startPosition, currentIndex).toFloat()
                                    count++
                                }
                                // A '-' or second '.' starts the next number
                                startPosition = if (endWithNegOrDot) currentIndex else currentIndex + 1
                            }
                            // If the float parse fails here or above, the error is rethrown as a
                            // RuntimeException naming the bad segment.
                            params = copyOfRange(results, count)
                        } catch (e: NumberFormatException) {
                            throw RuntimeException("error in parsing \"$segment\"", e)
                        }
                    } else {
                        params = FloatArray(0)
                    }
                    list.add(PathParser.PathDataNode(segment[0], params))
                }
                // The next segment begins at the command letter just found, and end moves one past
                // it so the scan does not stop on that same letter.
                start = end
                end++
            }
            // A lone command at the very end, like the trailing z, is never reached by the loop,
            // so it is added here with empty parameters. The same step handles a one-character
            // input such as "z".
            if (end - start == 1 && start < pathData.length) {
                list.add(PathParser.PathDataNode(pathData[start], FloatArray(0)))
            }
            return list.toTypedArray()
        }

        /**
         * Parse errors from createNodesFromPathData arise before the try block and propagate
         * unwrapped. Only failures while building the Path get the "Error in parsing" wrapper.
         */
        @JvmStatic
        fun createPathFromPathData(pathData: String): Path {
            val path = Path()
            val nodes = createNodesFromPathData(pathData)
            try {
                PathParser.PathDataNode.nodesToPath(nodes, path)
                return path
            } catch (e: RuntimeException) {
                throw RuntimeException("Error in parsing $pathData", e)
            }
        }

        /**
         * Each element is built through the PathDataNode copy constructor, so the result is a new
         * array of new node objects in the same order.
         */
        @JvmStatic
        fun deepCopyNodes(source: Array<PathParser.PathDataNode>): Array<PathParser.PathDataNode> {
            return Array(source.size) { PathParser.PathDataNode(source[it]) }
        }

        /**
         * Parses "type/subtype; name=value" text. The type and subtype are lowercased with
         * Locale.US so case mapping does not vary with the device locale. For "Text/Plain;
         * charset=utf-8" the result has type "text", subtype "plain" and the flat pairs
         * ["charset", "utf-8"].
         */
        @JvmStatic
        fun get(mediaType: String): MediaType {
            val typeSubtype = MediaType.TYPE_SUBTYPE.matcher(mediaType)
            require(typeSubtype.lookingAt()) { "No subtype found for: \"$mediaType\"" }
            val type = typeSubtype.group(1).lowercase(Locale.US)
            val subtype = typeSubtype.group(2).lowercase(Locale.US)
            val parameterNamesAndValues = ArrayList<String>()
            val parameter = MediaType.PARAMETER.matcher(mediaType)
            var end = typeSubtype.end()
            while (end < mediaType.length) {
                parameter.region(end, mediaType.length)
                // Each parameter must match starting exactly at the current position, so any
                // unparseable remainder fails the whole parse with IllegalArgumentException.
                require(parameter.lookingAt()) {
                    "Parameter is not formatted correctly: \"${mediaType.substring(end)}\" for: \"$mediaType\""
                }
                val name = parameter.group(1)
                // A match with no name group consumed only separator text, so the position
                // advances and nothing is recorded.
                if (name == null) {
                    end = parameter.end()
                    continue
                }
                val token = parameter.group(2)
                // When the token group is absent, the third group supplies the value. A token
                // wrapped in single quotes loses them only when something lies between, so "'x'"
                // becomes "x" while "''" is kept as it is.
                val value = when {
                    token == null -> parameter.group(3)
                    token.startsWith("'") && token.endsWith("'") && token.length > 2 ->
                        token.substring(1, token.length - 1)
                    else -> token
                }
                // Names and values go into one flat list in alternating order, and parameter names
                // keep their original case.
                parameterNamesAndValues.add(name)
                parameterNamesAndValues.add(value)
                end = parameter.end()
            }
            return MediaType(mediaType, type, subtype, parameterNamesAndValues.toTypedArray())
        }

        /**
         * Below API 31 there is no stored pull distance, so the method reports 0.
         */
        @JvmStatic
        fun getDistance(edgeEffect: EdgeEffect): Float {
            return if (Build.VERSION.SDK_INT >= 31) {
                EdgeEffectCompat.Api31Impl.getDistance(edgeEffect)
            } else 0f
        }

        /**
         * Every lookup goes through the shared ResourceManagerInternal instance returned by get().
         */
        @JvmStatic
        fun getDrawable(context: Context, resId: Int): Drawable? {
            return ResourceManagerInternal.get().getDrawable(context, resId)
        }

        /**
         * A null context gives an empty string. Codes 7 and 9 share the lockout message. Any code
         * not listed is logged and mapped to the default error string.
         */
        @JvmStatic
        fun getFingerprintErrorString(context: Context?, errorCode: Int): String {
            if (context == null) {
                return ""
            }
            return when (errorCode) {
                1 -> context.getString(R.string.fingerprint_error_hw_not_available)
                7, 9 -> context.getString(R.string.fingerprint_error_lockout)
                10 -> context.getString(R.string.fingerprint_error_user_canceled)
                11 -> context.getString(R.string.fingerprint_error_no_fingerprints)
                12 -> context.getString(R.string.fingerprint_error_hw_not_present)
                else -> {
                    Log.e("BiometricUtils", "Unknown error code: $errorCode")
                    context.getString(R.string.default_error_msg)
                }
            }
        }

        /**
         * Returns the boxed wrapper for a primitive-backed KClass and the class itself otherwise,
         * so Int::class yields java.lang.Integer. The cast throws ClassCastException for a KClass
         * that is not class-based.
         */
        @JvmStatic
        fun getJavaObjectType(kClass: KClass<*>): Class<*> {
            val jClass = (kClass as ClassBasedDeclarationContainer).jClass
            if (!jClass.isPrimitive) {
                return jClass
            }
            return when (jClass.name) {
                "double" -> java.lang.Double::class.java
                "int" -> java.lang.Integer::class.java
                "byte" -> java.lang.Byte::class.java
                "char" -> java.lang.Character::class.java
                "long" -> java.lang.Long::class.java
                "void" -> java.lang.Void::class.java
                "boolean" -> java.lang.Boolean::class.java
                "float" -> java.lang.Float::class.java
                "short" -> java.lang.Short::class.java
                else -> jClass
            }
        }

        /**
         * For a reflective call failure, a RuntimeException cause is rethrown as is, and any other
         * cause, including null, is wrapped in a new RuntimeException. Every other exception is
         * only logged and swallowed, so the caller carries on.
         */
        @JvmStatic
        fun handleException(methodName: String?, e: Exception) {
            if (e is InvocationTargetException) {
                val cause: Throwable? = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                throw RuntimeException(cause)
            } else {
                Log.v("Trace", "Unable to call " + methodName + " via reflection", e)
            }
        }

        /**
         * From API 29 the check is direct. Below that, the tag value and method are looked up
         * together the first time and cached in the companion fields. Any swallowed reflection
         * failure makes the method return false.
         */
        @JvmStatic
        fun isEnabled(): Boolean {
            if (Build.VERSION.SDK_INT >= 29) {
                return TraceApi29Impl.isEnabled()
            } else {
                try {
                    if (sIsTagEnabledMethod == null) {
                        val traceClass: Class<*> = Trace::class.java
                        sTraceTagApp = traceClass.getField("TRACE_TAG_APP").getLong(null)
                        sIsTagEnabledMethod = traceClass.getMethod(
                            "isTagEnabled",
                            java.lang.Long.TYPE
                        )
                    }

                    return sIsTagEnabledMethod!!.invoke(null, sTraceTagApp) as Boolean
                } catch (e: Exception) {
                    handleException("isTagEnabled", e)
                }
            }
            return false
        }

        /**
         * Reads the flash-available flag from the CameraCharacteristicsCompat held in f$0 and
         * reduces every failure to false.
         */
        @JvmStatic
        fun isFlashAvailable(characteristics: `Camera2CapturePipeline$$ExternalSyntheticLambda0`): Boolean {
            val available: Boolean? = try {
                (characteristics.`f$0` as CameraCharacteristicsCompat).get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
            } catch (e: BufferUnderflowException) {
                // The message text depends on whether the buffer underflow quirk is registered for
                // this device, but the result is false either way.
                if (DeviceQuirks.sQuirks.get(FlashAvailabilityBufferUnderflowQuirk::class.java) != null) {
                    `Options$Companion`.d(
                        "FlashAvailability",
                        String.format(
                            "Device is known to throw an exception while checking flash availability. Flash is not available. [Manufacturer: %s, Model: %s, API Level: %d].",
                            Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT
                        )
                    )
                } else {
                    `Options$Companion`.e(
                        "FlashAvailability",
                        String.format(
                            "Exception thrown while checking for flash availability on device not known to throw exceptions during this check. Please file an issue at https://issuetracker.google.com/issues/new?component=618491&template=1257717 with this error message [Manufacturer: %s, Model: %s, API Level: %d].\nFlash is not available.",
                            Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT
                        ),
                        e
                    )
                }
                false
            }
            // A missing key reads as null. The code reports it here, and the elvis below turns it
            // into false.
            if (available == null) {
                `Options$Companion`.w(
                    "FlashAvailability",
                    "Characteristics did not contain key FLASH_INFO_AVAILABLE. Flash is not available."
                )
            }
            return available ?: false
        }

        @JvmStatic
        fun isMainThread(): Boolean {
            // Compares thread identity with the main looper's thread, so it does not depend on any
            // thread name.
            return Looper.getMainLooper().thread === Thread.currentThread()
        }

        @JvmStatic
        fun isSupported(): Boolean {
            return BouncyCastlePlatform.isSupported
        }

        /**
         * Linear interpolation where t = 0 gives a and t = 1 gives b. With a = 10, b = 20 and t =
         * 0.25 the result is 7.5 + 5 = 12.5. Values of t outside 0..1 extrapolate without
         * clamping.
         */
        @JvmStatic
        fun lerp(a: Float, b: Float, t: Float): Float {
            return a * (1.0f - t) + b * t
        }

        /**
         * Before API 31 the pull is applied through onPull, and the full delta is reported as
         * consumed, because the older API returns no consumed amount.
         */
        @JvmStatic
        fun onPullDistance(edgeEffect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectCompat.Api31Impl.onPullDistance(edgeEffect, deltaDistance, displacement)
            }
            EdgeEffectCompat.Api21Impl.onPull(edgeEffect, deltaDistance, displacement)
            return deltaDistance
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun plus(context: CoroutineContext, other: CoroutineContext): CoroutineContext {
            // An empty other context returns context unchanged without folding. Otherwise each
            // element of other is folded into context in turn with the supplied combining
            // function.
            return if (other !== EmptyCoroutineContext) {
                other.fold(
                    context,
                    `FilesKt__UtilsKt$$ExternalSyntheticLambda0`(2)
                        as (CoroutineContext, CoroutineContext.Element) -> CoroutineContext
                )
            } else {
                context
            }
        }

        /**
         * Wraps the number in a JsonPrimitive before handing it to the builder's put.
         */
        @JvmStatic
        fun put(builder: ConnectionPool, key: String, value: Number) {
            builder.put(key, JsonPrimitive(value))
        }

        /**
         * String counterpart of the numeric put, wrapping the text in a JsonPrimitive as well.
         */
        @JvmStatic
        fun put(builder: ConnectionPool, key: String, value: String) {
            builder.put(key, JsonPrimitive(value))
        }

        @JvmStatic
        fun runOnMain(runnable: Runnable) {
            // On the main thread the runnable runs synchronously before this returns. On any other
            // thread it is only queued, so the caller does not wait for it.
            if (isMainThread()) {
                runnable.run()
                return
            }
            // A false result from post means the main looper would not accept the message, and it
            // surfaces as IllegalStateException.
            checkState("Unable to post to main thread", Handler(Looper.getMainLooper()).post(runnable))
        }

        /**
         * The counter name is cut to 127 characters first. Below API 29 the reflective method is
         * looked up once and cached, and it is called with whatever tag value isEnabled has
         * stored.
         */
        @JvmStatic
        fun setCounter(count: Int, counterName: String) {
            if (Build.VERSION.SDK_INT >= 29) {
                TraceApi29Impl.setCounter(count, truncatedTraceSectionLabel(counterName))
            } else {
                val truncatedName: String = truncatedTraceSectionLabel(counterName)
                try {
                    if (sTraceCounterMethod == null) {
                        sTraceCounterMethod = Trace::class.java.getMethod(
                            "traceCounter",
                            java.lang.Long.TYPE,
                            String::class.java,
                            Integer.TYPE
                        )
                    }
                    sTraceCounterMethod!!.invoke(null, sTraceTagApp, truncatedName, count)
                } catch (e: Exception) {
                    handleException("traceCounter", e)
                }
            }
        }

        /**
         * Runs the block at once on the calling thread, passing receiver and then coroutine, and
         * returns either its value or COROUTINE_SUSPENDED. A thrown exception is captured as
         * CompletedExceptionally so it goes through the same completion path.
         */
        @JvmStatic
        fun startUndispatchedOrReturn(
            coroutine: ScopeCoroutine<*>,
            receiver: ScopeCoroutine<*>,
            block: Function2<Any?, Any?, Any?>
        ): Any? {
            val result: Any? = try {
                block.invoke(receiver, coroutine)
            } catch (e: Throwable) {
                CompletedExceptionally(e, false)
            }
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            // The coroutine can complete only once. If children are still running, the caller sees
            // a suspension and does not get a value yet.
            val state = coroutine.makeCompletingOnce(result)
            if (state === COMPLETING_WAITING_CHILDREN) {
                return COROUTINE_SUSPENDED
            }
            // The completion callback runs before any exception is rethrown, so it runs for failed
            // results too.
            coroutine.afterCompletionUndispatched()
            if (state is CompletedExceptionally) {
                throw state.cause
            }
            return unboxState(state)
        }

        /**
         * Anything that is not a Result.Failure, including null, returns without effect.
         */
        @JvmStatic
        fun throwOnFailure(result: Any?) {
            if (result is Result.Failure) {
                throw result.exception
            }
        }

        /**
         * Labels of up to 127 characters pass through unchanged. A 200-character label keeps only
         * its first 127 characters.
         */
        @JvmStatic
        fun truncatedTraceSectionLabel(label: String): String {
            if (label.length <= 127) {
                return label
            }
            return label.substring(0, 127)
        }
    }
}
