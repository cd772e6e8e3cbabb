/*
 * Builds a search bar from a SearchView and a separate search button, and can reveal a result view
 * while searching and hide it on close. When enableSearch is true, tapping the button goes through
 * CommonSearchViewClickListener, which reads this view's internal fields: it shows the result
 * view, hides the button and expands the SearchView. Closing the SearchView reverses those steps,
 * clears focus, tells the listener and hides the keyboard. Listeners and the fragment are dropped
 * on detach, so callers must set them again after the view is re-attached.
 */
package com.dorvolor.im.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import app.ui.ext.setGone
import app.ui.ext.setVisible

/**
 * 全局的搜索界面的菜单栏
 **/
class CommonSearchView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  /**
   * Read only by onBackPressed, where its isAdded state decides the return value.
   */
  private var fragment: Fragment? = null
  internal var mSearchResultView: View? = null
  internal var enableSearch: Boolean = false
  internal var mOnSearchQueryTextListener: CommonSearchViewListener? = null
  private var actionClose: (() -> Unit)? = null
  /**
   * Set by the focus listener installed in onFinishInflate and read when a query is submitted.
   */
  private var hasFocus: Boolean = false
  init {
    LayoutInflater.from(context)
      .inflate(R.layout.search_common_layout_view, this, true)
  }

  fun enableSearch(enable: Boolean) {
    enableSearch = enable
  }

  fun onBackPressed(): Boolean {
    // With no fragment, the result is whether the result view is visible. With a fragment, it
    // becomes the fragment's isAdded state instead.
    var isInit = mSearchResultView?.visibility == VISIBLE
    fragment?.apply {
      isInit = isAdded
    } ?: apply {
      fragment = null
    }
    // The query is cleared first, so the close button press acts as a close rather than only
    // erasing text; that close then runs the OnCloseListener.
    findViewById<SearchView>(R.id.search_view).setQuery("", false)
    findViewById<SearchView>(R.id.search_view)
      .findViewById<ImageView>(R.id.search_close_btn)
      .performClick()
    return isInit
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    mOnSearchQueryTextListener = null
    fragment = null
    findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(null)
  }


  override fun onFinishInflate() {
    super.onFinishInflate()
    findViewById<SearchView>(R.id.search_view).setOnCloseListener(object : SearchView.OnCloseListener {
      override fun onClose(): Boolean {
        actionClose?.invoke()
        mSearchResultView?.setGone()
        if (enableSearch) {
          findViewById<MaterialButton>(R.id.searchViewBtn).setVisible()
        }
        findViewById<SearchView>(R.id.search_view).clearFocus()
        mOnSearchQueryTextListener?.onSearchClose()
        // The context is cast to Activity, so this view must be inflated with an Activity context
        // or the close path throws.
        KeyboardUtils.hideSoftInput(context as Activity)
        // Returning false lets SearchView go on with its default close handling.
        return false
      }
    })
    //search select
    findViewById<MaterialButton>(R.id.searchViewBtn).setOnClickListener(
      CommonSearchViewClickListener(intervalMillis = 500, this)
    )
    findViewById<SearchView>(R.id.search_view)
      .setOnQueryTextFocusChangeListener { _, hasFocus ->
        this.hasFocus = hasFocus
      }
  }

  fun setOnCloseListener(action: () -> Unit) {
    this.actionClose = action
  }

  fun setSearchContent(keyword: String){
    // Sets the text without submitting, then clicks the search button as a user tap would, so the
    // tap is subject to that listener's 500 ms throttle.
    findViewById<SearchView>(R.id.search_view)?.setQuery(keyword, false)
    findViewById<MaterialButton>(R.id.searchViewBtn)?.performClick()
  }

  fun setOnQueryTextListener(listener: SearchView.OnQueryTextListener) {
    findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(listener)
  }

  fun setOnQueryTextListeners(listener: CommonSearchViewListener?) {
    this.mOnSearchQueryTextListener = listener
    findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      // forwarded only while the search field has focus
      override fun onQueryTextSubmit(text: String?): Boolean {
        return if (hasFocus) {
          mOnSearchQueryTextListener?.onQueryTextSubmit(text) ?: false
        } else {
          false
        }
      }

      override fun onQueryTextChange(text: String?): Boolean {
        // Text changes are forwarded whether or not the field has focus.
        return mOnSearchQueryTextListener?.onQueryTextChange(text) ?: false
      }
    })
  }


  fun setSearchResultView(view: View) {
    this.mSearchResultView = view
    // The result view starts hidden and is shown only when search opens.
    mSearchResultView?.setGone()
  }

  fun setSearchResultView(fragment: Fragment) {
    this.fragment = fragment
  }

  /**
   * Adds open and close callbacks to the query callbacks: onSearchClick fires after search opens
   * and onSearchClose after it closes.
   */
  interface CommonSearchViewListener : SearchView.OnQueryTextListener {
    fun onSearchClick()

    fun onSearchClose()
  }
}
