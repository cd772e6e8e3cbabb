/*
 * Keeps at most one overlay view in the window manager, tracked by windowManager and floatView,
 * which Builder.show sets and dismiss clears. A caller configures a Builder (view, alpha, start
 * ratios, gravity and margins, slide-back animation) and calls show, which removes any earlier
 * window, computes LayoutParams, adds the view and fades it in. When dragging is on, DragListener
 * moves the window by rewriting its LayoutParams on each move, then animates it to the side chosen
 * by restX and inside the vertical margins. The Builder keeps only the application context.
 */
package core.common.widget.floating.window

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager

/**
 * The one floating window of the app (the minimised call), shown over every screen through the
 * WindowManager; it needs the overlay permission (FloatPermissionHelper).
 */
object FloatWindowManager {

    /**
     * Set by show and left in place by dismiss; dismiss uses it to remove the view.
     */
    private var windowManager: WindowManager? = null
    /**
     * Non-null from show until dismiss; dismiss clears it first, so a second dismiss returns at
     * once.
     */
    private var floatView: View? = null

    @JvmStatic
    fun builder(context: Context): Builder = Builder(context.applicationContext)

    /**
     * The view on screen, or null when no floating window is shown.
     */
    @JvmStatic
    fun currentView(): View? = floatView

    /**
     * Takes the floating window off the screen.
     */
    @JvmStatic
    fun dismiss() {
        val view = floatView ?: return
        floatView = null
        // Stops a fade-in that may still be running on a view that is about to be removed.
        view.animate().cancel()
        // removeViewImmediate throws for a view the window manager does not hold, so removal
        // happens only while the view is still attached or has a parent.
        if (view.isAttachedToWindow || view.parent != null) {
            windowManager?.removeViewImmediate(view)
        }
    }

    /**
     * Takes the floating window off the screen; same as dismiss.
     */
    @JvmStatic
    fun close() = dismiss()

    class Builder(private val context: Context) {
        private var view: View? = null
        private var fromAlpha = 1f
        private var alpha = 1f
        // -1 means unset: show then takes x from restX and y from yMargin.
        private var xRatio = -1f
        private var yRatio = -1f
        private var draggable = false
        private var gravity = Gravity.LEFT
        private var xMargin = 0
        private var yMargin = 0
        // 0 by default, so the slide-back ends almost at once unless setAnimation is called.
        private var duration = 0L
        // null keeps ValueAnimator's default interpolator.
        private var interpolator: TimeInterpolator? = null

        fun setView(view: View) = apply { this.view = view }

        /**
         * The window fades in from fromAlpha to alpha when shown and then stays at alpha.
         */
        fun setAlpha(fromAlpha: Int, alpha: Float) = apply {
            this.fromAlpha = fromAlpha.toFloat()
            this.alpha = alpha
        }

        /**
         * Where the window first sits on an axis (0 horizontal, 1 vertical), as a share of the
         * screen's size on that axis: setRatio(1, 0.2f) puts it a fifth of the way down.
         */
        fun setRatio(axis: Int, ratio: Float) = apply {
            // Any axis other than 0 sets the vertical ratio.
            if (axis == 0) xRatio = ratio else yRatio = ratio
        }

        /**
         * Whether the user can move the window with a finger.
         */
        fun setDraggable(draggable: Boolean) = apply { this.draggable = draggable }

        /**
         * The side the window rests against (Gravity.LEFT or Gravity.RIGHT; any other value: the
         * nearer side), and the gaps kept to the screen's side and top/bottom edges.
         */
        fun setGravity(gravity: Int, xMargin: Int, yMargin: Int) = apply {
            this.gravity = gravity
            this.xMargin = xMargin
            this.yMargin = yMargin
        }

        /**
         * How the window slides back to its side after a drag.
         */
        fun setAnimation(duration: Long, interpolator: TimeInterpolator) = apply {
            this.duration = duration
            this.interpolator = interpolator
        }

        /**
         * Shows the window, in place of any floating window already shown.
         */
        fun show() {
            // Without a view, show does nothing and any existing window stays.
            val view = view ?: return
            // Removes the earlier window before adding the new one, so only one is ever on screen.
            dismiss()
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = context.resources.displayMetrics
            val params = WindowManager.LayoutParams().apply {
                // Overlay windows must use TYPE_APPLICATION_OVERLAY from Android 8 on; earlier
                // versions use TYPE_PHONE.
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    @Suppress("DEPRECATION")
                    WindowManager.LayoutParams.TYPE_PHONE
                }
                format = PixelFormat.RGBA_8888
                // NOT_FOCUSABLE leaves keys and focus with the app underneath; LAYOUT_NO_LIMITS
                // lets a drag push the window past the screen edges.
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // START or TOP makes x and y offsets from the top-left corner, which is what restX
                // and the drag arithmetic assume.
                gravity = Gravity.START or Gravity.TOP
                // Measures before adding, so measuredWidth is known for restX.
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                // A screen 1080 px wide with xRatio 0.5 gives x 540. With xRatio unset, RIGHT
                // gravity, a 150 px view and xMargin 20, x is 1080 - 150 - 20 = 910. Passing
                // centre 0 sends any other gravity to the left side.
                x = if (xRatio >= 0) (metrics.widthPixels * xRatio).toInt() else restX(metrics.widthPixels, view.measuredWidth, 0)
                // A screen 2340 px tall with yRatio 0.2 gives y 468; with yRatio unset, y equals
                // yMargin.
                y = if (yRatio >= 0) (metrics.heightPixels * yRatio).toInt() else yMargin
            }
            if (draggable) {
                // When dragging is off, no listener is set, and any touch listener already on the
                // view stays.
                view.setOnTouchListener(DragListener(manager, params))
            }
            // Set before addView, so the first frame appears at fromAlpha.
            view.alpha = fromAlpha
            manager.addView(view, params)
            windowManager = manager
            floatView = view
            // The fade always takes 300 ms; setAnimation controls only the slide-back.
            view.animate().alpha(alpha).setDuration(300).start()
        }

        /**
         * The x the window rests at, for a window of width w whose centre is at centreX.
         */
        private fun restX(screenWidth: Int, w: Int, centreX: Int): Int {
            val right = screenWidth - w - xMargin
            // The mask drops vertical bits, so LEFT combined with TOP, and also START, count as
            // LEFT; CENTER_HORIZONTAL falls to the nearer-side case.
            return when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.LEFT -> xMargin
                Gravity.RIGHT -> right
                else -> if (centreX < screenWidth / 2) xMargin else right
            }
        }

        private inner class DragListener(
            private val manager: WindowManager,
            private val params: WindowManager.LayoutParams
        ) : View.OnTouchListener {
            private var downX = 0f
            private var downY = 0f
            private var startX = 0
            private var startY = 0
            private var moved = false

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // Raw coordinates are screen-based, so moving the window under the finger
                        // does not shift them.
                        downX = event.rawX
                        downY = event.rawY
                        startX = params.x
                        startY = params.y
                        moved = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = event.rawX - downX
                        val dy = event.rawY - downY
                        // Movement within touch slop of the down is not a drag and returns false,
                        // so a tap can still reach onTouchEvent and the click listener. Once moved
                        // is set, the drag continues until the next down.
                        if (!moved && Math.hypot(dx.toDouble(), dy.toDouble()) < ViewConfiguration.get(v.context).scaledTouchSlop) {
                            return false
                        }
                        moved = true
                        // Offsets from the window's position at the down: a start x of 910 and a
                        // finger moved 300 px left gives 610.
                        params.x = startX + dx.toInt()
                        params.y = startY + dy.toInt()
                        manager.updateViewLayout(v, params)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // After a drag, the up is consumed so no click fires; a tap falls through
                        // to return false.
                        if (moved) {
                            slideBack(v)
                            return true
                        }
                    }
                }
                // Returning false on the down hands the gesture to onTouchEvent; later moves reach
                // this listener only if the view accepts the down, for example because it is
                // clickable.
                return moved
            }

            /**
             * Slides the window to its side and back inside the top and bottom gaps.
             */
            private fun slideBack(v: View) {
                val metrics = v.resources.displayMetrics
                // Uses the window's centre so nearer-side gravity picks the side the window was
                // dropped closer to.
                val endX = restX(metrics.widthPixels, v.width, params.x + v.width / 2)
                // Clamps y to [yMargin, height - viewHeight - yMargin]; maxOf keeps the range
                // non-empty when the view is taller than that space, since coerceIn throws when
                // min exceeds max.
                val endY = params.y.coerceIn(yMargin, maxOf(yMargin, metrics.heightPixels - v.height - yMargin))
                val fromX = params.x
                // The start point is captured at release, so each frame interpolates from a fixed
                // origin while params keeps changing.
                val fromY = params.y
                ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = this@Builder.duration
                    this@Builder.interpolator?.let { interpolator = it }
                    addUpdateListener {
                        // After dismiss, the animator keeps running but no longer touches the
                        // removed view.
                        if (!v.isAttachedToWindow) return@addUpdateListener
                        val f = it.animatedValue as Float
                        // At f 0.5, going from 610 to 910 gives 760.
                        params.x = (fromX + (endX - fromX) * f).toInt()
                        params.y = (fromY + (endY - fromY) * f).toInt()
                        manager.updateViewLayout(v, params)
                    }
                    start()
                }
            }
        }
    }
}
