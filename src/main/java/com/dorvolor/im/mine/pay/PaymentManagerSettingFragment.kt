/*
 * Lets the user set, change or recover a payment password, showing only the buttons that fit the
 * current state. Each of the three buttons navigates to its own screen through a listener that
 * drops repeat taps within 500 ms. Button visibility follows two LiveData sources: the
 * fragment-scoped account view model, which onResume asks to re-check on every return here, and
 * the activity-scoped payment view model. Each emission from either one is applied as it arrives.
 */
package com.dorvolor.im.mine.pay

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.mine.vm.AccountViewModel
import com.dorvolor.im.mine.vm.PaymentManagerViewModel

class PaymentManagerSettingFragment : BaseFragment() {

  private val paymentViewModel : PaymentManagerViewModel by activityViewModels()

  private val accountViewModel : AccountViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_payment_manager_setting_layout
    }

    override fun initView() {

      requireView().findViewById<AppCompatTextView>(R.id.setPaymentPwdBtn)
            .setOnClickListener(SetPasswordClickListener(500,this))

      requireView().findViewById<AppCompatTextView>(R.id.editPaymentPwdBtn)
            .setOnClickListener(ChangePasswordClickListener(500,this))

      requireView().findViewById<AppCompatTextView>(R.id.forgotPaymentPwdBtn)
            .setOnClickListener(FindPasswordClickListener(500,this))

        // A null result counts as having no password, because only an exact true passes the check.
        accountViewModel.payPasswordResult.observe(viewLifecycleOwner){
          onPaymentStateChanged(it == true)
      }

      paymentViewModel.payResult.observe(viewLifecycleOwner) {
        onPaymentStateChanged(it == true)
      }

    }

  //更新
  private fun onPaymentStateChanged(hasPaymentPassword : Boolean) {
    // True hides the set button and shows change and forgot. False only makes the set button
    // visible and leaves the other two as they were, so their state then comes from the layout or
    // an earlier true.
    if (hasPaymentPassword) {
      requireView().findViewById<View>(R.id.setPaymentPwdBtn).setGone()
      requireView().findViewById<View>(R.id.editPaymentPwdBtn).setVisible()
      requireView().findViewById<View>(R.id.forgotPaymentPwdBtn).setVisible()
    }
    else {
      requireView().findViewById<View>(R.id.setPaymentPwdBtn).setVisible()
    }
  }

  override fun onResume() {
    super.onResume()
    accountViewModel.checkUserPayPassword()
  }

    /**
     * Throttled navigation to the set-password screen. A delayMillis of 0 navigates on every
     * click; otherwise a click within delayMillis of the last one that navigated is dropped. With
     * 500, a click at 1000 ms navigates and stores 1000, one at 1300 is dropped since 300 < 500,
     * and one at 1600 navigates. lastClickTime starts at 0, so the first click passes once uptime
     * exceeds delayMillis.
     */
    class SetPasswordClickListener(private val delayMillis: Long, private val fragment: PaymentManagerSettingFragment) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delayMillis == 0L) {
                fragment.findNavController().navigate(R.id.action_paymentManagerSettingFragment_to_paymentManagerSetPassWordFragment)
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < delayMillis) {
                return
            }
            fragment.findNavController().navigate(R.id.action_paymentManagerSettingFragment_to_paymentManagerSetPassWordFragment)
            // The time is stored only after a navigation, so dropped clicks do not extend the
            // wait.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
    /**
     * Same throttling rule, aimed at the change-password screen. Each instance keeps its own
     * lastClickTime, so taps on different buttons never throttle each other.
     */
    class ChangePasswordClickListener(private val delayMillis: Long, private val fragment: PaymentManagerSettingFragment) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delayMillis == 0L) {
                fragment.findNavController().navigate(R.id.action_paymentManagerSettingFragment_to_paymentManagerChangePassWordFragment)
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < delayMillis) {
                return
            }
          fragment.findNavController().navigate(R.id.action_paymentManagerSettingFragment_to_paymentManagerChangePassWordFragment)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
    /**
     * Same throttling rule again, for the recovery screen.
     */
    class FindPasswordClickListener(private val delayMillis: Long, private val fragment: PaymentManagerSettingFragment) : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delayMillis == 0L) {
                fragment.findNavController().navigate(R.id.action_paymentManagerSettingFragment_to_paymentManagerFindPassWordFragment)
                return
            }
            if (SystemClock.elapsedRealtime() - lastClickTime < delayMillis) {
                return
            }
          fragment.findNavController().navigate(R.id.action_paymentManagerSettingFragment_to_paymentManagerFindPassWordFragment)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
