/*
 * Computes one RGB channel of an HSL colour from piecewise ranges of the hue.
 */
package selnevel.loading.skeleton.util

/** Colour helpers for the skeleton's shimmer. */
object AnimationUtils {

    /**
     * One RGB channel (0..1) of an HSL colour, from the helper values p and q and the hue t
     * shifted for that channel.
     */
    @JvmStatic
    fun hueToRgb(p: Float, q: Float, t: Float): Float {
        var hue = t
        // Wraps by one step only, so values of t from -1 to 2 land in 0 to 1.
        if (hue < 0f) hue += 1f
        if (hue > 1f) hue -= 1f
        return when {
            // For example, with p 0.2, q 0.8 and t 0.1, the result is 0.2 + 0.6 × 6 × 0.1 = 0.56.
            hue < 1f / 6f -> p + (q - p) * 6f * hue
            hue < 1f / 2f -> q
            hue < 2f / 3f -> p + (q - p) * (2f / 3f - hue) * 6f
            else -> p
        }
    }
}
