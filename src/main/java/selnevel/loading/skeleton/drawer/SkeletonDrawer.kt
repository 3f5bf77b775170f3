/*
 * Draws an animated loading placeholder for a host view: subclasses build the shape into
 * `basePath` through `updatePaths`, and this class fills it and sweeps a highlight stroke across
 * it. An infinite animator from 0 to 1 drives `onAnimationUpdate`, which moves a vertical
 * `sweepPath` line to `width * progress` and invalidates the view. The view's draw code calls
 * `drawSkeleton` on every frame. `applyAttributes` reads XML attributes and pushes colour, stroke,
 * blur and duration into the paints and animator, so it should run before the first frame. The
 * initial start is posted to the view, so it happens after layout.
 */
package selnevel.loading.skeleton.drawer

import selnevel.loading.skeleton.R
import selnevel.loading.skeleton.util.AnimationUtils

import android.animation.ValueAnimator
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * Subclasses supply the geometry; the paints, animator and timing are shared here and configured
 * once through `applyAttributes`.
 */
@Suppress("DEPRECATION")
abstract class SkeletonDrawer(
    val view: View
) : ValueAnimator.AnimatorUpdateListener {

    val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    /**
     * SRC_IN keeps only the part of the stroke that lands on pixels already drawn, so the
     * highlight shows just over the filled base shape.
     */
    val highlightPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    val elements: ArrayList<Any> = ArrayList()
    val basePath = Path()
    val sweepPath = Path()

    /**
     * The animator registers this drawer as its update listener, so each frame calls
     * `onAnimationUpdate`; its duration is replaced in `applyAttributes`.
     */
    val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        repeatCount = ValueAnimator.INFINITE
        interpolator = AccelerateDecelerateInterpolator()
        repeatMode = ValueAnimator.RESTART
        duration = 1300
        addUpdateListener(this@SkeletonDrawer)
    }

    var progress: Float = 0f
    var showInEditMode: Boolean = true
    var showInEditModePreview: Boolean = true
    /**
     * The default is 1300 ms from MEDIUM, the same value as the animator's initial duration.
     */
    var duration: Int = Duration.MEDIUM.getDurationMillis()

    var baseColor: Int = Color.rgb(230, 230, 230)

    var strokeWidth: Float = 30f

    var blurRadius: Float = 50f

    var lightnessOffset: Float = 0.2f
    var turnOnShimmerEffect: Boolean = false
    var cornerRadius: Float = 10f
    var showShimmer: Boolean = true
    var repeatEnabled: Boolean = true
    var maskResId = -1
    var repeatCount = -1

    init {
        // Software rendering is forced because BlurMaskFilter is not supported on
        // hardware-accelerated canvases.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Posting defers the size check until after layout; a view still measured at zero width or
        // height does not start animating.
        view.post {
            if (view.height > 0 && view.width > 0) startAnimation()
        }
    }

    fun applyAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = view.context.obtainStyledAttributes(
                attrs,
                R.styleable.SkeletonView,
                0,
                com.spreedinc.providers.talrotia.ladailynews.R.style.DefaultSkeletonView
            )
            // Set preview parameters
            showInEditMode = typedArray.getBoolean(0, showInEditMode)
            // Both edit-mode flags are read from styleable index 0, so one attribute sets both.
            showInEditModePreview = typedArray.getBoolean(0, showInEditModePreview)
            // Set animation parameters
            showShimmer = typedArray.getBoolean(13, showShimmer)
            repeatEnabled = typedArray.getBoolean(1, repeatEnabled)
            // The attribute is an ordinal into `Duration` with default 1 (MEDIUM); a value outside
            // 0 to 2 throws.
            duration = Duration.values()[typedArray.getInteger(7, 1)].getDurationMillis()
            // A positive custom duration in milliseconds overrides the enum choice; zero or
            // negative keeps it.
            val customDuration = typedArray.getInteger(2, -1)
                .takeIf { it > 0 }
            if (customDuration != null) {
                duration = customDuration
            }
            // Set shimmer parameters
            baseColor = typedArray.getColor(8, baseColor)
            // Dimensions are read as whole pixels, so fractional defaults such as 30f are
            // truncated before lookup.
            strokeWidth = typedArray.getDimensionPixelSize(6, strokeWidth.toInt())
                .toFloat()
            blurRadius = typedArray.getDimensionPixelSize(4, blurRadius.toInt())
                .toFloat()
            lightnessOffset = typedArray.getFloat(5, lightnessOffset)
            // Set custom parameters
            cornerRadius = typedArray.getDimensionPixelSize(9, cornerRadius.toInt())
                .toFloat()
            maskResId = typedArray.getResourceId(11, maskResId)
            repeatCount = typedArray.getInteger(10, repeatCount)
            turnOnShimmerEffect = typedArray.getBoolean(12, turnOnShimmerEffect)
            typedArray.recycle()
        }
        // These lines run even when `attrs` is null, so the paints always take the current field
        // values.
        animator.duration = duration.toLong()
        fillPaint.color = baseColor
        highlightPaint.strokeWidth = strokeWidth
        highlightPaint.color = highlightColorFromBase(baseColor, lightnessOffset)
        // A blur is applied only when the radius is greater than zero.
        highlightPaint.maskFilter =
            if (blurRadius > 0f) BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL) else null
    }

    // Converts the base color to HSL, raises its lightness by the offset and converts it back
    private fun highlightColorFromBase(baseColor: Int, lightnessOffset: Float): Int {
        // The base colour is converted to HSL with each channel in 0..1; lightness is the mean of
        // the largest and smallest channel.
        val hsl = FloatArray(3)
        val red = Color.red(baseColor) / 255f
        val green = Color.green(baseColor) / 255f
        val blue = Color.blue(baseColor) / 255f
        val max = maxOf(red, maxOf(green, blue))
        val min = minOf(red, minOf(green, blue))
        val sum = max + min
        hsl[2] = sum / 2
        // Equal channels mean grey, with no hue or saturation.
        if (max == min) {
            hsl[1] = 0f
            hsl[0] = 0f
        } else {
            val delta = max - min
            hsl[1] = delta / (if (hsl[2] > 0.5f) 2f - max - min else sum)
            if (max == red) {
                // Hue is computed in sixths from whichever channel is largest, adding 6 to keep
                // the red case non-negative, then divided by 6 into 0..1.
                hsl[0] = (green - blue) / delta + (if (green < blue) 6 else 0)
            } else if (max == green) {
                hsl[0] = (blue - red) / delta + 2
            } else if (max == blue) {
                hsl[0] = (red - green) / delta + 4
            }
            hsl[0] /= 6f
        }
        // Example: default base (230, 230, 230) gives lightness 0.902; adding 0.2 gives 1.102,
        // which clamps to 1, so the highlight is pure white.
        var lightness = hsl[2] + lightnessOffset
        if (lightness > 1f) {
            lightness = 1f
        }
        // Written as a negated comparison, this also turns NaN into 0.
        if (!(0f < lightness)) {
            lightness = 0f
        }
        hsl[2] = lightness
        val hue = hsl[0]
        val saturation = hsl[1]
        val newRed: Float
        val newGreen: Float
        val newBlue: Float
        if (saturation == 0f) {
            newRed = lightness
            newGreen = lightness
            newBlue = lightness
        } else {
            // These are the standard HSL-to-RGB helper values; each channel is taken at hue
            // offsets of plus a third, zero and minus a third.
            val q = if (lightness < 0.5f) {
                (1 + saturation) * lightness
            } else {
                lightness + saturation - saturation * lightness
            }
            val p = 2 * lightness - q
            newRed = AnimationUtils.hueToRgb(p, q, hue + 1f / 3f)
            newGreen = AnimationUtils.hueToRgb(p, q, hue)
            newBlue = AnimationUtils.hueToRgb(p, q, hue - 1f / 3f)
        }
        // Scaling by 255 truncates rather than rounds.
        return Color.rgb((newRed * 255).toInt(), (newGreen * 255).toInt(), (newBlue * 255).toInt())
    }

    /**
     * Draws the skeleton on the specified canvas.
     *
     * @param canvas The canvas on which the skeleton will be drawn.
     * @return `true` if the skeleton was drawn, `false` otherwise.
     */
    fun drawSkeleton(canvas: Canvas?): Boolean {
        // Returns false when nothing was drawn: a null canvas, a stopped animator at runtime, or
        // edit mode with a preview flag off.
        if (canvas != null) {
            if (!view.isInEditMode) {
                if (animator.isRunning) {
                    canvas.drawPath(basePath, fillPaint)
                    canvas.drawPath(sweepPath, highlightPaint)
                    return true
                }
            } else if (showInEditMode && showInEditModePreview) {
                // In the layout editor the animator does not run, so the paths are rebuilt on
                // every draw and only the base shape is shown.
                updatePaths()
                canvas.drawPath(basePath, fillPaint)
                return true
            }

        }
        return false
    }

    open fun startAnimation() {
        // Paths are rebuilt on every call, even when already running, so a restart after a size
        // change picks up new geometry.
        updatePaths()
        if (!animator.isRunning) {
            animator.start()
            view.invalidate()
        }
    }

    open fun stopAnimation() {
        if (animator.isRunning) {
            // After `cancel` and `end`, `isRunning` is false, so the invalidated frame makes
            // `drawSkeleton` return false.
            animator.cancel()
            animator.end()
            view.invalidate()
        }
    }

    final override fun onAnimationUpdate(animation: ValueAnimator) {
        progress = animation.animatedValue as Float
        val width = view.width
        val height = view.height
        // Movement of the highlight
        val sweepX = width * progress
        sweepPath.reset()
        sweepPath.moveTo(sweepX, 0f)
        sweepPath.lineTo(sweepX, height.toFloat())
        view.invalidate()
    }

    abstract fun updatePaths()

    /**
     * Declaration order matters because `applyAttributes` indexes `values()` by the XML integer: 0
     * is SHORT (800 ms), 1 is MEDIUM (1300 ms), 2 is LONG (2000 ms).
     */
    enum class Duration {
        SHORT {
            override fun getDurationMillis(): Int = 800
        },
        MEDIUM {
            override fun getDurationMillis(): Int = 1300
        },
        LONG {
            override fun getDurationMillis(): Int = 2000
        };

        abstract fun getDurationMillis(): Int

        companion object
    }
}
