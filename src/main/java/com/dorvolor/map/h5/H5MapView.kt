/*
 * Shows a map by hosting a WebView that loads a bundled HTML page and drives it through
 * "javascript:callMap(...)" URLs. The constructor creates the WebView and a page listener, and
 * loadMap attaches the WebView and a progress bar and picks which page to load. When the page
 * finishes, the listener hides the progress bar, reports the map as prepared once, and shows any
 * location stored earlier by initLocation. Markers are sent to the page as JSON with positions in
 * [lng, lat] order. After release the WebView reference is null, so every later JavaScript call
 * does nothing.
 */
package com.dorvolor.map.h5

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.map.res.DimenRes
import app.map.res.DrawableRes
import app.map.core.MapMarker
import app.map.sdk.core.api.MapPreparedListener
import app.map.sdk.core.api.MapView2
import app.web.core.client.base.BaseWebClient
import app.web.core.client.base.impl.SimpleWebClient
import com.android.web.core.x5.StWebView

class H5MapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), MapView2 {

    private var mWebView: StWebView? = null
    private var mProgressBar: ProgressBar? = null
    private var mMapPreparedListener: MapPreparedListener? = null
    /**
     * Set on the first page finish even if no listener was registered yet, so a listener added
     * after that is never called from here.
     */
    private var mMapAlreadyInit = false
    private var mLocationMark: MapMarker? = null
    /**
     * Gates the two internal paths (page finish and initLocation); it is cleared by the first
     * displayLocation, so those paths show the location at most once.
     */
    private var mInitLocation = true
    private var mUrl = ""

    init {
        mWebView = StWebView(context.applicationContext)
        val webviewClient = SimpleWebClient(mWebView)
        webviewClient.setOnPageListener(object : BaseWebClient.OnPageListener {
            // Runs on every page load and ignores success, so the progress bar is hidden even when
            // loading fails.
            override fun onPageFinished(success: Boolean, url: String) {
                mProgressBar?.visibility = GONE
                if (!mMapAlreadyInit) {
                    mMapPreparedListener?.onMapPrepared(this@H5MapView)
                    mMapAlreadyInit = true
                }
                // Covers initLocation having been called before the page finished loading.
                if (mInitLocation && mLocationMark != null) {
                    displayLocation(mLocationMark!!)
                }
            }

        })
        mWebView?.webViewClient = webviewClient
        mUrl = A_MAP
    }


    override fun onMapCreate(bundle: Bundle?) {

    }

    override fun onMapDestroy() {
        release()
    }

    override fun onMapPause() {

    }

    override fun onMapResume() {
    }

    /**
     * Example: lat 30.5, lng 114.3, icon "circle" gives {"position":[114.3,30.5],"icon":"circle"}.
     */
    private fun getMarkerJson(lat: Double, lng: Double, icon: String): String {
        val builder = StringBuilder()
        builder.append("{")
        builder.append("\"position\":[$lng,$lat]")
        builder.append(",")
        builder.append("\"icon\":\"$icon\"")
        builder.append("}")
        return builder.toString()
    }

    /**
     * Null or empty input gives "[]"; commas go only between elements.
     */
    private fun getMarkerJson(latLngList: List<MapMarker>?): String {
        if (latLngList.isNullOrEmpty()) {
            return "[]"
        }
        val builder = StringBuilder()
        builder.append("[")
        for (i in latLngList.indices) {
            builder.append(
                getMarkerJson(
                    latLngList[i].latitude,
                    latLngList[i].longitude,
                    if (latLngList[i].iconRes == DrawableRes.defaultMarker) MARK_TYPE_CIRCLE else MARK_TYPE_DEFAULT
                )
            )
            if (i < latLngList.size - 1) {
                builder.append(",")
            }
        }
        builder.append("]")
        return builder.toString()
    }

    override fun addMapPreparedListener(listener: MapPreparedListener) {
        mMapPreparedListener = listener
    }

    override fun addMarker(marker: MapMarker) {
        addMarkers(listOf(marker))
    }

    override fun addMarkers(markers: List<MapMarker>) {
        val markerJson = getMarkerJson(markers)
        // The JSON array is spliced in as the second argument of callMap.
        mWebView?.loadUrl("javascript:callMap('addMarkers', $markerJson)")
    }

    override fun removeMarkers() {
        mWebView?.loadUrl("javascript:callMap('clearMarkers')")
    }

    fun release() {
        mWebView?.let {
            // Detaches from the parent before destroying, and nulls the field so the view is not
            // reused.
            it.parent?.let { parent -> (parent as ViewGroup).removeView(it) }
            it.removeAllViews()
            //销毁WebView
            it.destroy()
            mWebView = null
        }
    }

    override fun displayLocation(locationMarker: MapMarker) {
        addMarker(locationMarker)
        mInitLocation = false
    }

    override fun moveCurrentMarker(lat: Double, lng: Double) {
    }

    /**
     * The stored marker has icon 0, so getMarkerJson maps it to "default".
     */
    override fun initLocation(lat: Double, lng: Double) {
        mLocationMark = MapMarker(lat, lng, "", 0, null)
        // Shows the marker now only if the page has finished and no location has been shown;
        // otherwise onPageFinished shows it.
        if (mInitLocation && mMapAlreadyInit && mLocationMark != null) {
            displayLocation(mLocationMark!!)
        }
    }

    override fun loadMap(mapSource: Int) {
        // The parent check keeps repeated loadMap calls from adding the WebView twice.
        if (mWebView?.parent == null) {
            mWebView?.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            addView(mWebView)
        }
        // The bar stays attached after being hidden on page finish, so a later loadMap does not
        // create or reshow it.
        if (mProgressBar?.parent == null) {
            mProgressBar = ProgressBar(context).also {
                val layoutParams = LayoutParams(
                    resources.getDimensionPixelSize(DimenRes.mapPadding),
                    resources.getDimensionPixelSize(DimenRes.mapPadding)
                ).apply {
                    topMargin = resources.getDimensionPixelSize(DimenRes.mapMargin)
                    gravity = Gravity.CENTER
                }
                it.layoutParams = layoutParams
                addView(it, layoutParams)
            }
        }
        // mapSource 5 selects A_MAP and any other value selects G_MAP, for example 0 loads
        // gmap.html.
        mUrl = if (mapSource == 5) {
            A_MAP
        } else {
            G_MAP
        }
        mWebView?.loadUrl(mUrl)
    }

    override fun moveCamera(lat: Double, lng: Double) {
        // The center uses the same [lng, lat] order as marker positions.
        mWebView?.loadUrl("javascript:callMap('setCenter',[$lng,$lat])")
    }

    companion object {
        const val A_MAP = "file:///android_asset/maps/index.html"
        const val G_MAP = "file:///android_asset/maps/gmap.html"
        const val MARK_TYPE_CIRCLE = "circle"
        const val MARK_TYPE_DEFAULT = "default"
    }
}
