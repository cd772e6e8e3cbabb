/*
 * Keeps a vertical stack of MobileInputView phone rows, capped at mItemLimit. When a row in add
 * mode has its icon clicked, the row calls addOrRemoveList, which appends a removable ADD_SUB row.
 * getPhones reads the non-empty numbers back in row order, and setItemList replaces every row with
 * prefilled ones.
 */
package com.dorvolor.im.contacts.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import app.ui.input.listener.InputViewListener

class AddOrRemoveContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * Every row shares this listener. The clicked row gets focus back after the new row is
     * appended, so at the limit a click only refocuses it.
     */
    private val addOrRemoveList = object : InputViewListener {
        override fun onInputView(inputView: MobileInputView) {
            addItem(MobileInputView.ADD_SUB)
            inputView.requestFocus()
        }
    }

    private var mItemLimit = 5

    init {
        orientation = VERTICAL
    }

    /**
     * Starts the container with one ADD_DEFAULT row once the children from XML have been inflated.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        addItem(MobileInputView.ADD_DEFAULT)
    }

    fun addItem(addType: Int, content: String = "") {
        // Requests past the limit are ignored without notice: with the default of 5, a sixth call
        // leaves the five existing rows unchanged.
        if (childCount >= mItemLimit) {
            return
        }
        val mobileInputView = MobileInputView(context)
        mobileInputView.setAddOrRemove(addType, content)
        mobileInputView.setAddOrRemoveListener(addOrRemoveList)
        this.addView(mobileInputView, mobileInputView.defaultLayoutParams())
    }

    fun getPhones(): List<String> {
        val list = ArrayList<String>()
        for (i in 0 until childCount) {
            // Every child is cast, so only MobileInputView children may ever be added to this
            // layout.
            val inputView = getChildAt(i) as MobileInputView
            val text = inputView.getText()
            // Blank rows are skipped: rows holding "", "123" and "456" give ["123", "456"].
            if (text.isNotEmpty()) {
                list.add(text)
            }
        }
        return list
    }

    fun setItemList(list: List<String>?) {
        // A null or empty list keeps the current rows. Otherwise all rows become ADD_SUB rows, and
        // entries past the limit are dropped by addItem.
        if (list.isNullOrEmpty())return
        removeAllViews()
        for (phone in list){
            addItem(MobileInputView.ADD_SUB,phone)
        }

    }
}
