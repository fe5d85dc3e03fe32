/*
 * Wraps one child that draws in content coordinates. zoomMatrix maps those to this view's
 * coordinates, drawChild applies it, and forward applies its inverse to touches. reset must run
 * after layout to fit the child's contentBounds, and two-finger scaling and one-finger panning
 * then post-multiply the same matrix. Touches go to the child only while they still look like a
 * tap: the first move past the touch slop, or a second finger, sends the child ACTION_CANCEL, and
 * the gesture becomes zoom or pan.
 */
package com.draradex.solar.powerstationsystemlayout.view.zoomlayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.hypot
import kotlin.math.min

/**
 * The view a ZoomLayout holds: it tells the bounds of what it draws, in its own coordinates.
 */
interface ZoomContent {
    val contentBounds: RectF
}

/**
 * Holds one layout view and lets the user zoom it with two fingers and pan it with one. The view
 * draws and takes taps in its own (content) coordinates; the zoom is applied around it.
 */
class ZoomLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** In React Native, which lays out only its own views: a layout asked for inside is done here. */
    var inRN = false

    /** Room left on the left and right when reset() fits the content. */
    var initPaddingHorizontal = 0

    /** Room left above and below when reset() fits the content. */
    var initPaddingVertical = 0

    /** Whether panning may move the content out of sight. */
    var enableScrollOutBounds = false

    /** Content coordinates to this view's. */
    private val zoomMatrix = Matrix()
    /**
     * Scratch matrix, refilled from zoomMatrix on each forwarded event.
     */
    private val inverse = Matrix()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    /**
     * NaN means there is no usable previous point, so the next move does not pan.
     */
    private var lastX = Float.NaN
    private var lastY = Float.NaN

    /** Whether the current gesture still goes to the child (a tap so far). */
    private var forwarding = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scales about the fingers' focus point, on top of whatever zoom and pan are already
            // in place.
            zoomMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            invalidate()
            return true
        }
    })

    private val measureAndLayout = Runnable {
        // Measures at the current size and lays out in place, doing the pass a React Native parent
        // would not run.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(left, top, right, bottom)
    }

    init {
        // The zoomed child may be drawn beyond its own rectangle; with clipping on, those parts
        // would be cut off.
        clipChildren = false
    }

    /**
     * Fits the child's content bounds into this view less the initial paddings, centred.
     */
    fun reset() {
        zoomMatrix.reset()
        val content = (getChildAt(0) as? ZoomContent)?.contentBounds
        // Before layout the size is zero, so the room is not positive and the matrix stays
        // identity.
        val availableWidth = width - 2f * initPaddingHorizontal
        val availableHeight = height - 2f * initPaddingVertical
        if (content != null && !content.isEmpty && availableWidth > 0 && availableHeight > 0) {
            // Example: a view 1000 by 800 with paddings of 50 and content 300 by 100 centred at
            // (150,50) gives room 900 by 700 and scale min(3, 7) = 3. The content centre then
            // lands at (500,400), and its width spans 900.
            val scale = min(availableWidth / content.width(), availableHeight / content.height())
            zoomMatrix.setTranslate(-content.centerX(), -content.centerY())
            zoomMatrix.postScale(scale, scale)
            zoomMatrix.postTranslate(width / 2f, height / 2f)
        }
        invalidate()
    }

    override fun requestLayout() {
        super.requestLayout()
        if (inRN) {
            // Posted rather than run now, so it happens after the current layout request returns.
            post(measureAndLayout)
        }
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        canvas.save()
        // Only the drawing is transformed; the child keeps its laid-out position and size.
        canvas.concat(zoomMatrix)
        val result = super.drawChild(canvas, child, drawingTime)
        canvas.restore()
        return result
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every event goes to the scale detector first, whether or not the child is still getting
        // it.
        scaleDetector.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                forwarding = true
            }
            // A second finger means zoom, so the child's gesture is cancelled.
            MotionEvent.ACTION_POINTER_DOWN -> stopForwarding(ev)
            // When a finger lifts, ev.x may now belong to another finger, so panning waits for one
            // more point.
            MotionEvent.ACTION_POINTER_UP -> lastX = Float.NaN
            MotionEvent.ACTION_MOVE -> {
                // Measured from the down point, so small jitters within the slop still count as a
                // tap.
                if (forwarding && hypot(ev.x - downX, ev.y - downY) > touchSlop) {
                    stopForwarding(ev)
                }
                if (!forwarding && ev.pointerCount == 1 && !scaleDetector.isInProgress && !lastX.isNaN()) {
                    // Pans by the change since the last event; after the slop is crossed, this
                    // includes the move that crossed it.
                    panBy(ev.x - lastX, ev.y - lastY)
                }
            }
        }
        // Not recorded on a lift, so the NaN set above lasts until the next event.
        if (ev.actionMasked != MotionEvent.ACTION_POINTER_UP) {
            lastX = ev.x
            lastY = ev.y
        }
        if (forwarding) {
            // Passes the original action, pointer bits included, so the child sees the real down,
            // moves and up.
            forward(ev, ev.action)
        }
        // Every touch is consumed here, so nothing behind this view receives it.
        return true
    }

    private fun stopForwarding(ev: MotionEvent) {
        if (forwarding) {
            forward(ev, MotionEvent.ACTION_CANCEL)
            forwarding = false
        }
    }

    /** Hands the event to the child in its content coordinates. */
    private fun forward(ev: MotionEvent, action: Int) {
        val child = getChildAt(0) ?: return
        val event = MotionEvent.obtain(ev)
        event.action = action
        zoomMatrix.invert(inverse)
        // Maps view coordinates to content ones. With the reset example's matrix (scale 3, offsets
        // 50 and 250), a touch at (350,400) reaches the child at (100,50).
        event.transform(inverse)
        child.dispatchTouchEvent(event)
        // Only the copy from obtain is released; the original event stays with the caller.
        event.recycle()
    }

    private fun panBy(dx: Float, dy: Float) {
        var x = dx
        var y = dy
        val content = (getChildAt(0) as? ZoomContent)?.contentBounds
        if (!enableScrollOutBounds && content != null) {
            // Keeps some of the content in sight.
            val shown = RectF(content)
            // Where the content's box now lies in this view.
            zoomMatrix.mapRect(shown)
            // After the move, the box still reaches the view. With width 1000 and the box from 50
            // to 950, dx ranges from -950 to 950, leaving its right edge at 0 or its left edge at
            // 1000 at most.
            x = x.coerceIn(-shown.right, width - shown.left)
            y = y.coerceIn(-shown.bottom, height - shown.top)
        }
        zoomMatrix.postTranslate(x, y)
        invalidate()
    }
}
