/*
 * Builds a row from a title, an optional subtitle and a SwitchButton, with the texts taken from
 * XML attributes at inflation. The switch is reached only through setChecked and
 * setOnCheckedChangeListener, which forward to it.
 */
package com.dorvolor.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.dorvolor.im.R
import com.dorvolor.im.widget.SwitchButton
import app.ui.ext.setGone
import app.ui.ext.setVisible

class SwitchContentButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {
  init {
    LayoutInflater.from(context)
      .inflate(R.layout.widget_switch_content_button, this, true)
    context.obtainStyledAttributes(attrs, R.styleable.SwitchContentButton, defStyleAttr, 0)
      .apply {
        try {
          // Attributes are read by index, with 1 used as the title and 0 as the subtitle, so the
          // attribute order in R.styleable.SwitchContentButton decides which text goes where.
          val title = getString(1)
          val content = getString(0)
          findViewById<TextView>(R.id.titleView).text = title
          // A null or empty subtitle hides the subtitle view, so the row shows only the title.
          if (content.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.subtitleView).setGone()
          } else {
            findViewById<AppCompatTextView>(R.id.subtitleView).setVisible()
            findViewById<TextView>(R.id.subtitleView).text = content
          }
        } finally {
          // recycle sits in finally so the TypedArray is returned even if a lookup throws.
          recycle()
        }
      }
  }

  fun setChecked(checked: Boolean, enableAnim: Boolean = false) {
    findViewById<SwitchButton>(R.id.btn_switch)
      .setChecked(checked, enableAnim)
  }

  fun setOnCheckedChangeListener(l: SwitchButton.OnCheckedChangeListener) {
    findViewById<SwitchButton>(R.id.btn_switch)
      .setOnCheckedChangeListener(l)
  }
}
