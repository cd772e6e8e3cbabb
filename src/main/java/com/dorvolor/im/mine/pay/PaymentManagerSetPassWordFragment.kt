/*
 * Collects the first entry of a new payment password and hands it to the confirmation screen.
 * initView titles the page and shows the fill-in input with the keyboard. When input completes
 * with a non-empty value, it hides the keyboard and navigates on. The bundle it sends holds the
 * typed value under "password" plus whatever arguments this fragment received.
 */
package com.dorvolor.im.mine.pay

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.KeyboardUtils
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.style.widget.FillBlankView

/**
 * 要设置的密码
 */

class PaymentManagerSetPassWordFragment : BaseFragment() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_payment_manager_set_pass_word_layout
    }

    override fun initView() {

        val toolbar = requireView().findViewById<TextView>(R.id.setPaymentPwdTitleTv)

        toolbar.text = getString(R.string.string_set_password)

        requireView().findViewById<FillBlankView>(R.id.passwordInputView).visibility = View.VISIBLE
        KeyboardUtils.showSoftInput(requireView().findViewById<FillBlankView>(R.id.passwordInputView))

        requireView().findViewById<FillBlankView>(R.id.passwordInputView).setOnTextInputCompleteListener {
            if (it.isNotEmpty()) {
                //隐藏键盘
                KeyboardUtils.hideSoftInput(requireView().findViewById<FillBlankView>(R.id.passwordInputView))
                val bundle = bundleOf("password" to it)
                // Arguments are merged after the typed value, so an incoming key named password
                // replaces it; every other key is forwarded unchanged.
                arguments?.let { it1 -> bundle.putAll(it1) }
                findNavController()
                    .navigate(R.id.action_setPassWordFragment_to_againPassWordFragment, bundle)

            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
