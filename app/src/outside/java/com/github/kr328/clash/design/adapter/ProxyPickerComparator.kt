package com.github.kr328.clash.design.adapter

import android.graphics.RectF
import android.util.Rational

import java.util.Comparator

/** Breaks ties by the displayed group name. */
fun Comparator<ProxyPickerRow>.thenByGroupName(comparator: Comparator<in String>): Comparator<ProxyPickerRow> =
    thenBy(comparator) { displayGroupName(it.groupName) }

/** Breaks ties by the node title, or by the node name when the title is blank. */
fun Comparator<ProxyPickerRow>.thenByTitle(comparator: Comparator<in String>): Comparator<ProxyPickerRow> =
    thenBy(comparator) { it.proxy.title.ifBlank { it.proxy.name } }

/**
 * Orders aspect ratios by their mapping area inside the full field of view: ratios whose area
 * covers the target area come first (smallest area first), the rest by the largest overlap.
 */
class AspectRatioMappingAreaComparator(
    targetRatio: Rational,
    fullFovRatio: Rational?,
) : Comparator<Rational> {
    /**
     * Without a known full field of view, 4:3 is assumed.
     */
    private val fullFovRatio: Rational = fullFovRatio ?: Rational(4, 3)
    private val targetArea: RectF = getTransformedMappingArea(targetRatio)

    override fun compare(a: Rational, b: Rational): Int {
        // Equal ratios short-circuit so the comparator stays consistent with equals.
        if (a == b) return 0
        val areaA = getTransformedMappingArea(a)
        val areaB = getTransformedMappingArea(b)
        val coversA = areaA.width() >= targetArea.width() && areaA.height() >= targetArea.height()
        val coversB = areaB.width() >= targetArea.width() && areaB.height() >= targetArea.height()
        return when {
            coversA && coversB ->
                Math.signum(areaA.width() * areaA.height() - areaB.width() * areaB.height()).toInt()
            coversA -> -1
            coversB -> 1
            else -> -Math.signum(
                getOverlappingAreaSize(areaA, targetArea) - getOverlappingAreaSize(areaB, targetArea)
            ).toInt()
        }
    }

    /**
     * Fits the ratio inside the full-FOV rectangle. With full 4:3: 16:9 gives 4 x 2.25 (full
     * width), 1:1 gives 3 x 3 (full height).
     */
    fun getTransformedMappingArea(ratio: Rational): RectF {
        // Float comparison so equal ratios written differently, like 8:6 and 4:3, map to the full
        // area.
        if (ratio.toFloat() == fullFovRatio.toFloat()) {
            return RectF(0f, 0f, fullFovRatio.numerator.toFloat(), fullFovRatio.denominator.toFloat())
        }
        if (ratio.toFloat() > fullFovRatio.toFloat()) {
            return RectF(
                0f, 0f,
                fullFovRatio.numerator.toFloat(),
                ratio.denominator.toFloat() * fullFovRatio.numerator / ratio.numerator,
            )
        }
        return RectF(
            0f, 0f,
            ratio.numerator.toFloat() * fullFovRatio.denominator / ratio.denominator,
            fullFovRatio.denominator.toFloat(),
        )
    }

    companion object {
        @JvmStatic
        fun getOverlappingAreaSize(a: RectF, b: RectF): Float =
            (if (a.width() < b.width()) a.width() else b.width()) *
                (if (a.height() < b.height()) a.height() else b.height())
    }
}
