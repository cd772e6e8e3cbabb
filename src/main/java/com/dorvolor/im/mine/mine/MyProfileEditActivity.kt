/*
 * Lets the user edit one text value: their name, bio or TMM id, or a group's name. The caller's
 * edit type picks the input length cap, the hint texts and the update path. The type is stored in
 * editType and read again on submit. Clicks on the toolbar button are throttled and go to submit,
 * which checks the input and sends it on. Name, bio and TMM id go through UserViewModel, and
 * userLiveData then returns the updated user. A group name goes through GroupViewModel, which
 * reports success as a boolean. On success the activity sets RESULT_OK with the new value under
 * EDIT_RESULT and closes.
 */
package com.dorvolor.im.mine.mine

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.ViewIds
import app.ui.ext.initToolbar
import app.ui.ext.setVisible
import app.utils.ToastHelper
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.chat.group.GroupViewModel

class MyProfileEditActivity : BaseActivity() {

    companion object {
        const val EDIT_REQUEST_CODE = 1100
        const val EDIT_RESULT = "UPDATED_USER"
        /**
         * These values are passed in the EDIT_TYPE extra and select the branch in submit, in the
         * userLiveData observer and in the onCreate layout setup.
         */
        const val EDIT_NAME = 0x00
        const val EDIT_BIO = 0x01
        const val EDIT_TMM_ID = 0x02
        const val EDIT_GROUP_NAME = 0x03
        /**
         * This is the extra key for the edit type, not an edit type value, even though its text is
         * "EDIT_NAME".
         */
        const val EDIT_TYPE = "EDIT_NAME"

        /**
         * Builds the same extras as launchFromFragment, but the result returns to the activity
         * rather than to a fragment. Here id has no default value.
         */
        fun launch(
            context: AppCompatActivity,
            editType: Int,
            title: String,
            content: String,
            id: String?,
        ) {
            val intent = Intent(context, MyProfileEditActivity::class.java)
            intent.putExtra("EDIT_TITLE", title)
            intent.putExtra("EDIT_CONTENT", content)
            intent.putExtra("id", id)
            intent.putExtra(EDIT_TYPE, editType)
            context.startActivityForResult(intent, EDIT_REQUEST_CODE)
        }

        fun launchFromFragment(
            fragment: Fragment,
            editType: Int,
            title: String,
            content: String,
            id: String? = null,
        ) {
            val intent = Intent(fragment.context, MyProfileEditActivity::class.java)
            intent.putExtra("EDIT_TITLE", title)
            intent.putExtra("EDIT_CONTENT", content)
            intent.putExtra("id", id)
            intent.putExtra(EDIT_TYPE, editType)
            fragment.startActivityForResult(intent, EDIT_REQUEST_CODE)
        }
    }

    /**
     * Holds the text the screen opened with. It prefills the field and lets updateGroupName skip
     * an unchanged name.
     */
    lateinit var content: String
    /**
     * Set in onCreate and read by the click listener on each submit. It falls back to EDIT_NAME
     * (0) when the extra is missing.
     */
    var editType: Int = 0

    private val userViewModel: UserViewModel by viewModels()
    private val groupViewModel: GroupViewModel by viewModels()

    /**
     * The TMM id goes in the sixth positional slot, and the user comes back through userLiveData.
     */
    private fun updateTmmId(tmmId: String) {
        showLoading()
        userViewModel.updateUserProfile(
            "", "", "", "", "", tmmId, "", ""
        )
    }


    private fun updateBio(bio: String) {
        showLoading()
        userViewModel.updateUserProfile("", "", "", "", "", "", bio, "")
    }

    private fun updateName(name: String) {
        showLoading()
        // Positional arguments: the name goes in the second slot, the TMM id in the sixth and the
        // bio in the seventh; every other slot is empty.
        userViewModel.updateUserProfile("", name, "", "", "", "", "", "")
    }

    /**
     * If the name is unchanged, the activity closes without setting a result, so the caller gets
     * the default result and no extra.
     */
    private fun updateGroupName(id: String, newName: String) {
        if (content == newName) {
            finish()
            return
        }
        showLoading()
        // This call gets its own LiveData, separate from userLiveData. On failure the screen stays
        // open so the user can try again.
        groupViewModel.modifyGroupName(id, newName).observe(this) {
            hideLoading()
            if (it) {
                ToastHelper.instance.showToastText("update success")
                val resultIntent = Intent()
                resultIntent.putExtra(EDIT_RESULT, newName)
                setResult(RESULT_OK, resultIntent)
                finish()
            } else {
                ToastHelper.instance.showToastText("update fail")
            }
        }
    }


    private fun submit(id: String, type: Int) {

        val newValue = findViewById<AppCompatEditText>(ViewIds.profileEdit).editableText.toString()
        // An empty input shows the field's hint as the toast. The hint was set per edit type in
        // onCreate.
        if (TextUtils.isEmpty(newValue)) {
            ToastHelper.instance.showToastText(findViewById<AppCompatEditText>(ViewIds.profileEdit).hint.toString())
            return
        }


        // Together with the 16-character filter, this keeps a TMM id between 6 and 16 characters.
        // For example, "12345" is rejected and nothing is sent.
        if (editType == EDIT_TMM_ID) {
            if (newValue.length < 6) {
                ToastHelper.instance.showToastText(
                    getString(R.string.string_more_than_min_money) + " 6 digits"
                )
                return
            }
        }


        // A type outside 0 to 3 matches no branch, so nothing is sent and no loading indicator is
        // shown.
        when (type) {
            EDIT_NAME -> updateName(newValue)
            EDIT_BIO -> updateBio(newValue)
            EDIT_TMM_ID -> updateTmmId(newValue)
            EDIT_GROUP_NAME -> updateGroupName(id, newValue)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile_edit)
        // Missing extras fall back to safe defaults. The title becomes "EDIT", content and id
        // become empty, and the type becomes EDIT_NAME.
        val title = intent.getStringExtra("EDIT_TITLE") ?: "EDIT"

        content = intent.getStringExtra("EDIT_CONTENT") ?: ""
        val id = intent.getStringExtra("id") ?: ""
        editType = intent.getIntExtra(EDIT_TYPE, EDIT_NAME)

        findViewById<MaterialToolbar>(ViewIds.toolbar).apply {
            initToolbar(title)
            setNavigationOnClickListener { onBackPressed() }
        }

        findViewById<MaterialButton>(ViewIds.toolbarRightBtn).apply {
            this.text = getString(R.string.name_down)
            this.setVisible()
            // Clicks that come within 500 ms of the last handled click are dropped, so one tap
            // cannot submit twice.
            setOnClickListener(ThrottledClickListener(500, this@MyProfileEditActivity, id))
        }


        // Only the name, bio and TMM id updates produce a result here. A null value just hides
        // loading and keeps the screen open. A non-null user updates the cached name or TMM id, is
        // returned under EDIT_RESULT, and onBackPressed closes the activity.
        userViewModel.userLiveData.observe(this) {
            hideLoading()
            if (it != null) {
                when (editType) {
                    EDIT_NAME -> {
                        UserDataManager.instance.setUserName(it.name)
                    }

                    EDIT_TMM_ID -> {
                        UserDataManager.instance.setTmmId(it.tmmId)
                    }

                    EDIT_BIO -> {}
                }
                val resultIntent = Intent()
                resultIntent.putExtras(bundleOf(EDIT_RESULT to it))
                setResult(RESULT_OK, resultIntent)
                onBackPressed()
            }
        }

        // The filters are assigned after this setText, so the prefilled content is not cut to the
        // new length cap.
        findViewById<AppCompatEditText>(ViewIds.profileEdit).setText(content)
        // The length caps are 50 for a bio, 16 for a TMM id, 10 for a group name, and 20 for a
        // name or any other type.
        when (editType) {
            EDIT_BIO -> {
                findViewById<AppCompatEditText>(ViewIds.profileEdit).filters =
                    arrayOf(InputFilter.LengthFilter(50))
                findViewById<AppCompatTextView>(ViewIds.profileEditHint).text =
                    getString(R.string.my_profile_edit_bio_tip)
                findViewById<AppCompatEditText>(ViewIds.profileEdit).hint =
                    getString(R.string.my_profile_edit_bio_hint)
            }

            EDIT_TMM_ID -> {
                findViewById<AppCompatEditText>(ViewIds.profileEdit).filters =
                    arrayOf(InputFilter.LengthFilter(16))
                findViewById<AppCompatTextView>(ViewIds.profileEditHint).text =
                    getString(R.string.my_profile_edit_tmm_id_tip)
                findViewById<AppCompatEditText>(ViewIds.profileEdit).hint =
                    getString(R.string.my_profile_edit_tmm_id_hint)
            }

            EDIT_GROUP_NAME -> {
                findViewById<AppCompatEditText>(ViewIds.profileEdit).filters =
                    arrayOf(InputFilter.LengthFilter(10))
                findViewById<AppCompatTextView>(ViewIds.profileEditHint).text =
                    getString(R.string.string_edit_group_name_tip)
                findViewById<AppCompatEditText>(ViewIds.profileEdit).hint =
                    getString(R.string.string_edit_group_name_hint)

            }

            else -> {
                findViewById<AppCompatEditText>(ViewIds.profileEdit).filters =
                    arrayOf(InputFilter.LengthFilter(20))
                findViewById<AppCompatTextView>(ViewIds.profileEditHint).text =
                    getString(R.string.my_profile_edit_name_tip)
                findViewById<AppCompatEditText>(ViewIds.profileEdit).hint =
                    getString(R.string.my_profile_edit_name_hint)
            }
        }
    }


    // Ignores clicks arriving within [delay] ms of the last handled one
    private class ThrottledClickListener(
        private val delay: Long, private val activity: MyProfileEditActivity, private val id: String
    ) :
        View.OnClickListener {
        /**
         * Starting at 0 lets the first click through, because elapsedRealtime is counted from
         * boot.
         */
        private var lastClickTime = 0L
        override fun onClick(v: View) {
            // A delay of 0 turns the throttle off, so every click submits.
            if (delay == 0L) {
                activity.submit(id, activity.editType)
            } else {
                val currentTime = SystemClock.elapsedRealtime()
                if (currentTime - lastClickTime < delay) {
                    return
                }
                activity.submit(id, activity.editType)
                // The time is taken after submit returns. With a 500 ms delay, a click at 1000 is
                // handled, one at 1300 is dropped and one at 1600 is handled.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

}
