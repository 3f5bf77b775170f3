/*
 * Converts section model values into the pixel sizes, gravities, grid dimensions and colours used
 * when building page views. Text sizes come from a dimension resource scaled by a multiplier,
 * which is read from an integer array and indexed by the Size ordinal. getDimensionForSize keeps a
 * five-slot table for each thread, indexed through toIndex, and refills it on every call, so no
 * value carries over between calls.
 */
package com.evrerel.flagship.features.pagebuilder

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.sections.model.Alignment
import com.evrerel.flagship.features.sections.model.Dimensions
import com.evrerel.flagship.features.sections.model.Feature
import com.evrerel.flagship.features.sections.model.FontStyle
import com.evrerel.flagship.features.sections.model.Headline
import com.evrerel.flagship.features.sections.model.Item
import com.evrerel.flagship.features.sections.model.ScreenSize
import com.evrerel.flagship.features.sections.model.Size

object ModelHelper {

    // Multipliers are stored as integers scaled by 10000
    fun getSizeMultiplier(context: Context, size: Size?, arrayResId: Int): Float {
        // A null size is treated as Size.NORMAL, and the ordinal is clamped to the last index, so
        // sizes past the end of a shorter array get its final entry; an empty array yields 1.0f,
        // which is checked before indexing. Example: an entry of 12500 gives 1.25f.
        val multipliers = context.resources.getIntArray(arrayResId)
        val index = Math.max(0, Math.min((size ?: Size.NORMAL).ordinal, multipliers.size - 1))
        return if (multipliers.size == 0) 1.0f else multipliers[index] / 10000f
    }

    fun toGravity(alignment: Alignment): Int {
        return when (alignment) {
            Alignment.LEFT -> Gravity.LEFT
            Alignment.CENTER -> Gravity.CENTER
            Alignment.RIGHT -> Gravity.RIGHT
            Alignment.INHERIT -> Gravity.NO_GRAVITY
        }
    }

    /**
     * One table per thread, so calls on different threads never overwrite each other's slots.
     */
    val dimensionsCache = ThreadLocal<Array<Int?>>()

    /**
     * Returns a value from 0 to 12, and 12 when dimensions is null or holds no value at all.
     * Example: asking for SMALL when small is null, large is 8 and xLarge is null scans down from
     * XLARGE and returns 8; a value of 20 is clamped to 12.
     */
    fun getDimensionForSize(size: ScreenSize, dimensions: Dimensions?): Int {
        if (dimensions == null) return 12

        var dimensionsTable = dimensionsCache.get()
        if (dimensionsTable == null) {
            dimensionsTable = Array(5, { i -> null })
            dimensionsCache.set(dimensionsTable)
        }

        // All five slots are rewritten on each call, so values from a previous Dimensions never
        // leak into this lookup.
        dimensionsTable[toIndex(ScreenSize.XSMALL)] = dimensions.xSmall
        dimensionsTable[toIndex(ScreenSize.SMALL)] = dimensions.small
        dimensionsTable[toIndex(ScreenSize.MEDIUM)] = dimensions.medium
        dimensionsTable[toIndex(ScreenSize.LARGE)] = dimensions.large
        dimensionsTable[toIndex(ScreenSize.XLARGE)] = dimensions.xLarge


        var dimensionSize = dimensionsTable[toIndex(size)]
        // Fall back to the largest screen size that has a value
        if (dimensionSize == null) {
            var i = dimensionsTable.size - 1
            while (i >= 0 && dimensionSize == null) {
                dimensionSize = dimensionsTable[i--]
            }
        }

        if (dimensionSize == null) return 12

        val result = Math.max(0, Math.min(12, dimensionSize))
        return result
    }

    /**
     * Indices 0 to 4 match the five slots of the table.
     */
    fun toIndex(size: ScreenSize): Int {
        return when (size) {
            ScreenSize.XSMALL -> 0
            ScreenSize.SMALL -> 1
            ScreenSize.MEDIUM -> 2
            ScreenSize.LARGE -> 3
            ScreenSize.XLARGE -> 4
        }
    }

    /**
     * Only Feature items carry an alignment; every other item, and a Feature without one, is
     * left-aligned.
     */
    fun getItemGravity(item: Item): Int {
        return if (item is Feature) {
            toGravity(item.textAlignment ?: Alignment.LEFT)
        } else toGravity(Alignment.LEFT)
    }

    fun getHeadlineTextSize(context: Context, headline: Headline): Int {
        // A null or unlisted font style uses the normal base size.
        val baseSize = when (headline.fontStyle) {
            FontStyle.THIN_STYLE -> context.resources.getDimensionPixelSize(R.dimen.page_headline_thin_size_base)
            FontStyle.NORMAL_STYLE -> context.resources.getDimensionPixelSize(R.dimen.page_headline_normal_size_base)
            FontStyle.HIGHLIGHT_STYLE -> context.resources.getDimensionPixelSize(R.dimen.page_headline_highlight_size_base)
            else -> context.resources.getDimensionPixelSize(R.dimen.page_headline_normal_size_base)
        }
        return Math.round(baseSize * getSizeMultiplier(context, headline.size, R.array.text_size_multiplier))
    }

    /** The headline's own colour, or null (the style's colour) when it has none or it can't be read. */
    fun headlineColor(context: Context, headline: Headline): Int? =
        headline.color?.let { try { Color.parseColor(it) } catch (e: IllegalArgumentException) { null } }
}
