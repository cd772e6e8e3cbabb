/*
 * Hosts the login flow's navigation in fragmentContainer and asks for the STORAGE permission group
 * on each onCreate. On destroy it releases the chat manager unless a user name has been stored.
 * Back presses pop the navigation stack before the activity itself closes.
 */
package com.dorvolor.im.login

import android.os.Bundle
import com.blankj.utilcode.util.PermissionUtils
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.sdk.client.TmmChatManager

class LoginActivity : BaseActivity() {

    fun requestStoragePermission() {
        // request() is called with no callback, so granting or denying the permission changes
        // nothing in this class.
        PermissionUtils.permission("STORAGE").request()
    }

    override fun onBackPressed() {
        val controller = androidx.navigation.Navigation.findNavController(this, R.id.fragmentContainer)
        // Back goes to the controller for fragmentContainer first. The activity handles it only
        // when popBackStack() returns false.
        if (!controller.popBackStack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        requestStoragePermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        // If a user name is stored, the chat manager stays alive past this activity; otherwise it
        // is released here.
        if (!UserDataManager.getInstance().hasUserName()) {
            TmmChatManager.instance.release()
        }
    }
}
