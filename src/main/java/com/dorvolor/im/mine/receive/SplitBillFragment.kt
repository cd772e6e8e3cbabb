/*
 * Entry screen for bill splitting. It hides the shared toolbar's right button, then sends the
 * create and history buttons to their navigation actions. Each button's listener keeps its own
 * last-click time and ignores clicks that come within 500 ms of the previous one. This stops a
 * double tap from navigating twice.
 */
package com.dorvolor.im.mine.receive

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.fragment.findNavController
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import app.ui.ext.setGone

class SplitBillFragment : BaseFragment(){

    override fun initView() {
        // The contacts chooser shows this shared button, so it is hidden again here.
        activity?.findViewById<MaterialToolbar>(R.id.toolbar)?.findViewById<MaterialButton>(R.id.toolbarRightBtn)?.setGone()

        // view!! assumes initView runs only while the fragment's view exists.
        view!!.findViewById<MaterialButton>(R.id.splitBillCreate).setOnClickListener(
            CreateClickListener(500L, this)
        )

        view!!.findViewById<AppCompatTextView>(R.id.splitBillHistory).setOnClickListener(
            HistoryClickListener(500L, this)
        )
    }

    override fun getLayoutId() = R.layout.fragment_split_bill

    // Ignores clicks that follow the previous one within [interval] milliseconds
    private class CreateClickListener (private val interval:Long, private val fragment: SplitBillFragment) : View.OnClickListener{

        /**
         * Each listener keeps its own time, so a tap on create does not block a quick tap on
         * history.
         */
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            if (interval == 0L) {
                fragment.findNavController().navigate(R.id.action_splitBill_to_select)
            } else {
                // With interval 500, a tap 200 ms after the last accepted one returns early.
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                fragment.findNavController().navigate(R.id.action_splitBill_to_select)
                // Recorded after navigating, so only accepted clicks restart the interval.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    // Ignores clicks that follow the previous one within [interval] milliseconds
    private class HistoryClickListener (private val interval:Long, private val fragment: SplitBillFragment) : View.OnClickListener{

        private var lastClickTime = 0L

        override fun onClick(v: View) {
            // An interval of 0 navigates on every click.
            if (interval == 0L) {
                fragment.findNavController().navigate(R.id.action_splitBill_to_history)
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                fragment.findNavController().navigate(R.id.action_splitBill_to_history)
                lastClickTime = SystemClock.elapsedRealtime()
            }

        }
    }

}
