/*
 * Shows a centered prompt popup built from the dialog_prompt layout, which a tap outside or the
 * back key will not close. Callers fill the title and content with setPromptText, attach a
 * listener to the view from getOkButton, and close the popup with dismissPrompt.
 */
package com.dorvolor.im.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.dorvolor.im.R
import razerdp.basepopup.BasePopupWindow

class TmmPromptDialog(context: Context) : BasePopupWindow(context) {

    init {
        setContentView(onCreateContentView())
        setOutSideDismiss(false)
        setBackPressEnable(false)
        setBackPressEnable(false)
        popupGravity = Gravity.CENTER
        setOutSideTouchable(true)
    }

     fun getOkButton(): View = contentView.findViewById<AppCompatTextView>(R.id.promptOk)
     fun setPromptText(title:String,content:String){
         // The views are looked up on every call, so this relies on init having already set the
         // content view.
         contentView.findViewById<AppCompatTextView>(R.id.promptTitle).let { it as TextView }.text = title
         contentView.findViewById<AppCompatTextView>(R.id.promptContent).let { it as TextView }.text = content
     }
     fun dismissPrompt(){
         dismiss()
     }
    fun onCreateContentView(): View = createPopupById(R.layout.dialog_prompt)
}
