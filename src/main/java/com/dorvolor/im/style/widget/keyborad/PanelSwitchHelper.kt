/*
 * Checks the window's visible frame on every global layout to tell when the soft keyboard opens or
 * closes, and coordinates that with the panels in the panel container. Panels are gathered once at
 * construction. Each trigger click opens, switches or closes a panel; openPanel hides the
 * keyboard, and the keyboard showing calls closePanel, so the keyboard and a panel replace each
 * other. currentPanel, keyboardVisible and keyboardHeight are the shared state, and the height
 * seen when the keyboard last opened sizes the container. Listeners are copied from the Builder,
 * so every add call must come before build().
 */
package com.dorvolor.im.style.widget.keyborad

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.dorvolor.im.style.widget.keyborad.view.PanelView

/**
 * Switches the bottom of a screen between the soft keyboard and panels (PanelView children of the
 * panel container). A panel's trigger view (found in the content view) opens it, or goes back to
 * the keyboard when it is already open; the keyboard showing closes any open panel, and an open
 * panel takes the keyboard's last height.
 */
class PanelSwitchHelper private constructor(builder: Builder) {

    private val activity: Activity = builder.activity
    /**
     * The three ids must name views in the activity's current layout before build(), since these
     * properties are non-null.
     */
    private val switchLayout: View = activity.findViewById(builder.panelSwitchLayoutId)
    private val panelContainer: ViewGroup = activity.findViewById(builder.panelContainerId)
    private val contentView: View = activity.findViewById(builder.contentViewId)
    private val keyboardStateListeners = ArrayList(builder.keyboardStateListeners)
    private val viewClickListeners = ArrayList(builder.viewClickListeners)
    private val panelChangeListeners = ArrayList(builder.panelChangeListeners)
    /**
     * Only direct PanelView children of the container, in child order.
     */
    private val panels = ArrayList<PanelView>()

    /**
     * The open panel, or null when none is open; trigger selection and the container's visibility
     * follow it.
     */
    private var currentPanel: PanelView? = null
    private var keyboardVisible = false
    /**
     * Covered height in px from the last time the keyboard was seen opening; 0 until then.
     */
    private var keyboardHeight = 0

    /**
     * Kept in a field so that release() removes the same listener instance.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard() }

    init {
        for (i in 0 until panelContainer.childCount) {
            // Children that are not PanelView are skipped and are never hidden or shown here.
            val panel = panelContainer.getChildAt(i) as? PanelView ?: continue
            panels.add(panel)
            panel.visibility = View.GONE
            panel.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val width = right - left
                val height = bottom - top
                val oldWidth = oldRight - oldLeft
                val oldHeight = oldBottom - oldTop
                // Only real size changes are reported, not a layout pass that moves the panel
                // without resizing it; portrait is true for any orientation that is not landscape.
                if (width != oldWidth || height != oldHeight) {
                    val portrait = v.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
                    panelChangeListeners.forEach {
                        it.onPanelSizeChanged(panel, portrait, oldWidth, oldHeight, width, height)
                    }
                }
            }
            // Triggers are looked up once, here, so a trigger added to the content view later gets
            // no handler, and neither does a panel without a trigger id.
            contentView.findViewById<View>(panel.triggerViewId)?.setOnClickListener { trigger ->
                if (currentPanel === panel) {
                    closePanel()
                    showKeyboard()
                } else {
                    openPanel(panel)
                }
                // Set after the switch so it shows the new state: selected only when its panel is
                // now open.
                trigger.isSelected = currentPanel === panel
                viewClickListeners.forEach { it.onViewClick(trigger) }
            }
        }
        // Everything starts hidden until a trigger is tapped.
        panelContainer.visibility = View.GONE
        switchLayout.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Closes the open panel; false when none was open.
     */
    fun hidePanel(): Boolean {
        if (currentPanel == null) return false
        closePanel()
        return true
    }

    /**
     * Stops watching the keyboard and drops the listeners; call when the screen is destroyed.
     */
    fun release() {
        switchLayout.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        keyboardStateListeners.clear()
        // Layout and click listeners set on views in init stay attached; only the helper's own
        // lists are emptied.
        viewClickListeners.clear()
        panelChangeListeners.clear()
    }

    private fun openPanel(panel: PanelView) {
        // The previous trigger is cleared here, since the click handler updates only the trigger
        // that was tapped.
        currentPanel?.let { triggerOf(it)?.isSelected = false }
        currentPanel = panel
        panels.forEach { it.visibility = if (it === panel) View.VISIBLE else View.GONE }
        // Until the keyboard has been seen once, the container keeps the height from its layout
        // params.
        if (keyboardHeight > 0) {
            panelContainer.layoutParams = panelContainer.layoutParams.apply { height = keyboardHeight }
        }
        panelContainer.visibility = View.VISIBLE
        // Hiding the keyboard leads to a layout pass where checkKeyboard sees it gone; that path
        // closes no panel, so this one stays open.
        hideKeyboard()
        panelChangeListeners.forEach { it.onPanelShown(panel) }
    }

    private fun closePanel() {
        val panel = currentPanel ?: return
        // Cleared first, so a second call returns at once and hidePanel reports false.
        currentPanel = null
        panel.visibility = View.GONE
        panelContainer.visibility = View.GONE
        triggerOf(panel)?.isSelected = false
        panelChangeListeners.forEach { it.onPanelHidden() }
    }

    private fun triggerOf(panel: PanelView): View? = contentView.findViewById(panel.triggerViewId)

    /**
     * The keyboard counts as shown when it covers more than a sixth of the window.
     */
    private fun checkKeyboard() {
        val frame = Rect()
        switchLayout.getWindowVisibleDisplayFrame(frame)
        val rootHeight = switchLayout.rootView.height
        // Example: a root 2400 px tall whose visible frame ends at 1500 has 900 px covered, more
        // than the 400 px threshold, so the keyboard counts as shown and 900 becomes
        // keyboardHeight.
        val covered = rootHeight - frame.bottom
        val visible = rootHeight > 0 && covered > rootHeight / 6
        // Only changes are acted on, since this runs on every layout pass.
        if (visible == keyboardVisible) return
        keyboardVisible = visible
        if (visible) {
            keyboardHeight = covered
            // The keyboard replaces any open panel, so onPanelHidden comes before onKeyboardShown
            // when one was open; a closing keyboard is reported only to the state listeners.
            closePanel()
            panelChangeListeners.forEach { it.onKeyboardShown() }
        }
        keyboardStateListeners.forEach { it.onKeyboardStateChanged(visible) }
    }

    private fun inputView(): View? =
        contentView.findFocus() as? EditText ?: findEditText(contentView)

    private fun findEditText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findEditText(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    private fun showKeyboard() {
        // With no EditText anywhere, the keyboard is not shown.
        val input = inputView() ?: return
        input.requestFocus()
        imm().showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        // Uses the switch layout's window token, so it does not matter which view has focus.
        imm().hideSoftInputFromWindow(switchLayout.windowToken, 0)
    }

    private fun imm() = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    class Builder(internal val activity: Activity) {
        internal var panelSwitchLayoutId = View.NO_ID
        internal var panelContainerId = View.NO_ID
        internal var contentViewId = View.NO_ID
        internal val keyboardStateListeners = ArrayList<OnKeyboardStateListener>()
        internal val viewClickListeners = ArrayList<OnViewClickListener>()
        internal val panelChangeListeners = ArrayList<OnPanelChangeListener>()

        /**
         * The layout holding the content view and the panel container.
         */
        fun bindPanelSwitchLayout(id: Int) = apply { panelSwitchLayoutId = id }

        /**
         * The container whose PanelView children are the panels.
         */
        fun bindPanelContainer(id: Int) = apply { panelContainerId = id }

        /**
         * The part above the panels, holding the input field and the trigger views.
         */
        fun bindContentView(id: Int) = apply { contentViewId = id }

        fun addKeyboardStateListener(listener: OnKeyboardStateListener) = apply { keyboardStateListeners.add(listener) }

        fun addViewClickListener(listener: OnViewClickListener) = apply { viewClickListeners.add(listener) }

        fun addPanelChangeListener(listener: OnPanelChangeListener) = apply { panelChangeListeners.add(listener) }

        fun build(): PanelSwitchHelper = PanelSwitchHelper(this)
    }
}
