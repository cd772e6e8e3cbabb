/*
 * Shows a centered dialog where the user picks male or female and writes the choice to the
 * activity-scoped UserViewModel. Once the activity exists, it marks the check view for the stored
 * gender, where 1 means male and 2 means female. Each option's listener ignores repeat clicks
 * within its delay, flips the two check views, then calls submitGender. That method sends the code
 * as a string to updateUserProfile and closes the dialog.
 */
package com.dorvolor.im.mine.mine

import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import androidx.fragment.app.activityViewModels
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment
import kotlinx.android.synthetic.main.fragment_user_gender.*

class UserGenderDialogFragment : BaseDialogFragment() {

    // The view model is taken from the host activity, so userLiveData and the profile update are
    // shared with anything else using that activity's UserViewModel.
    private val viewModelDelegate = activityViewModels<UserViewModel>()
    private val viewModel get() = viewModelDelegate.value

    override fun getLayoutId() = R.layout.fragment_user_gender
    override fun getGravity() = Gravity.CENTER


    override fun initView() {
        // Both listeners get a 500 ms delay, so a tap within half a second of a handled one is
        // dropped.
        genderFemale.setOnClickListener(FemaleClickListener(500, this@UserGenderDialogFragment))
        genderMale.setOnClickListener(MaleClickListener(500, this@UserGenderDialogFragment))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (viewModel.userLiveData.value)?.apply {
            // A null user value, or any gender code other than 1 or 2, leaves both checks
            // unselected.
            if (gender == 1) {
                genderMaleCheck.isSelected = true
            } else if (gender == 2) {
                genderFemaleCheck.isSelected = true
            }
        }
    }

    class MaleClickListener(
        private val delay: Long,
        private val fragment: UserGenderDialogFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                // 没有延时则直接处理点击事件
                fragment.genderMaleCheck.isSelected = true
                fragment.genderFemaleCheck.isSelected = false
                fragment.submitGender(1)
            } else {
                // 距上次点击不足 delay 毫秒则忽略本次点击
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                // 处理点击并重新开始计时
                fragment.genderMaleCheck.isSelected = true
                fragment.genderFemaleCheck.isSelected = false
                fragment.submitGender(1)
                // Timing restarts only after a handled click; with delay 500, a click at 10000 ms
                // is handled, one at 10300 is ignored, and one at 10600 is handled.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    class FemaleClickListener(
        private val delay: Long,
        private val fragment: UserGenderDialogFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                fragment.genderFemaleCheck.isSelected = true
                fragment.genderMaleCheck.isSelected = false
                fragment.submitGender(2)
            } else {
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                fragment.genderFemaleCheck.isSelected = true
                fragment.genderMaleCheck.isSelected = false
                fragment.submitGender(2)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    // The nested listeners can call this private method because they are declared inside this
    // class; the dialog is dismissed right after the update request.
    private fun submitGender(gender: Int) {
        viewModel.updateUserProfile(gender = gender.toString())
        dismiss()
    }
}
