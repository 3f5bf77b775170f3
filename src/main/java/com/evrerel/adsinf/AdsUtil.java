/*
 * Static helpers that find a slot's sizes and ad path in per-slot lists, clamping positions past
 * the end to the last entry. The enabled check and the A9 check both come down to whether any
 * configured width fits the current screen.
 */
package com.evrerel.adsinf;

import android.content.Context;

import java.util.List;

/**
 * Reads the ad configuration for a slot position: its sizes (the entry at the position, or the
 * last one for positions past the list), whether one of them fits the screen, and its ad path.
 */
public final class AdsUtil {
    private AdsUtil() {
    }

    /** The sizes configured for position, or null when none are. */
    public static List<AdDimension> getAdSizes(int position, List<List<AdDimension>> sizes) {
        // A negative position, or a null or empty list, gives null instead of throwing.
        if (sizes == null || sizes.isEmpty() || position < 0) {
            return null;
        }
        // Clamps to the last entry: with three size lists, position 5 reads index 2.
        return sizes.get(Math.min(position, sizes.size() - 1));
    }

    /** Whether an ad size of position fits the screen's width. */
    public static boolean hasAdSize(Context context, int position, List<List<AdDimension>> sizes) {
        List<AdDimension> dimensions = getAdSizes(position, sizes);
        if (dimensions == null) {
            return false;
        }
        // Uses the width of the current configuration, so rotating can change the answer: a
        // 728-wide size fails on a 360 dp portrait screen and can pass on a wider landscape one.
        int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
        for (AdDimension dimension : dimensions) {
            // Only the width is compared; null entries and non-positive widths are skipped, so a
            // list made only of those gives false.
            if (dimension != null && dimension.getW() > 0 && dimension.getW() <= screenWidthDp) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAdEnabled(Context context, int position, List<List<AdDimension>> sizes) {
        // Gives the same answer as hasAdSize and does not read any enabled flag.
        return hasAdSize(context, position, sizes);
    }

    /** Whether an A9 bid is worth asking for the slot: only when it can show an ad at all. */
    public static boolean shouldRequestA9Ad(Context context, int position, List<List<AdDimension>> sizes) {
        return hasAdSize(context, position, sizes);
    }

    /** The ad path ("pos") of position, the last mapping for positions past the list; null when none. */
    public static String getDfpPath(int position, List<PositionsMappings> mappings) {
        if (mappings == null || mappings.isEmpty() || position < 0) {
            return null;
        }
        // Clamped like getAdSizes; a null entry gives null instead of a NullPointerException.
        PositionsMappings mapping = mappings.get(Math.min(position, mappings.size() - 1));
        return mapping == null ? null : mapping.getPos();
    }
}
