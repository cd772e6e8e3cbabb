/*
 * Opens the contact selection screen for a result, passing SELECT_MODE as 2 to the launched
 * activity. The screen itself sets its layout and a toolbar whose navigation button finishes the
 * activity.
 */
package com.dorvolor.im.chat.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import app.ViewIds
import app.ui.ext.initToolbar
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

class SelectContactActivity : BaseActivity() {
    companion object {
        private const val SELECT_MODE = "SELECT_MODE"
        /**
         * The caller must be an Activity, since the screen is started with startActivityForResult
         * and the requestCode is returned to that caller's result handler.
         */
        fun start(context: Activity, requestCode: Int) {
            val intent = Intent(context, SelectContactActivity::class.java).apply {
                putExtra(SELECT_MODE, 2)
            }
            ActivityCompat.startActivityForResult(context, intent, requestCode, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_contacts_layout)
        findViewById<MaterialToolbar>(ViewIds.toolbar).run {
            initToolbar(getString(R.string.string_title_select_members))
            setNavigationOnClickListener {
                finish()
            }
        }
    }
}
