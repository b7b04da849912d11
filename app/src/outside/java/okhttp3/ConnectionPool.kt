/*
 * Wraps a single untyped delegate field and exposes many unrelated operations on it, each method
 * casting the delegate to the one type it works with: a JSON object for the typed field readers, a
 * zxing BitMatrix, GenericGF or MultiFormatReader for barcode location, error correction and
 * decoding, an OutputStream for ASN.1 length and tag encoding, and various Android, coroutine, TLS
 * and service objects for the other methods. The integer constructor, the companion create factory
 * or a direct write to delegate decides which methods can run, and any other one fails on its
 * cast. The JSON readers build on primitive and arr, the ASN.1 writers all funnel through the two
 * write methods, and the barcode geometry methods call down to a Bresenham pixel walk. The
 * companion holds stateless helpers: ASN.1 length and identifier sizing.
 */
package okhttp3

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.design.dialog.AppBottomSheetDialog
import com.google.android.material.R
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.internal.MaterialCheckable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.common.reedsolomon.GenericGF
import com.google.zxing.common.reedsolomon.GenericGFPoly
import com.google.zxing.common.reedsolomon.ReedSolomonException
import com.google.zxing.pdf417.decoder.ec.ModulusGF
import com.google.zxing.qrcode.detector.AlignmentPattern
import com.google.zxing.qrcode.detector.AlignmentPatternFinder
import com.google.zxing.qrcode.detector.FinderPattern
import fi.iki.elonen.NanoHTTPD
import kotlin.text.CharsKt
import kotlin.text.RegexKt
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnectionPool
import okio.ByteString
import org.bouncycastle.asn1.ASN1Encodable
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.DEROutputStream
import org.bouncycastle.asn1.DLOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.ServerSocket
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLServerSocketFactory

/**
 * Every override reads delegate as a different type: perform expects a SwipeDismissBehavior and
 * onApplyWindowInsets an AppBottomSheetDialog. So one
 * instance can serve only the interface whose delegate it was given.
 */
open class ConnectionPool : AccessibilityViewCommand, OnApplyWindowInsetsListener,
    MaterialButton.OnPressedChangeListener, MaterialCheckable.OnCheckedChangeListener {
    /**
     * Public and mutable so callers and the companion factory can set it after construction; a
     * null or wrongly typed value makes the first cast in any method throw.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Leaves delegate null, so it must be assigned before any method that casts it is called; the
     * companion create does this with a shape model.
     */
    constructor()

    /**
     * Stores the given object unchanged; no type is checked here, only later at each method's
     * cast.
     */
    constructor(o: Any?) {
        delegate = o
    }

    /**
     * Builds a fresh delegate chosen by kind; any value not matched below, zero included, yields a
     * RealConnectionPool built from TaskRunner.INSTANCE and TimeUnit.MINUTES.
     */
    constructor(kind: Int) {
        when (kind) {
            8 -> {
                // A reader whose hints allow QR codes only, ready for decode.
                val reader = MultiFormatReader()
                reader.setHints(
                    Collections.singletonMap(
                        DecodeHintType.POSSIBLE_FORMATS,
                        Collections.singletonList(BarcodeFormat.QR_CODE)
                    )
                )
                delegate = reader
            }
            21 -> delegate = ModulusGF.PDF417_GF
            // Initial capacity 16; being concurrent, it can be read and written from several
            // threads without outside locking.
            24 -> delegate = ConcurrentHashMap<Any, Any>(16)
            // Insertion-ordered set used by connected, which removes routes from it under this
            // object's lock.
            26 -> delegate = LinkedHashSet<Any?>()
            28 -> delegate = ByteString.Companion
            else -> delegate = RealConnectionPool(TaskRunner.INSTANCE, TimeUnit.MINUTES)
        }
    }

    /**
     * Measures the module size along the line joining two finder-pattern centers, scanning out
     * from each center toward the other and dividing each scan by 7 to get one module. With both
     * scans good, e.g. 70 and 84 pixels, the result is (70 + 84) / 14 = 11; if only one is NaN the
     * other alone is used, and if both are NaN the result is NaN.
     */
    fun calculateModuleSizeOneWay(pattern: FinderPattern, otherPattern: FinderPattern): Float {
        // NaN if either direction of the scan found no black-white-black run, because NaN plus any
        // number stays NaN.
        val moduleSizeEst1: Float = sizeOfBlackWhiteBlackRunBothWays(
            pattern.x.toInt(),
            pattern.y.toInt(),
            otherPattern.x.toInt(),
            otherPattern.y.toInt()
        )
        val moduleSizeEst2: Float = sizeOfBlackWhiteBlackRunBothWays(
            otherPattern.x.toInt(),
            otherPattern.y.toInt(),
            pattern.x.toInt(),
            pattern.y.toInt()
        )
        if (moduleSizeEst1.isNaN()) {
            // Case 1: One run has no left arm (BWB run), could be fuzzy 0th module or QR code corner.
            // Since the other run gives a good estimate and is from the same center module,
            // we can assume the other estimate is the same.
            // For easier computation we will return the other run normalized to 7 modules.
            return moduleSizeEst2 / 7.0f
        }
        if (moduleSizeEst2.isNaN()) {
            // Case 1 reversed
            return moduleSizeEst1 / 7.0f
        }
        // Case 2: Both runs have a left arm, estimate is good
        // Take normalized average of both runs and return
        return (moduleSizeEst1 + moduleSizeEst2) / 14.0f
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun connected(route: Route) {
        (delegate as LinkedHashSet<Route>).remove(route)
    }

    /**
     * Decodes one camera frame: the bytes become a luminance source, are binarized with
     * HybridBinarizer and passed to the MultiFormatReader delegate. Returns the decoded text, or
     * null when no barcode is found; any other exception from decoding propagates to the caller.
     */
    fun decode(
        dataWidth: Int,
        dataHeight: Int,
        imageFormat: Int,
        data: ByteArray
    ): String? {
        var str: String? = null
        // The cast throws unless the pool was built with kind 8 or handed a reader directly.
        val multiFormatReader = delegate as MultiFormatReader
        val source = PlanarYUVLuminanceSource(data, dataWidth, dataHeight, dataHeight, imageFormat)
        try {
            val bitmap = BinaryBitmap(HybridBinarizer(source))
            // decodeInternal works from the reader list, so when none has been set up yet
            // setHints(null) is called first to build one.
            if (multiFormatReader.readers == null) {
                multiFormatReader.setHints(null)
            }
            str = multiFormatReader.decodeInternal(bitmap).text
            return str
        } catch (e: NotFoundException) {
            // Finding no barcode in the frame is a normal outcome, not an error; str is still null
            // on this path.
            return str
        } finally {
            // Runs on every path, success or failure, so state left by this frame does not carry
            // into the next decode on the same reader.
            multiFormatReader.reset()
        }
    }

    /**
     * Corrects a Reed-Solomon codeword in place over the GenericGF delegate using twoS check
     * symbols and returns how many symbols it changed; 0 means every syndrome was zero and
     * dataInts is untouched. It computes syndromes, runs the extended Euclidean algorithm for the
     * locator sigma and evaluator omega, finds sigma's roots by trying every nonzero field
     * element, then applies Forney's formula. Throws ReedSolomonException when the locator is
     * inconsistent, its roots do not match its degree, or an error lies outside the codeword.
     */
    @Throws(ReedSolomonException::class)
    fun decodeWithECCount(dataInts: IntArray, twoS: Int): Int {
        // An empty codeword has no polynomial to evaluate, so it is rejected before anything else.
        if (dataInts.isEmpty()) {
            throw IllegalArgumentException()
        }
        // Positions are later computed from the full dataInts length, so the stripped copy serves
        // evaluation only; e.g. [0, 0, 5, 3] evaluates as [5, 3], and an all-zero input such as
        // [0, 0, 0] as the single term [0].
        val length = dataInts.size
        // Leading zero coefficients are dropped before evaluating the received polynomial
        val toReceived: IntArray = if (length > 1 && dataInts[0] == 0) {
            var firstNonZero = 1
            while (firstNonZero < length && dataInts[firstNonZero] == 0) {
                firstNonZero++
            }
            if (firstNonZero == length) {
                intArrayOf(0)
            } else {
                val max = length - firstNonZero
                val toReceived2 = IntArray(max)
                System.arraycopy(dataInts, firstNonZero, toReceived2, 0, max)
                toReceived2
            }
        } else {
            dataInts
        }

        // Syndromes
        val field = delegate as GenericGF
        val syndrome = IntArray(twoS)
        var noError = true
        for (exp in 0 until twoS) {
            // The syndrome for step exp is the received polynomial evaluated at alpha to the power
            // generatorBase + exp, read from the field's exp table.
            val a = field.expTable[field.generatorBase + exp]
            val sum = when (a) {
                // At zero only the constant term, the last coefficient, survives.
                0 -> toReceived[toReceived.size - 1]
                // At one every power equals one, so the value is the field sum of all
                // coefficients, which is XOR in characteristic two.
                1 -> {
                    var result = 0
                    for (coefficient in toReceived) {
                        result = result xor coefficient
                    }
                    result
                }
                else -> {
                    // Horner's rule from the highest-degree coefficient: each step multiplies by a
                    // and adds the next coefficient with XOR.
                    var result = toReceived[0]
                    for (k in 1 until toReceived.size) {
                        result = field.multiply(a, result) xor toReceived[k]
                    }
                    result
                }
            }
            // Stored in reverse so syndrome[0] holds the highest power, matching the
            // most-significant-first coefficient order GenericGFPoly takes; with twoS = 4 the exp
            // = 0 syndrome lands in slot 3.
            syndrome[(twoS - 1) - exp] = sum
            if (sum != 0) {
                noError = false
            }
        }
        // A zero syndrome vector means the data is already a valid codeword, so none of the work
        // below runs.
        if (noError) {
            return 0
        }

        // Euclidean algorithm
        var rLast = GenericGFPoly(field, syndrome)
        // Starts the Euclidean algorithm with x^twoS and the syndrome polynomial; the swap below
        // makes rLast the one of higher degree, so the first division is by the lower-degree
        // polynomial.
        var r = field.buildMonomial(twoS, 1)
        if (r.degree >= rLast.degree) {
            val temp = r
            r = rLast
            rLast = temp
        }
        // t starts at 1 and tLast at 0; after each division t is the running multiplier of the
        // syndrome polynomial, and its final value becomes sigma.
        var tLast = field.zero
        var t = field.one
        // Continues while r has degree at least half of twoS, e.g. for twoS = 4 until deg r drops
        // to 1 or below; the remainder left at that point serves as omega.
        while (r.degree * 2 >= twoS) {
            val rLastLast = rLast
            val tLastLast = tLast
            rLast = r
            tLast = t
            // The next step divides by rLast, which is impossible when it is the zero polynomial.
            if (rLast.isZero) {
                throw ReedSolomonException("r_{i-1} was zero")
            }
            r = rLastLast
            var q = field.zero
            // Inverse of rLast's leading coefficient, so each scale below cancels r's leading term
            // exactly.
            val dltInverse = field.inverse(rLast.getCoefficient(rLast.degree))
            // Polynomial long division of rLastLast by rLast: q collects the quotient terms while
            // r is reduced to the remainder.
            while (r.degree >= rLast.degree && !r.isZero) {
                val degreeDiff = r.degree - rLast.degree
                val scale = field.multiply(r.getCoefficient(r.degree), dltInverse)
                q = q.addOrSubtract(field.buildMonomial(degreeDiff, scale))
                r = r.addOrSubtract(rLast.multiplyByMonomial(degreeDiff, scale))
            }
            // t_i = q * t_(i-1) + t_(i-2); addOrSubtract serves as both because the field has
            // characteristic two.
            t = q.multiply(tLast).addOrSubtract(tLastLast)
            // A remainder not strictly smaller than the divisor means the division made no
            // progress; this is reported as IllegalStateException, not ReedSolomonException.
            if (r.degree >= rLast.degree) {
                throw IllegalStateException("Division algorithm failed to reduce polynomial? r: " + r + ", rLast: " + rLast)
            }
        }
        // sigma must be normalised to constant term 1, and a zero constant term has no inverse, so
        // decoding stops.
        val sigmaTildeAtZero = t.getCoefficient(0)
        if (sigmaTildeAtZero == 0) {
            throw ReedSolomonException("sigmaTilde(0) was zero")
        }
        // Scaling t and r by the same inverse keeps their ratio, giving sigma(0) = 1 and the
        // matching omega.
        val inverse = field.inverse(sigmaTildeAtZero)
        val sigma = t.multiply(inverse)
        val omega = r.multiply(inverse)

        // Error locations: roots of the error locator
        val numErrors = sigma.degree
        // The locator's degree is taken as the error count; a degree of 0 leaves the array empty,
        // nothing is changed and 0 is returned.
        val errorLocations: IntArray
        // With one error sigma is 1 + X x, so X is simply its x coefficient and no search is
        // needed.
        if (numErrors == 1) {
            errorLocations = intArrayOf(sigma.getCoefficient(1))
        } else {
            errorLocations = IntArray(numErrors)
            var e = 0
            var k = 1
            // Chien-style search: every nonzero element k is tried, a root k marks an error at
            // location 1/k, and the loop stops as soon as numErrors roots are found.
            while (k < field.size && e < numErrors) {
                if (sigma.evaluateAt(k) == 0) {
                    errorLocations[e] = field.inverse(k)
                    e++
                }
                k++
            }
            // Fewer roots than the degree means the locator does not match the data, so nothing is
            // corrected.
            if (e != numErrors) {
                throw ReedSolomonException("Error locator degree does not match number of roots")
            }
        }

        // Error magnitudes
        val s = errorLocations.size
        val errorMagnitudes = IntArray(s)
        // Forney's formula: magnitude k is omega(1/X_k) divided by the product over j != k of (1 +
        // X_j / X_k).
        for (k in 0 until s) {
            val xiInverse = field.inverse(errorLocations[k])
            var denominator = 1
            for (j in 0 until s) {
                if (k != j) {
                    val term = field.multiply(errorLocations[j], xiInverse)
                    // Adds 1 in the field by flipping the low bit, the same as term xor 1: 6
                    // becomes 7 and 5 becomes 4.
                    val termPlus1 = if ((term and 1) == 0) term or 1 else term and 1.inv()
                    denominator = field.multiply(denominator, termPlus1)
                }
            }
            errorMagnitudes[k] = field.multiply(omega.evaluateAt(xiInverse), field.inverse(denominator))
            // With a nonzero generator base the formula carries an extra factor of 1/X_k.
            if (field.generatorBase != 0) {
                errorMagnitudes[k] = field.multiply(errorMagnitudes[k], xiInverse)
            }
        }

        for (k in errorLocations.indices) {
            val location = errorLocations[k]
            // Location 0 has no logarithm, so it cannot be mapped to a position.
            if (location == 0) {
                throw IllegalArgumentException()
            }
            // The log of a location is the power of x counted from the end: in a 10-symbol
            // codeword a location with log 3 fixes dataInts[6]. The full length is used, stripped
            // leading zeros included.
            val position = dataInts.size - 1 - field.logTable[location]
            // A power beyond the codeword's length points outside the data, so the correction is
            // refused.
            if (position < 0) {
                throw ReedSolomonException("Bad error location")
            }
            // Corrections are applied in place by XOR, so dataInts itself becomes the corrected
            // output.
            dataInts[position] = dataInts[position] xor errorMagnitudes[k]
        }
        return errorLocations.size
    }

    /**
     * Looks for a QR alignment pattern in a window around an estimated center, allowanceFactor
     * modules each way and clamped to the image. Rows are scanned from the window's middle
     * outward, and a run is returned as soon as AlignmentPatternFinder confirms it; failing that,
     * the first candidate it recorded is returned. Throws NotFoundException when the window is too
     * small or nothing was seen.
     */
    @Throws(NotFoundException::class)
    fun findAlignmentInRegion(
        overallEstModuleSize: Float, estAlignmentX: Int, estAlignmentY: Int, allowanceFactor: Float
    ): AlignmentPattern {
        // Example: module size 4 and factor 4 give an allowance of 16 pixels, so an estimate at x
        // = 10 spans columns 0 to 26 after clamping.
        val allowance = (allowanceFactor * overallEstModuleSize).toInt()
        val alignmentAreaLeftX = Math.max(0, estAlignmentX - allowance)
        val bitMatrix = delegate as BitMatrix
        val alignmentAreaRightX = Math.min(bitMatrix.width - 1, estAlignmentX + allowance)
        // A window narrower than three modules cannot hold the pattern's three-module run, so the
        // search is abandoned.
        if (alignmentAreaRightX - alignmentAreaLeftX < overallEstModuleSize * 3) {
            throw NotFoundException.getNotFoundInstance()
        }
        val alignmentAreaTopY = Math.max(0, estAlignmentY - allowance)
        val alignmentAreaBottomY = Math.min(bitMatrix.height - 1, estAlignmentY + allowance)
        if (alignmentAreaBottomY - alignmentAreaTopY < overallEstModuleSize * 3) {
            throw NotFoundException.getNotFoundInstance()
        }
        val finder = AlignmentPatternFinder(
            this.delegate as BitMatrix,
            alignmentAreaLeftX,
            alignmentAreaTopY,
            alignmentAreaRightX - alignmentAreaLeftX,
            alignmentAreaBottomY - alignmentAreaTopY,
            overallEstModuleSize,
        )
        // maxJ is one past the window's last column and middleI its center row.
        val maxJ = finder.width + finder.startX
        val middleI = finder.startY + finder.height / 2
        val stateCount = IntArray(3)
        for (iGen in 0 until finder.height) {
            // Alternates around the middle: iGen 0, 1, 2, 3, 4 map to offsets 0, -1, +1, -2, +2,
            // so rows nearest the estimate are tried first.
            val i = middleI + (if (iGen and 0x01 == 0) ((iGen + 1) / 2) else -((iGen + 1) / 2))
            // Counts restart per row; state 0 counts white, 1 black and 2 white, the profile
            // around the pattern's central black module.
            stateCount[0] = 0
            stateCount[1] = 0
            stateCount[2] = 0
            var j = finder.startX
            // Burn off leading white pixels before anything else; if we start in the middle of
            // a white run, it doesn't make sense to count its length, since we don't know if the
            // white run continued to the left of the start point
            while (j < maxJ && !finder.image.get(j, i)) {
                j++
            }
            // After the burn-off the first pixel is black, so state 0 moves to 1 straight away
            // with stateCount[0] still 0.
            var currentState = 0
            while (j < maxJ) {
                if (finder.image.get(j, i)) {

                    // Black pixel
                    if (currentState == 1) { // Counting black pixels
                        stateCount[currentState]++
                    } else { // Counting white pixels
                        if (currentState == 2) { // A winner?
                            // A black pixel after the trailing white run closes a
                            // white-black-white sequence, which is tested for matching
                            // proportions.
                            if (finder.foundPatternCross(stateCount)) { // Yes
                                val confirmed = finder.handlePossibleCenter(i, j, stateCount)
                                if (confirmed != null) {
                                    return confirmed
                                }
                            }
                            // Not confirmed: the trailing white becomes the new leading white and
                            // this black pixel starts the next black run, so overlapping
                            // candidates are still seen.
                            stateCount[0] = stateCount[2]
                            stateCount[1] = 1
                            stateCount[2] = 0
                            currentState = 1
                        } else {
                            stateCount[++currentState]++
                        }
                    }
                } else { // White pixel
                    // A white pixel after black moves on to the trailing white count; in states 0
                    // and 2 it just extends the current white run.
                    if (currentState == 1) { // Counting black pixels
                        currentState++
                    }
                    stateCount[currentState]++
                }
                j++
            }
            // A row that ends during the trailing white still gets one check, with maxJ as the end
            // column.
            if (finder.foundPatternCross(stateCount)) {
                val confirmed = finder.handlePossibleCenter(i, maxJ, stateCount)
                if (confirmed != null) {
                    return confirmed
                }
            }
        }

        // Hmm, nothing we saw was observed and confirmed twice. If we had
        // any guess at all, return it.
        if (finder.possibleCenters.isEmpty()) {
            throw NotFoundException.getNotFoundInstance()
        }
        // Unconfirmed fallback: the first candidate the finder recorded.
        return finder.possibleCenters[0]
    }

    /**
     * Wraps the OutputStream delegate in a DER stream; getDLSubStream below does the same with a
     * DL stream.
     */
    fun getDERSubStream() =
        DEROutputStream(delegate as OutputStream)

    fun getDLSubStream() =
        DLOutputStream(delegate as OutputStream)

    /**
     * Keeps exactly one edge-to-edge callback on the sheet's behavior: the one built from the
     * previous insets is removed before a new one from the current insets is tied to the dialog's
     * window and added. The insets are returned unchanged, so they are not consumed here.
     */
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val this_ = delegate as AppBottomSheetDialog
        val previousCallback = this_.edgeToEdgeCallback
        if (previousCallback != null) {
            this_.behavior.callbacks.remove(previousCallback)
        }
        val edgeToEdgeCallback =
            BottomSheetDialog.EdgeToEdgeCallback(
                this_.bottomSheet,
                insets
            )
        this_.edgeToEdgeCallback = edgeToEdgeCallback
        edgeToEdgeCallback.setWindow(this_.window)
        this_.behavior.addBottomSheetCallback(edgeToEdgeCallback)

        return insets
    }

    /**
     * Accessibility dismiss action: if the behavior allows dismissing this view, it is moved one
     * full width sideways, made transparent and the listener is told, all at once with no
     * animation. Returns false otherwise, so the action counts as not handled.
     */
    override fun perform(view: View): Boolean {
        val dismissBehavior = delegate as SwipeDismissBehavior<*>
        if (dismissBehavior.canSwipeDismissView(view)) {
            val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val direction = dismissBehavior.swipeDirection
            // Direction 0 under right-to-left, or 1 under left-to-right, moves the view left by
            // its width; every other combination moves it right.
            val targetX = if ((direction == 0 && isRtl) || (direction == 1 && !isRtl)) -view.width else view.width

            view.offsetLeftAndRight(targetX)
            view.alpha = 0.0f

            // The listener is optional; with none set the view is still hidden.
            dismissBehavior.listener?.onDismiss(view)
            return true
        }
        return false
    }

    /**
     * Walks the pixel line from (fromX, fromY) toward (toX, toY) on the BitMatrix delegate and
     * returns the distance at which a black, white, black run ends, where the second black turns
     * white; NaN if the walk never reached the second black. Steep lines are walked with x and y
     * swapped so each iteration steps one pixel along the longer axis.
     */
    fun sizeOfBlackWhiteBlackRun(
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ): Float {
        var fromX = fromX
        var fromY = fromY
        var toX = toX
        var toY = toY
        // Mild variant of Bresenham's algorithm
        val steep = Math.abs(toY - fromY) > Math.abs(toX - fromX)
        if (steep) {
            var temp = fromX
            fromX = fromY
            fromY = temp
            temp = toX
            toX = toY
            toY = temp
        }
        val dx = Math.abs(toX - fromX)
        val dy = Math.abs(toY - fromY)
        // error starts at -dx/2 and gains dy per pixel, and y steps whenever it turns positive;
        // with dx = 10 and dy = 3 it goes -5, -2, 1, so y first moves after the second pixel
        // visited.
        var error = -dx / 2
        val xstep = if (fromX < toX) 1 else -1
        val ystep = if (fromY < toY) 1 else -1

        // In black pixels, looking for white, first or second time.
        var state = 0
        // Loop up until x == toX, but not beyond
        val xLimit = toX + xstep
        var x = fromX
        var y = fromY
        while (x != xLimit) {
            // x and y are walk coordinates; swapping them back gives the real image position to
            // read.
            val realX = if (steep) y else x
            val realY = if (steep) x else y

            // Does current pixel mean we have moved white to black or vice versa?
            // Scanning black in state 0,2 and white in state 1, so if we find the wrong
            // color, advance to next state or end if we are in state 2 already
            if ((state == 1) == (delegate as BitMatrix).get(realX, realY)) {
                if (state == 2) {
                    return RegexKt.distance(x, y, fromX, fromY)
                }
                state++
            }
            error += dy
            if (error > 0) {
                // Stops once the minor axis has reached the target row, so y never overshoots toY.
                if (y == toY) {
                    break
                }
                y += ystep
                error -= dx
            }
            x += xstep
        }
        // Found black-white-black; give the benefit of the doubt that the next pixel outside the image
        // is "white" so this last point at (toX+xStep,toY) is the right ending. This is really a
        // small approximation; (toX+xStep,toY+yStep) might be really correct. Ignore this.
        if (state == 2) {
            return RegexKt.distance(toX + xstep, toY, fromX, fromY)
        }
        // else we didn't find even black-white-black; no estimate is really possible
        return Float.NaN
    }

    /**
     * Adds a scan toward (toX, toY) to a scan in the mirrored direction from the same start,
     * shortening the mirrored end so it stays inside the image.
     */
    fun sizeOfBlackWhiteBlackRunBothWays(
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ): Float {
        var result =
            sizeOfBlackWhiteBlackRun(fromX, fromY, toX, toY)

        // Now count other way -- don't run off image though of course
        val image = delegate as BitMatrix
        var scale = 1.0f
        // Mirror of the target through the start; when it falls outside, scale records the
        // fraction of the vector that fits so the other coordinate can be cut the same way.
        // Example: fromX = 5, toX = 25 gives -15, so scale = 5 / 20 = 0.25 and otherToX = 0.
        var otherToX = fromX - (toX - fromX)
        if (otherToX < 0) {
            scale = fromX.toFloat() / (fromX - otherToX)
            otherToX = 0
        } else if (otherToX >= image.width) {
            scale = (image.width - 1 - fromX).toFloat() / (otherToX - fromX)
            otherToX = (image.width - 1)
        }
        // The y component is shortened by the x scale before its own bounds check.
        var otherToY = (fromY - (toY - fromY) * scale).toInt()

        // Reset so a y clamp can shorten the x component in turn; without a y clamp scale stays 1
        // and otherToX is unchanged.
        scale = 1.0f
        if (otherToY < 0) {
            scale = fromY.toFloat() / (fromY - otherToY)
            otherToY = 0
        } else if (otherToY >= image.height) {
            scale = (image.height - 1 - fromY).toFloat() / (otherToY - fromY)
            otherToY = (image.height - 1)
        }
        otherToX = (fromX + (otherToX - fromX) * scale).toInt()

        // If either direction found no run the sum is NaN, which calculateModuleSizeOneWay tests
        // for.
        result += sizeOfBlackWhiteBlackRun(fromX, fromY, otherToX, otherToY)

        // Middle pixel is double-counted this way; subtract 1
        return result - 1f
    }

    /**
     * Every ASN.1 writer below ends here or in the three-argument write, so the delegate must be
     * an OutputStream for all of them.
     */
    @Throws(IOException::class)
    fun write(b: Int) {
        (delegate as OutputStream).write(b)
    }

    /**
     * Writes an ASN.1 definite length: under 128 as one byte, otherwise the length's bytes
     * big-endian after a header byte of 0x80 plus their count. Example: 300 is 0x012C, written as
     * 82 01 2C, and getLengthOfDL(300) gives the same 3.
     */
    @Throws(IOException::class)
    fun writeDL(length0: Int) {
        if (length0 < 128) {
            write(length0)
        } else {
            var length = length0
            // Five bytes hold a four-byte Int plus the header; filling from the end makes the
            // bytes come out most significant first.
            val stack = ByteArray(5)
            var pos = stack.size

            do {
                stack[--pos] = length.toByte()
                length = length ushr 8
            } while (length != 0)

            // Kotlin's infix or binds looser than minus, so this is the byte count or 0x80, e.g. 2
            // gives 0x82.
            val header = stack.size - pos or 0x80
            stack[--pos] = header.toByte()

            write(stack, pos, stack.size - pos)
        }
    }

    /**
     * Each element is encoded with its own identifier, as the true argument requests.
     */
    @Throws(IOException::class)
    fun writeElements(elements: Array<ASN1Encodable>) {
        for (element in elements) {
            element.toASN1Primitive().encode(this, true)
        }
    }

    /**
     * Definite-length form: the identifier byte when withID, the length of contentsElements, then
     * the bytes themselves.
     */
    @Throws(IOException::class)
    fun writeEncodingDL(identifier: Int, withID: Boolean, contentsElements: ByteArray) {
        writeIdentifier(identifier, withID)
        writeDL(contentsElements.size)
        write(contentsElements, 0, contentsElements.size)
    }

    /**
     * Indefinite-length form: after the identifier, 0x80 says no length is given, the elements
     * follow, and two zero bytes mark the end of contents. Nothing is buffered, so the content
     * size need not be known in advance.
     */
    @Throws(IOException::class)
    fun writeEncodingIL(withID: Boolean, identifier: Int, contentsElements: Array<ASN1Encodable>) {
        writeIdentifier(identifier, withID)

        write(0x80)

        writeElements(contentsElements)

        write(0x00)
        write(0x00)
    }

    /**
     * Writes the whole tag as a single byte, and nothing when withID is false.
     */
    @Throws(IOException::class)
    fun writeIdentifier(tag: Int, withID: Boolean) {
        if (withID) {
            write(tag)
        }
    }

    /**
     * Writes an identifier from leading bits b and tag number tagNo. Below 31 the number fits in
     * the low five bits of one byte; from 31 up, the first byte has those five bits set and the
     * number follows in base-128 groups, each but the last flagged with 0x80. Example: tag 200
     * writes b or 0x1F, then 0x81, then 0x48, three bytes, as getLengthOfIdentifier(200) predicts.
     */
    @Throws(IOException::class)
    fun writeIdentifier(b: Int, tagNo: Int) {
        if (tagNo < 31) {
            write(b or tagNo)
        } else {
            // High tag numbers follow in base 128, most significant group first
            val stack = ByteArray(6)
            // Six bytes cover the lead byte plus five seven-bit groups, enough for any
            // non-negative Int.
            var pos = stack.size
            var tag = tagNo

            // The lowest group goes in first without the continuation bit; higher groups are
            // placed before it with the bit set.
            stack[--pos] = (tag and 0x7F).toByte()
            while (tag > 127) {
                tag = tag ushr 7
                stack[--pos] = (tag and 0x7F or 0x80).toByte()
            }

            stack[--pos] = (b or 0x1F).toByte()

            write(stack, pos, stack.size - pos)
        }
    }

    /**
     * Encodes with the identifier included; writePrimitives does the same for each element in
     * order.
     */
    @Throws(IOException::class)
    fun writePrimitive(primitive: ASN1Primitive) {
        primitive.encode(this, true)
    }

    @Throws(IOException::class)
    fun writePrimitives(primitives: Array<ASN1Primitive>) {
        for (primitive in primitives) {
            primitive.encode(this, true)
        }
    }

    @Throws(IOException::class)
    fun write(bytes: ByteArray, off: Int, len: Int) {
        (delegate as OutputStream).write(bytes, off, len)
    }

    companion object {
        /**
         * Reads insets, colours and a shape appearance from a style resource and returns a pool
         * whose delegate is the built ShapeAppearanceModel; of everything read, only that model is
         * kept, and the insets serve only the calls at the end.
         */
        @JvmStatic
        fun create(context: Context, styleResId: Int): ConnectionPool {
            Cookie.Companion.checkArgument(
                "Cannot create a CalendarItemStyle with a styleResId of 0",
                styleResId != 0
            )
            val attributesRes =
                context.obtainStyledAttributes(styleResId, R.styleable.MaterialCalendarItem)
            val itemInset =
                attributesRes.getDimensionPixelOffset(0, 0)
            val itemVerticalInset =
                attributesRes.getDimensionPixelOffset(2, 0)
            val itemHorizontalInset =
                attributesRes.getDimensionPixelOffset(1, 0)
            // Attribute indices 0, 2, 1 and 3 fill left, top, right and bottom, in that order.
            val itemInsets =
                Rect(
                    itemInset,
                    itemVerticalInset,
                    itemHorizontalInset,
                    attributesRes.getDimensionPixelOffset(3, 0)
                )
            CharsKt.getColorStateList(context, attributesRes, 4)
            CharsKt.getColorStateList(context, attributesRes, 9)
            CharsKt.getColorStateList(context, attributesRes, 7)
            attributesRes.getDimensionPixelSize(8, 0)
            // Built from the resource ids at indices 5 and 6, each 0 when the style leaves it
            // unset.
            val shapeAppearanceModel =
                ShapeAppearanceModel.builder(
                    context,
                    attributesRes.getResourceId(5, 0),
                    attributesRes.getResourceId(6, 0)
                )
                    .build()
            // Recycled only after every read, since a TypedArray must not be used once recycled.
            attributesRes.recycle()
            val pool = ConnectionPool()
            // Each inset goes through Cookie.Companion.checkArgumentNonnegative after the
            // attributes are released, and only then is the model stored and the pool returned.
            Cookie.Companion.checkArgumentNonnegative(itemInsets.left)
            Cookie.Companion.checkArgumentNonnegative(itemInsets.top)
            Cookie.Companion.checkArgumentNonnegative(itemInsets.right)
            Cookie.Companion.checkArgumentNonnegative(itemInsets.bottom)
            pool.delegate = shapeAppearanceModel
            return pool
        }

        /**
         * Counts the bytes writeDL emits for a length: one below 128, else a header byte plus one
         * per byte of the value. Example: 200 gives 2 and 70000 gives 4.
         */
        @JvmStatic
        fun getLengthOfDL(length: Int): Int {
            var count = 1

            if (length < 128) {
                return count
            }

            var remaining = length
            do {
                ++count
                remaining = remaining ushr 8
            } while (remaining != 0)

            return count
        }

        /**
         * Total encoded size with a one-byte tag when withTag: 300 content bytes with a tag take 1
         * + 3 + 300 = 304.
         */
        @JvmStatic
        fun getLengthOfEncodingDL(contentsLength: Int, withTag: Boolean): Int {
            return (if (withTag) 1 else 0) +
                getLengthOfDL(contentsLength) + contentsLength
        }

        /**
         * Byte count of the identifier writeIdentifier(b, tagNo) writes: 1 below 31, else a lead
         * byte plus one per seven-bit group. Example: 31 gives 2, 200 gives 3 and 20000 gives 4.
         */
        @JvmStatic
        fun getLengthOfIdentifier(tagNo: Int): Int {
            if (tagNo < 31) {
                return 1
            }

            // Starts at 2 for the lead byte and the lowest group, adding one for each further
            // group the shifts reveal.
            var count = 2
            var remaining = tagNo

            while (true) {
                remaining = remaining ushr 7
                if (remaining == 0) {
                    return count
                }
                ++count
            }
        }
    }
}
