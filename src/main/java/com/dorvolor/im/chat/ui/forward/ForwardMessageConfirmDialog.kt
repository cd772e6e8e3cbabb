/*
 * A popup that asks the user to confirm forwarding a message to the chosen contacts, with an
 * optional note. The caller registers a callback with setOnSendAction and then calls
 * showForwardContent, which shows the popup and binds the views. The send listener reads the note
 * field, passes it to the callback and dismisses. The three nested listeners use the same click
 * throttle. onDestroy drops the callback.
 */
package com.dorvolor.im.chat.ui.forward

import android.content.Context
import android.os.SystemClock
import android.view.View
import app.ui.binding.DialogForwardMessageConfirmBinding
import app.ui.ext.buildCells
import app.ui.ext.gone
import app.ui.ext.loadAvatar
import app.ui.ext.visible
import app.contact.select.SelectContactHolder
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import com.dorvolor.im.R
import razerdp.basepopup.BasePopupWindow

class ForwardMessageConfirmDialog(context: Context): BasePopupWindow(context) {
    /**
     * Receives the typed note text. It stays null until setOnSendAction is called and is cleared
     * in onDestroy, so a send without a callback only dismisses.
     */
    private var sendAction: ((value: String) -> Unit)? = null
    private lateinit var mBinding: DialogForwardMessageConfirmBinding

    /**
     * Binds the content view at construction, so mBinding is ready before showForwardContent
     * touches it.
     */
    init {
        setContentView(onCreateContentView())
    }

    fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.dialog_forward_message_confirm)
        mBinding = DialogForwardMessageConfirmBinding.bind(contentView)
        return contentView
    }

    fun setOnSendAction(sendAction: (value: String) -> Unit) {
        this.sendAction = sendAction
    }

    /**
     * The popup is shown first and the views are filled afterwards. Each call sets new click
     * listeners that replace the earlier ones. Returns this so calls can be chained.
     */
    fun showForwardContent(message: String, look: Boolean, contacts: List<SelectContact>): ForwardMessageConfirmDialog {
        showPopupWindow()
        mBinding.cancelBtn.setOnClickListener(DismissClickListener(500L, this))
        mBinding.rvSelectList.gone()
        // Exactly one contact gets the avatar-and-name header. Any other count, zero included,
        // shows the list, and an empty list still labels the button with "(0)".
        if (contacts.size == 1) {
            val contact = contacts[0]
            mBinding.avatarImg.loadAvatar(contact.avatarUrl)
            mBinding.tvName.text = contact.name
        } else {
            mBinding.rvSelectList.visible()
            mBinding.rvSelectList.setHasFixedSize(true)
            val adapter = mBinding.rvSelectList.buildCells()
                .register(ContactCellCreator(R.layout.item_select_contact))
                .build()
            mBinding.rvSelectList.adapter = adapter
            adapter.submitList(contacts)
        }
        mBinding.tvForwardContent.text = message
        // The label is the name_send string followed by the count; three contacts give the string
        // plus "(3)".
        mBinding.confirmBtn.text = context.getString(R.string.name_send) + "(${contacts.size})"
        mBinding.confirmBtn.setOnClickListener(SendClickListener(500L, this))
        // Only when look is true does tapping the content open the full-text screen.
        if (look) {
            mBinding.tvForwardContent.setOnClickListener(ViewContentClickListener(500L, this, message))
        }
        return this
    }

    /**
     * Ignores a click that comes within interval ms of the last handled one. With interval 500 and
     * a last click at 1000, a click at 1300 is dropped and one at 1600 runs. An interval of 0
     * turns the throttle off.
     */
    class SendClickListener(private val interval: Long, private val dialog: ForwardMessageConfirmDialog): View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (interval == 0L) {
                dialog.sendAction?.invoke(dialog.mBinding.edtPsText.text.toString())
                dialog.dismiss()
                return
            }
            val currTime = SystemClock.elapsedRealtime()
            if (currTime - lastClickTime < interval) {
                return
            }
            dialog.sendAction?.invoke(dialog.mBinding.edtPsText.text.toString())
            dialog.dismiss()
            // The time is stored after the callback runs, so the window starts from when the send
            // finished.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Opens the full-text screen for message, using the same throttle as SendClickListener.
     */
    class ViewContentClickListener(private val interval: Long, private val dialog: ForwardMessageConfirmDialog, private val message: String): View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (interval == 0L) {
                ForwardMessageSeeSeeActivity.start(dialog.context, message)
                return
            }
            val currTime = SystemClock.elapsedRealtime()
            if (currTime - lastClickTime < interval) {
                return
            }
            ForwardMessageSeeSeeActivity.start(dialog.context, message)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Dismisses through the same throttle; the cancel button is wired to it with a 500 ms
     * interval.
     */
    class DismissClickListener(private val interval: Long, private val dialog: ForwardMessageConfirmDialog): View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (interval == 0L) {
                dialog.dismiss()
                return
            }
            val currTime = SystemClock.elapsedRealtime()
            if (currTime - lastClickTime < interval) {
                return
            }
            dialog.dismiss()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        sendAction = null
    }

    /**
     * The matcher accepts every item, so every row in the list uses this one layout and
     * SelectContactHolder. hashCode is the layout id, so creators built with the same layout hash
     * alike.
     */
    class ContactCellCreator(private val layoutId: Int): ItemDelegate<SelectContact, DelegateHolder<SelectContact>>() {
        override fun createView(view: View): DelegateHolder<SelectContact> {
            return SelectContactHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun getMatcher(): ItemMatcher<SelectContact> {
            return object : ItemMatcher<SelectContact> {
                override fun matches(viewType: Int, item: SelectContact): Boolean {
                    return true
                }
            }
        }

        override fun hashCode(): Int {
            return layoutId
        }
    }
}
