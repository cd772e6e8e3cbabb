/*
 * View helpers: most forward to ViewExtKt, gone and visible are second names for setGone and
 * setVisible, and the interval click listener is implemented here.
 */
@file:JvmName("ViewExtensions")

package app.ui.ext

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import app.common.lib.util.DensityUtils

fun EditText.disableSoftInput() = ViewExtKt.disableSoftInput(this)

/**
 * By default the screen's width and height are used, with EXACTLY for the width and AT_MOST for
 * the height.
 */
fun View.generateBitmap(
    width: Int = DensityUtils.getScreenWidth(),
    height: Int = DensityUtils.getScreenHeight(),
    widthMeasureSpec: Int = View.MeasureSpec.EXACTLY,
    heightMeasureSpec: Int = View.MeasureSpec.AT_MOST
): Bitmap = ViewExtKt.generateBitmap(this, width, height, widthMeasureSpec, heightMeasureSpec)

fun View.setGone() = ViewExtKt.setGone(this)

fun View.gone() = ViewExtKt.setGone(this)

fun View.setHidden() = ViewExtKt.setHidden(this)

fun View.isShow(): Boolean = ViewExtKt.isShow(this)

fun TextView.setContent(@StringRes strResId: Int, formats: String) = ViewExtKt.setContent(this, strResId, formats)

fun View.setVisible() = ViewExtKt.setVisible(this)

fun View.visible() = ViewExtKt.setVisible(this)

/**
 * Runs action on a click, ignoring clicks within interval ms of the last one it ran for.
 */
fun View.setOnClickListener(interval: Long, action: (View) -> Unit) {
    // Each listener set here keeps its own lastClickTime; starting at 0 lets the first click
    // through.
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // Skipped clicks leave the time unchanged: with interval 500, clicks at 1000, 1300 and
        // 1600 run, skip, then run.
        if (now - lastClickTime >= interval) {
            lastClickTime = now
            action(it)
        }
    }
}
