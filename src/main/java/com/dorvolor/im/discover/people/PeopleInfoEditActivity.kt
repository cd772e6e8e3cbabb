/*
 * Lets the user edit one profile text field and returns the text to the calling fragment. start
 * launches it for result with a title and an edit type. onCreate sets the toolbar title, the back
 * and menu actions, and a hint chosen from the type. The menu action runs saveEdit, which rejects
 * empty input with a toast and otherwise returns the text and the type with RESULT_OK. The caller
 * should match EDIT_REQUEST_CODE and use the returned type to know which field the text belongs
 * to.
 */
package com.dorvolor.im.discover.people

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import app.ui.ext.initToolbar
import app.utils.ToastHelper
import app.ViewIds

class PeopleInfoEditActivity : BaseActivity() {

    companion object {

        private const val EDIT_TITLE = "EDIT_TITLE"
        /**
         * Callers read the type back through this constant. Its string value is only the extra key
         * and has nothing to do with the EDIT_NAME code below.
         */
        const val EDIT_TYPE = "EDIT_NAME"

        const val EDIT_REQUEST_CODE = 1101
        const val EDIT_RESULT = "UPDATED_PEOPLE_INFO"

        /**
         * Edit type codes. Any other value gets the name hint, but it is still returned unchanged
         * in the result.
         */
        const val EDIT_NAME = 0
        const val EDIT_BIO = 1
        const val EDIT_TMM_ID = 2

        fun start(fragment: Fragment, editType: Int, editTitle: String) {
            val intent = Intent(fragment.context, PeopleInfoEditActivity::class.java).apply {
                putExtra(EDIT_TITLE, editTitle)
                putExtra(EDIT_TYPE, editType)
            }
            fragment.startActivityForResult(intent, EDIT_REQUEST_CODE)
        }
    }

    fun saveEdit(editType: Int) {
        val editText = findViewById<AppCompatEditText>(ViewIds.profileEdit)
        // Reads the field at save time, so the text is whatever the user typed last.
        val updatePeopleInfo = editText.editableText.toString()

        // Only a zero-length string counts as empty, so text made of spaces is accepted. On empty
        // input no result is set and the screen stays open.
        if (TextUtils.isEmpty(updatePeopleInfo)) {
            ToastHelper.showToastText(getString(R.string.comments_hint))
            return
        }

        val resultIntent = Intent()
        resultIntent.putExtra(EDIT_RESULT, updatePeopleInfo)
        // The type is echoed back so one result handler can serve all three fields.
        resultIntent.putExtra(EDIT_TYPE, editType)
        // The result must be set before leaving, or the caller would not receive it.
        setResult(RESULT_OK, resultIntent)

        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_profile_edit)

        // A missing title falls back to the literal "EDIT", and a missing type falls back to
        // EDIT_NAME.
        val editTitle = intent.getStringExtra(EDIT_TITLE) ?: "EDIT"
        val editType = intent.getIntExtra(EDIT_TYPE, EDIT_NAME)

        val toolbar = findViewById<MaterialToolbar>(ViewIds.toolbar)
        toolbar.initToolbar(editTitle, R.menu.menu_tool_bar_next)
        // Going back without saving sets no result, which the caller sees as RESULT_CANCELED.
        findViewById<MaterialToolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // Any menu item triggers the save, and returning true marks the click as consumed.
        findViewById<MaterialToolbar>(ViewIds.toolbar).setOnMenuItemClickListener {
            saveEdit(editType)
            true
        }

        val editText = findViewById<AppCompatEditText>(ViewIds.profileEdit)
        val hint = when (editType) {
            EDIT_NAME -> getString(R.string.my_profile_edit_name_hint)
            EDIT_BIO -> getString(R.string.my_profile_edit_bio_hint)
            EDIT_TMM_ID -> getString(R.string.my_profile_edit_tmm_id_hint)
            else -> getString(R.string.my_profile_edit_name_hint)
        }
        editText.hint = hint
    }
}
