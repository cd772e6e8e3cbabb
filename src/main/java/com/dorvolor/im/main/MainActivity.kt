/*
 * All wiring happens once in onCreate. The bottom navigation follows the nav host's controller, a
 * connection observer toggles the status line, the unread listener drives the Chats badge and
 * reloads the conversations, and the update check may open UpdateDialogFragment. The observer and
 * StMessageManager are given this activity's lifecycle.
 */
package com.dorvolor.im.main

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import app.ApiResult
import app.ui.binding.MainActivityBinding
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.LauncherViewModel
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.callback.ConnectionStatusChangeObserver
import com.dorvolor.im.android.sdk.core.StMessageManager
import com.dorvolor.im.chat.vm.ChatMessageViewModel
import com.dorvolor.im.base.component.BaseActivity

/**
 * The app's home: a bottom navigation over the nav host that holds the five tabs, and a line that
 * tells while the IM connection is not up, and the unread count on the Chats tab. A newer release found at start is offered in the update dialog.
 */
class MainActivity : BaseActivity() {

    private lateinit var binding: MainActivityBinding
    private val launcherViewModel: LauncherViewModel by viewModels()
    private val chatMessageViewModel: ChatMessageViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The cast throws ClassCastException unless the layout's container holds a
        // NavHostFragment.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
        binding.bottomNavigation.setupWithNavController(navHost.navController)

        val statusView = findViewById<TextView>(R.id.connectStatusView)
        // The uid and imToken are read once, when the screen is created, and handed to the
        // observer.
        val user = UserDataManager.getInstance()
        ConnectionStatusChangeObserver(lifecycle, user.uid, user.imToken).apply {
            // the observer's onConnecting hears 1 and 2 (connected, receiving), its onConnected 0 (connecting)
            onConnected = {
                statusView.setText(R.string.main_connecting)
                statusView.setVisible()
            }
            onConnecting = { statusView.setGone() }
            onConnectError = {
                statusView.setText(R.string.main_connect_error)
                statusView.setVisible()
            }
        }

        // A message that comes in shows on the Chats tab's badge and in its list at once.
        StMessageManager(lifecycle).setOnUnreadCountChangeListener { unread ->
            binding.bottomNavigation.getOrCreateBadge(R.id.mainConversationTabFragment).apply {
                // With unread 3 the badge shows 3; at 0 it is hidden rather than showing zero.
                number = unread
                isVisible = unread > 0
            }
            chatMessageViewModel.getConversationList()
        }

        launcherViewModel.observeAppUpdate().observe(this) { result ->
            if (result is ApiResult.Success && result.value.isUpdate()) {
                // Only a Success whose info says isUpdate opens the dialog; failures are dropped
                // without a message.
                UpdateDialogFragment.fromUpdateInfo(result.value).show(supportFragmentManager, "UpdateDialogFragment")
            }
        }
    }
}
