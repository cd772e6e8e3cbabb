/*
 * A numeric keypad that types into an external edit text: digits 1 to 9 come from a nine-cell
 * grid, zero and the decimal point have their own buttons, and delete removes the character before
 * the cursor. The keys do nothing until setUpEditText is called. That call stores the field,
 * installs the decimal and length filters, wires every key and attaches a text watcher. The
 * watcher enables the commit button only for a non-empty value that is not numerically zero, and
 * passes each change to the input callback. The commit button runs whatever was registered through
 * commit.
 */
package com.dorvolor.im.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.utils.DecimalInputFilter
import app.voice.decor.GridSpacingDecoration
import com.dorvolor.im.R
import java.math.BigDecimal

/**
 * 数字输入键盘
 */
class SecurityNumberKeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  /**
   * Run by the commit button. It stays null until commit is called, so earlier clicks do nothing.
   */
  private var _commit: (() -> Unit)? = null
  /**
   * Gets the field's text after each change, but only while this keyboard is enabled.
   */
  private var _inputCallBack: ((Editable) -> Unit)? = null

  fun commit(commit: () -> Unit) {
    this._commit = commit
  }

  fun input(commit: ((Editable) -> Unit)?) {
    this._inputCallBack = commit
  }

  /**
   * Stays null until setUpEditText runs, so the safe calls in the setters do nothing before then.
   */
  private var appCompatEditText: AppCompatEditText? = null

  init {
    LayoutInflater.from(context)
        .inflate(R.layout.security_number_keyboard_view, this, true)
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    val commitBtn = findViewById<AppCompatTextView>(ViewIds.commitBtn)
    // Commit starts disabled because nothing has been typed yet. Only the text watcher turns it
    // back on.
    commitBtn.isEnabled = false
    val numberListView = findViewById<RecyclerView>(ViewIds.numberListView)
    numberListView.addItemDecoration(
        GridSpacingDecoration(
            3, resources.getDimensionPixelSize(
            R.dimen.dp_8
        )
        )
    )
  }

  fun setCommitBtnText(text: String) {
    val commitBtn = findViewById<AppCompatTextView>(ViewIds.commitBtn)
    commitBtn.text = text
  }

  /**
   * Replaces all filters on the current field. Called before setUpEditText it has no effect. With
   * the defaults, input is capped at 5 characters and the decimal filter is given 2 digits.
   */
  fun setPointerLength(maxLength: Int = 5, pointerLength: Int = 2) {
    appCompatEditText?.filters =
      arrayOf(DecimalInputFilter().apply { setDecimalDigits(pointerLength) },
              InputFilter.LengthFilter(maxLength)
      )
  }

  fun setUpEditText(
    editText: AppCompatEditText,
    maxLength: Int = 5,
    pointerLength: Int = 2
  ) {
    this@SecurityNumberKeyboardView.appCompatEditText = editText
    this@SecurityNumberKeyboardView.appCompatEditText?.requestFocus()
    // Assigning the array drops any filters the field already had.
    this@SecurityNumberKeyboardView.appCompatEditText?.filters =
      arrayOf(DecimalInputFilter().apply { setDecimalDigits(pointerLength) },
              InputFilter.LengthFilter(maxLength)
      )
    val numberListView = findViewById<RecyclerView>(ViewIds.numberListView)
    // The adapter reports 1 to 9, and append always adds at the end of the text, not at the
    // cursor. Digits are ignored while this view is disabled.
    numberListView.adapter = NumberAdapter {
      if (isEnabled) {
        appCompatEditText?.append(it.toString())
      }
    }
    findViewById<AppCompatTextView>(ViewIds.zeroBtn).setOnClickListener {
      appCompatEditText?.append("0")
    }
    findViewById<AppCompatTextView>(ViewIds.dotBtn).setOnClickListener {
      appCompatEditText?.append(".")
    }
    findViewById<AppCompatTextView>(ViewIds.commitBtn).setOnClickListener {
      _commit?.invoke()
    }
    findViewById<AppCompatImageView>(ViewIds.deleteBtn).setOnClickListener {
      // Deletes the range from one before the cursor up to the cursor. With the cursor at 0 the
      // range is (0, 0), so nothing is removed.
      val selectionStart = appCompatEditText?.selectionStart!!
      appCompatEditText?.editableText?.delete(
          if (selectionStart > 0) {
            selectionStart - 1
          } else {
            selectionStart
          }, selectionStart
      )
    }
    appCompatEditText?.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }

      override fun afterTextChanged(s: Editable?) {
        if (isEnabled) {
          // compareTo ignores scale, so "0.00" counts as zero and keeps commit disabled, while
          // "0.5" enables it.
          val enabled = !s.isNullOrEmpty() && BigDecimal(s.toString()).compareTo(
              BigDecimal.ZERO
          ) != 0
          val commitBtn = findViewById<AppCompatTextView>(ViewIds.commitBtn)
          commitBtn.isEnabled = enabled
          if (enabled) {
            val commitBtn = findViewById<AppCompatTextView>(ViewIds.commitBtn)
            // Enabled and disabled states get different background tints of the button.
            commitBtn.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#0BCADE"))
          } else {
            val commitBtn = findViewById<AppCompatTextView>(ViewIds.commitBtn)
            commitBtn.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#400BCADE"))
          }
          // Runs after the button state is updated, and only while the keyboard is enabled.
          _inputCallBack?.invoke(s!!)
        }
      }
    })
  }

  /**
   * Supplies nine cells labelled position + 1, giving 1 to 9.
   */
  inner class NumberAdapter(private val onSelectNumber: (Int) -> Unit) :
      RecyclerView.Adapter<NumberAdapter.NumberViewHolder>() {
    override fun getItemCount() = 9

    override fun onBindViewHolder(
      holder: NumberViewHolder,
      position: Int
    ) {
      holder.numberTextView.text = "${position + 1}"
      holder.itemView.setOnClickListener {
        // Reads layoutPosition at click time, so the cell at position 4 reports 5.
        onSelectNumber.invoke(holder.layoutPosition.plus(1))
      }
    }

    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
    ): NumberViewHolder {
      val view = LayoutInflater.from(parent.context)
          .inflate(
              R.layout.security_number_keyboard_item_view, parent, false
          )
      return NumberViewHolder(view)
    }

    inner class NumberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      val numberTextView =
        view.findViewById<AppCompatTextView>(R.id.numberBtn)
    }
  }
}
