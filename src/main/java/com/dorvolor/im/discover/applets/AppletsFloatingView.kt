/*
 * A round image view for the minimised applet. setApplets stores the applet and loads its icon,
 * and a tap reopens AppletsActivity for it; before setApplets a tap does nothing.
 */
package com.dorvolor.im.discover.applets

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import app.ui.ext.loadCircle
import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.im.R

/**
 * The minimised mini program: its round logo floats over every screen, and a tap opens the mini
 * program again (its page is restored from WebViewManager).
 */
class AppletsFloatingView(context: Context) : AppCompatImageView(context) {

    private var applets: AppletsEntity? = null

    init {
        // All four limits use the same dimension, so the logo is a fixed square whatever the
        // icon's size; adjustViewBounds lets the max limits take effect.
        val size = resources.getDimensionPixelSize(R.dimen.dp_56)
        minimumWidth = size
        minimumHeight = size
        maxWidth = size
        maxHeight = size
        adjustViewBounds = true
        setOnClickListener {
            applets?.let { AppletsActivity.start(context, it) }
        }
    }

    fun setApplets(applets: AppletsEntity) {
        this.applets = applets
        loadCircle(applets.icon)
    }
}
