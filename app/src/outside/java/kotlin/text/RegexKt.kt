/*
 * Collects stateless static helpers behind one abstract callback base, covering regex stepping,
 * task logging, X.500 name comparison, permission checks, edge
 * effects and biometric rules. areEqual pairs RDNs
 * through rdnAreEqual.
 */
package kotlin.text

import android.app.AppOpsManager
import android.app.Service
import android.content.Context
import android.graphics.Typeface
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.util.Log
import android.view.FocusFinder
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EdgeEffect
import androidx.biometric.BiometricManager
import androidx.camera.camera2.internal.CaptureCallbackContainer
import androidx.camera.camera2.internal.`CaptureSession$2`
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraCaptureCallbacks
import androidx.core.app.AppOpsManagerCompat
import androidx.core.os.BuildCompat
import androidx.core.os.HandlerCompat
import androidx.core.widget.EdgeEffectCompat
import androidx.core.widget.TextViewCompat
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.MainDesign.MainTab
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.sendConnectionsChanged
import com.github.kr328.clash.util.ChangeBus
import com.nemu.clashfest.clash.alpha.R
import java.io.Closeable
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate
import java.util.UUID
import java.util.regex.Matcher
import kotlin.ranges.navForMainTab
import kotlin.ranges.pageForMainTab
import kotlin.setDecorFitsSystemWindows
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import okhttp3.Cookie
import okhttp3.Dispatcher
import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import okio.ByteString.Companion.toByteString
import okio.Options
import org.bouncycastle.asn1.x500.RDN
import org.bouncycastle.asn1.x500.X500Name

// classId selects which of the merged implementations hashCode and toString behave as
abstract class RegexKt(@JvmField val classId: Int) {

    /**
     * Implementations receive failure, font-result and dispatcher-loaded events through these four
     * abstract callbacks.
     */
    abstract fun onFailed(throwable: Throwable)

    abstract fun onFontRetrievalFailed(reason: Int)

    abstract fun onFontRetrieved(typeface: Typeface, flag: Boolean)

    abstract fun onLoaded(dispatcher: Dispatcher)

    /**
     * For classId 25 the hash comes from the simple class name, so every instance of one concrete
     * class hashes alike, matching the name-based toString; other ids keep identity hashing.
     */
    override fun hashCode(): Int {
        return when (classId) {
            25 -> toString().hashCode()
            else -> super.hashCode()
        }
    }

    override fun toString(): String {
        return when (classId) {
            // The !! requires a named class, because anonymous or local classes give a null
            // simpleName.
            25 -> this::class.simpleName!!
            else -> super.toString()
        }
    }

    companion object {

        @JvmStatic
        fun findNext(matcher: Matcher, from: Int, input: String): MatcherMatchResult? {
            // find(from) resets the matcher and searches from index from, and a from outside the
            // input length throws. A miss gives null, and a hit wraps the matcher together with
            // the original input.
            return if (!matcher.find(from)) null else MatcherMatchResult(matcher, input)
        }

        @JvmStatic
        fun log(task: Task, queue: TaskQueue, message: String) {
            // Pads the message left-aligned to 22 characters so task names line up; queue "Q1",
            // message "scheduled" gives "Q1 scheduled             : name", logged at FINE.
            TaskRunner.logger.fine(queue.name + " " + String.format("%-22s", message) + ": " + task.name)
        }

        @JvmStatic
        fun areEqual(name: X500Name, other: X500Name): Boolean {
            // Names with different RDN counts can never pair one-to-one, so they are rejected
            // before any scanning.
            if (name.rdNs.size != other.rdNs.size) {
                return false
            }
            // The copy on the other side is consumed by nulling matched entries, so each of its
            // RDNs can satisfy at most one of ours. Cloning keeps those writes off the arrays
            // returned by rdNs.
            val ours = name.rdNs.clone()
            @Suppress("UNCHECKED_CAST")
            val theirs = other.rdNs.clone() as Array<RDN?>
            val firstTypeAndValue1 = ours[0].first
            val firstTypeAndValue2 = theirs[0]!!.first
            // When the first RDN types differ, the other name is scanned from the end. Example:
            // ours CN,O,C against theirs C,O,CN gives CN vs C, so the scan is reversed and CN
            // matches at index 2 at once. Both directions scan the whole array, so only the order
            // of matching changes.
            val reversed = firstTypeAndValue1 != null && firstTypeAndValue2 != null && !(firstTypeAndValue1.type.equals(firstTypeAndValue2.type))
            for (rdn in ours) {
                var found = false
                if (reversed) {
                    // Backward scan: stops at the first unused candidate that rdnAreEqual accepts
                    // and marks it used.
                    var lastIndex = theirs.size - 1
                    while (true) {
                        if (lastIndex < 0) {
                            break
                        }
                        val candidate = theirs[lastIndex]
                        if (candidate != null && rdnAreEqual(rdn, candidate)) {
                            theirs[lastIndex] = null
                            found = true
                            break
                        }
                        lastIndex--
                    }
                } else {
                    // Forward scan with the same consume-on-match rule.
                    var i = 0
                    while (true) {
                        if (i == theirs.size) {
                            break
                        }
                        val candidate = theirs[i]
                        if (candidate != null && rdnAreEqual(rdn, candidate)) {
                            theirs[i] = null
                            found = true
                            break
                        }
                        i++
                    }
                }
                // One RDN without an unused equal partner makes the names unequal. Since the
                // counts match and each match consumes one entry, getting through the loop means a
                // full one-to-one pairing.
                if (!found) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun checkSelfPermission(context: Context, permission: String): Int {
            val myPid = Process.myPid()
            val myUid = Process.myUid()
            var targetPackage = context.packageName
            val denied = -1
            if (context.checkPermission(permission, myPid, myUid) == -1) {
                return denied
            }
            // A permission with no associated app op is granted once the runtime check passes.
            val permissionToOp = AppOpsManager.permissionToOp(permission) ?: return 0
            // Without a package name, the first package registered for this uid is used, and a uid
            // with no packages counts as denied.
            if (targetPackage == null) {
                val packagesForUid = context.packageManager.getPackagesForUid(myUid)
                if (packagesForUid == null || packagesForUid.size <= 0) {
                    return denied
                }
                targetPackage = packagesForUid[0]
            }
            val currentUid = Process.myUid()
            val packageName = context.packageName
            val mode = if (currentUid == myUid && packageName == targetPackage) {
                // On API 29+ the op is checked for the calling uid and target package. Only when
                // that gives 0 (allowed) is it checked again for this uid under the context's op
                // package name. A missing AppOpsManager stands in as mode 1, so it never yields a
                // grant.
                if (Build.VERSION.SDK_INT >= 29) {
                    val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                    val callingUid = Binder.getCallingUid()
                    var checkOpNoThrow = if (appOpsManager == null) {
                        1
                    } else {
                        appOpsManager.checkOpNoThrow(permissionToOp, callingUid, targetPackage)
                    }
                    if (checkOpNoThrow == 0) {
                        val opPackageName = AppOpsManagerCompat.Api29Impl.getOpPackageName(context)
                        checkOpNoThrow = if (appOpsManager == null) {
                            1
                        } else {
                            appOpsManager.checkOpNoThrow(permissionToOp, myUid, opPackageName)
                        }
                    }
                    checkOpNoThrow
                } else {
                    // Earlier releases note the op as a proxy for the target package instead of
                    // only checking it.
                    context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(permissionToOp, targetPackage)
                }
            } else {
                context.getSystemService(AppOpsManager::class.java)!!.noteProxyOpNoThrow(permissionToOp, targetPackage)
            }
            // Every mode other than 0 collapses to -2.
            return if (mode == 0) 0 else -2
        }

        @JvmStatic
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            when {
                closeable == null -> {}
                cause == null -> closeable.close()
                else -> try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    cause.addSuppressed(closeException)
                }
            }
        }

        @JvmStatic
        fun createAsync(looper: Looper): Handler {
            if (Build.VERSION.SDK_INT >= 28) {
                return HandlerCompat.Api28Impl.`createAsync$1`(looper)
            }
            try {
                return Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType).newInstance(looper, null, true)
            } catch (e: IllegalAccessException) {
                // When the constructor cannot be found, accessed or instantiated, the fallback is
                // a plain synchronous Handler on the same looper.
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                return Handler(looper)
            } catch (e2: InstantiationException) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e2)
                return Handler(looper)
            } catch (e3: NoSuchMethodException) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e3)
                return Handler(looper)
            } catch (e4: InvocationTargetException) {
                // The constructor itself threw, so its cause is rethrown as is when unchecked and
                // wrapped in RuntimeException otherwise.
                val cause = e4.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                if (cause is Error) {
                    throw cause
                }
                throw RuntimeException(cause)
            }
        }

        @JvmStatic
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            val dx = (x1 - x2).toDouble()
            val dy = (y1 - y2).toDouble()
            return Math.sqrt(dy * dy + dx * dx).toFloat()
        }

        @JvmStatic
        fun distance(x1: Int, y1: Int, x2: Int, y2: Int): Float {
            val dx = (x1 - x2).toDouble()
            val dy = (y1 - y2).toDouble()
            return Math.sqrt(dy * dy + dx * dx).toFloat()
        }

        @JvmStatic
        fun formatDuration(nanos: Long): String {
            var res: String
            if (nanos > -999500000) {
                if (nanos <= -999500) {
                    res = (((nanos - 500000) / 1000000 )).toString() + " ms"
                } else if (nanos <= 0) {
                    res = (((nanos - 500) / 1000 )).toString() + " µs"
                } else if (nanos < 999500) {
                    res = (((nanos + 500) / 1000 )).toString() + " µs"
                } else if (nanos < 999500000) {
                    res = (((nanos + 500000) / 1000000 )).toString() + " ms"
                } else {
                    res = (((nanos + 500000000) / 1000000000 )).toString() + " s "
                }
            } else {
                res = (((nanos - 500000000) / 1000000000 )).toString() + " s "
            }
            return String.format("%6s", res)
        }

        @JvmStatic
        fun getApplicationContext(context: Context): Context {
            var applicationContext = context.applicationContext
            if (Build.VERSION.SDK_INT >= 34) {
                val deviceId1 = TextViewCompat.Api34Impl.`getDeviceId$1`(context)
                val deviceId2 = TextViewCompat.Api34Impl.`getDeviceId$1`(applicationContext)
                if (deviceId1 != deviceId2) {
                    applicationContext = TextViewCompat.Api34Impl.createDeviceContext(applicationContext, deviceId1)
                }
            }
            if (Build.VERSION.SDK_INT >= 30) {
                val attributionTag1 = BuildCompat.Api30Impl.getAttributionTag(context)
                val attributionTag2 = BuildCompat.Api30Impl.getAttributionTag(applicationContext)
                if (attributionTag1 != attributionTag2) {
                    applicationContext = BuildCompat.Api30Impl.createAttributionContext(applicationContext, attributionTag1)
                }
            }
            return applicationContext
        }

        @JvmStatic
        fun getDistance(edgeEffect: EdgeEffect): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectCompat.Api31Impl.getDistance(edgeEffect)
            }
            return 0.0f
        }

        @JvmStatic
        fun isDeviceCredentialAllowed(authenticators: Int): Boolean {
            return (authenticators and BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0
        }

        @JvmStatic
        fun isSupportedCombination(authenticators: Int): Boolean {
            return when (authenticators) {
                BiometricManager.Authenticators.BIOMETRIC_STRONG,
                BiometricManager.Authenticators.BIOMETRIC_WEAK -> true
                BiometricManager.Authenticators.DEVICE_CREDENTIAL -> Build.VERSION.SDK_INT >= 30
                BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL -> Build.VERSION.SDK_INT !in 28..29
                BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL -> true
                else -> false
            }
        }

        @JvmStatic
        fun onPullDistance(edgeEffect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectCompat.Api31Impl.onPullDistance(edgeEffect, deltaDistance, displacement)
            }
            EdgeEffectCompat.Api21Impl.onPull(edgeEffect, deltaDistance, displacement)
            return deltaDistance
        }

        @JvmStatic
        fun parseInetSocketAddress(address: String): InetSocketAddress {
            val url = URL("https://$address")
            return InetSocketAddress(InetAddress.getByName(url.host), url.port)
        }

        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun pin(certificate: X509Certificate?): String {
            require(certificate is X509Certificate) { "Certificate pinning requires X509 certificates" }
            return "sha256/" + certificate.publicKey.encoded.toByteString().sha256().base64()
        }

        @JvmStatic
        fun rdnAreEqual(rdn1: RDN, rdn2: RDN): Boolean {
            if (rdn1.size() != rdn2.size()) {
                return false
            }
            val typesAndValues1 = rdn1.getTypesAndValues()
            val typesAndValues2 = rdn2.getTypesAndValues()
            if (typesAndValues1.size != typesAndValues2.size) {
                return false
            }
            for (i in typesAndValues1.indices) {
                val atv1 = typesAndValues1[i]
                val atv2 = typesAndValues2[i]
                if (atv1 !== atv2) {
                    if (atv1 == null) {
                        return false
                    }
                    if (atv2 == null) {
                        return false
                    }
                    if (!atv1.getType().equals(atv2.getType())) {
                        return false
                    }
                    if (!Cookie.Companion.canonicalString(atv1.getValue()).equals(Cookie.Companion.canonicalString(atv2.getValue()))) {
                        return false
                    }
                }
            }
            return true
        }

        @JvmStatic
        fun renderTvSettingsEntries(design: MainDesign) {
            val binding = design.binding
            binding.mainSettingsTvToolsSwitch.setChecked(design.uiStore.tvAdvancedTools)
            binding.mainSettingsAppRoutingCard.setVisibility(if (design.activeTabs.contains(MainTab.Routing)) View.GONE else View.VISIBLE)
        }

        @JvmStatic
        fun round(value: Float): Int {
            return value.let { if (it < 0) it - 0.5f else it + 0.5f }.toInt()
        }

        @JvmStatic
        fun sum(values: IntArray): Int {
            var sum = 0
            for (element in values) {
                sum += element
            }
            return sum
        }

        @JvmStatic
        fun toCaptureCallback(callback: CameraCaptureCallback, result: ArrayList<Any?>) {
            if (callback is CameraCaptureCallbacks.ComboCameraCaptureCallback) {
                throw NullPointerException()
            }
            if (callback is CaptureCallbackContainer) {
                result.add(callback.mCaptureCallback)
            } else {
                result.add(`CaptureSession$2`(callback))
            }
        }
    }
}
