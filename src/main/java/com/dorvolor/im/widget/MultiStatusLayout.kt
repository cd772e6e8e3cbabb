package com.dorvolor.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R

/**
 * A FrameLayout that allow convenient way display content, loading, empty, erorr, networkerror,
 * custom state
 */
class MultiStatusLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Current state is content
         */
        const val STATUS_CONTENT = 0

        /**
         * Current state is loading
         */
        const val STATUS_LOADING = 1

        /**
         * Current state is empty
         */
        const val STATUS_EMPTY = 2

        /**
         * Current state is error
         */
        const val STATUS_ERROR = 3

        /**
         * Current state is network error
         */
        const val STATUS_ERROR_NETWORK = 4

        /**
         * Current state is custom
         */
        const val STATUS_CUSTOM = 5
    }

    /**
     * Status shown now. The XML value is applied in onFinishInflate, and it holds STATUS_CONTENT
     * until a switch sets it.
     */
    private var currentStatus = STATUS_CONTENT
    // Layout resources
    private var loadingResource = 0
    private var emptyResource = 0
    private var errorResource = 0
    private var errorNetworkResource = 0
    private var customResource = 0
    // Views
    private var loadingView: View? = null
    private var emptyView: View? = null
    private var errorView: View? = null
    private var errorNetworkView: View? = null
    private var customView: View? = null
    // Default params
    private val defaultParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    private var multiOperateListener: MultiOperateListener? = null

    // -1 until the first status view has been shown
    private var lastStatus: Int

    init {
        // Indices follow the R.styleable.MultiStatusLayout array: 0 status, 1 custom, 2 empty, 3
        // error, 4 loading, 5 network error. Each unset layout falls back to its bundled default.
        val a = context.obtainStyledAttributes(attrs, R.styleable.MultiStatusLayout, defStyleAttr, 0)
        try {
            with(a) {
                currentStatus = getInt(0, STATUS_CONTENT)
                loadingResource = getResourceId(4,
                        R.layout.view_multi_status_loading)
                emptyResource = getResourceId(2,
                        R.layout.view_multi_status_empty)
                errorResource = getResourceId(3,
                        R.layout.view_multi_status_error)
                errorNetworkResource = getResourceId(5,
                        R.layout.view_multi_status_error_network)
                customResource = getResourceId(1,
                        R.layout.view_multi_status_custom)
            }
        } finally {
            // The TypedArray is recycled even if a read throws.
            a.recycle()
        }
        // -1 means no switch has run yet. The first setCurrentView skips the same-status shortcut
        // and removes nothing.
        lastStatus = -1
    }

    /**
     * Inflates once and keeps the view for later switches. Each switch adds it again, so it must
     * have been removed by removeCurrentStatusView first.
     */
    private fun inflaterCustomView() {
        if (customView == null) {
            customView = View.inflate(context, customResource, null)
            customView?.setOnClickListener(CustomViewClickListener(500L))
        }
        addView(customView, defaultParams)
    }

    private fun inflaterEmptyView() {
        if (emptyView == null) {
            emptyView = View.inflate(context, emptyResource, null)
            // The operate button is wired only if a listener was set before this first inflation.
            // A later setMultiOperateListener does not reach this cached view.
            multiOperateListener?.let {
                emptyView?.findViewById<MaterialButton>(R.id.emptyOperate)?.
                        setOnClickListener(EmptyOperateClickListener(500L, it))
            }
            emptyView?.setOnClickListener(EmptyViewClickListener(500L))
        }
        addView(emptyView, defaultParams)
    }

    private fun inflaterErrorNetworkView() {
        if (errorNetworkView == null) {
            errorNetworkView = View.inflate(context, errorNetworkResource, null)
            multiOperateListener?.let {
                errorNetworkView?.findViewById<MaterialButton>(R.id.networkErrorOperate)?.
                        setOnClickListener(NetworkErrorOperateClickListener(500L, it))
            }
            errorNetworkView?.setOnClickListener(ErrorNetworkViewClickListener(500L))
        }
        addView(errorNetworkView, defaultParams)
    }

    private fun inflaterErrorView() {
        if (errorView == null) {
            errorView = View.inflate(context, errorResource, null)
            errorView?.setOnClickListener(ErrorViewClickListener(500L))
        }
        addView(errorView, defaultParams)
    }

    private fun inflaterLoadingView() {
        if (loadingView == null) {
            loadingView = View.inflate(context, loadingResource, null)
            loadingView?.setOnClickListener(LoadingViewClickListener(500L))
        }
        addView(loadingView, defaultParams)
    }

    /**
     * STATUS_CONTENT has no view of its own, so nothing is removed for it. Removed views stay
     * cached for reuse.
     */
    private fun removeCurrentStatusView() {
        when (currentStatus) {
            STATUS_LOADING -> {
                if (loadingView != null) {
                    removeView(loadingView)
                }
            }
            STATUS_EMPTY -> {
                if (emptyView != null) {
                    removeView(emptyView)
                }
            }
            STATUS_ERROR -> {
                if (errorView != null) {
                    removeView(errorView)
                }
            }
            STATUS_ERROR_NETWORK -> {
                if (errorNetworkView != null) {
                    removeView(errorNetworkView)
                }
            }
            STATUS_CUSTOM -> {
                if (customView != null) {
                    removeView(customView)
                }
            }
        }
    }

    /**
     * Runs after the XML children exist, so the initial status view is added after them and drawn
     * on top.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        setCurrentView(currentStatus)
    }

    /**
     * Switch the layout view to the loading layout
     */
    fun setLoading() {
        setCurrentView(STATUS_LOADING)
    }

    /**
     * Switch the layout view to the empty layout
     */
    fun setEmpty() {
        setCurrentView(STATUS_EMPTY)
    }

    /**
     * Switch the layout view to the network error layout
     */
    fun setError() {
        // Maps to STATUS_ERROR_NETWORK. STATUS_ERROR is reached only through setCurrentView.
        setCurrentView(STATUS_ERROR_NETWORK)
    }

    /**
     * Switch the layout view to the main layout
     */
    fun setContent() {
        setCurrentView(STATUS_CONTENT)
    }

    /**
     * Switch the layout view to the custom layout
     */
    fun setCustom() {
        setCurrentView(STATUS_CUSTOM)
    }

    /**
     * Switch the layout view itself
     */
    fun setCurrentView(status: Int) {
        // After the first switch, asking for the status already shown does nothing.
        if (lastStatus != -1 && currentStatus == status) {
            return
        }
        if (lastStatus != -1) {
            removeCurrentStatusView()
        }
        // An unknown status returns here without updating currentStatus or lastStatus.
        when (status) {
            STATUS_CONTENT -> {
            }
            STATUS_EMPTY -> inflaterEmptyView()
            STATUS_LOADING-> inflaterLoadingView()
            STATUS_ERROR -> inflaterErrorView()
            STATUS_ERROR_NETWORK -> inflaterErrorNetworkView()
            STATUS_CUSTOM -> inflaterCustomView()
            else -> return
        }
        // Once set, lastStatus is only compared with -1 in this class.
        lastStatus = currentStatus
        currentStatus = status
    }

    /**
     * Receives the status whose operate button was clicked.
     */
    interface MultiOperateListener {
        /**
         * status is the STATUS_* constant the clicked button reports.
         */
        fun onOperate(status: Int)
    }

    /**
     * Bind the listener of multioperate
     *
     * @param listener
     *              MultiOperateListener
     */
    fun setMultiOperateListener(listener: MultiOperateListener) {
        // Call this before the empty, network error or custom view is first inflated, or their
        // operate buttons stay unwired.
        multiOperateListener = listener
    }

    /**
     * Set the custom layout to this layout.
     *
     * @param customLayoutId
     * The layout id to resource.
     *
     * @param buttonId
     * The id of button or other operate button in that layout.
     */
    fun setCustomView(customLayoutId: Int, buttonId: Int = 0) {
        customResource = customLayoutId
        // Replaces the cached custom view. If the custom status is shown, the old view is swapped
        // for it now; otherwise it is added on the next switch to STATUS_CUSTOM.
        val customShown = lastStatus != -1 && currentStatus == STATUS_CUSTOM
        if (customShown) {
            removeView(customView)
        }
        customView = View.inflate(context, customResource, null)
        // buttonId 0 means there is no operate button. Wiring also needs a listener that is
        // already set.
        if (buttonId != 0) {
            multiOperateListener?.let {
                customView?.findViewById<View>(buttonId)?.
                        setOnClickListener(CustomOperateClickListener(500L, it))
            }
        }
        customView?.setOnClickListener(CustomResourceClickListener(500L))
        if (customShown) {
            addView(customView, defaultParams)
        }
    }
}
