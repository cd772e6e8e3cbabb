/*
 * Reads which view triggers this panel from its XML attributes; the helper looks that id up in the
 * content view to wire the open and close clicks.
 */
package com.dorvolor.im.style.widget.keyborad.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.dorvolor.im.R

/**
 * A panel shown in place of the soft keyboard (emoji, more actions); the view whose id is given in
 * app:panel_trigger opens and closes it.
 */
class PanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var triggerViewId: Int = View.NO_ID

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.PanelView, defStyleAttr, 0)
        // Without app:panel_trigger the id stays NO_ID and no trigger is found for this panel.
        triggerViewId = a.getResourceId(R.styleable.PanelView_panel_trigger, View.NO_ID)
        a.recycle()
    }
}
