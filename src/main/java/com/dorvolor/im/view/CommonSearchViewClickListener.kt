/*
 * Opens search mode for a CommonSearchView when the button is tapped. If search is enabled, it
 * shows the result view, hides the button, clicks the SearchView's own search icon to expand it
 * and then calls onSearchClick. Taps within intervalMillis of the last one are dropped, and an
 * interval of 0 turns off throttling. The time is recorded even when search is disabled, so a
 * disabled tap still starts a new interval.
 */
package com.dorvolor.im.view

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.SearchView
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import app.ui.ext.setGone
import app.ui.ext.setVisible

class CommonSearchViewClickListener(
  private val intervalMillis: Long, private val commonSearchView: CommonSearchView
) : View.OnClickListener {
  var lastClickTime: Long = 0L

  override fun onClick(v: View) {
    if (intervalMillis == 0L) {
      if (commonSearchView.enableSearch) {
        commonSearchView.mSearchResultView?.apply {
          setVisible()
        }
        commonSearchView.findViewById<MaterialButton>(R.id.searchViewBtn)
          .setGone()
        commonSearchView.findViewById<SearchView>(R.id.search_view)
          .findViewById<View>(R.id.search_button)
          .performClick()
        commonSearchView.mOnSearchQueryTextListener?.onSearchClick()
      }
      return
    }
    if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
      return
    }
    if (commonSearchView.enableSearch) {
      commonSearchView.mSearchResultView?.apply {
        setVisible()
      }
      commonSearchView.findViewById<MaterialButton>(R.id.searchViewBtn)
        .setGone()
      commonSearchView.findViewById<SearchView>(R.id.search_view)
        .findViewById<View>(R.id.search_button)
        .performClick()
      commonSearchView.mOnSearchQueryTextListener?.onSearchClick()
    }
    lastClickTime = SystemClock.elapsedRealtime()
  }
}
