/*
 * Acts as the launch screen. It passes the login state to LauncherViewModel.setupAppConfig and
 * observes the LiveData that comes back. Each navigation target that arrives schedules a start of
 * that target's activity 500 ms later and then finishes this one. onDestroy clears the handler so
 * that no pending navigation runs after the screen is gone.
 */
package com.dorvolor.im

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.login.LoginViewModel

class LauncherActivity : BaseActivity() {

  private val loginViewModel: LoginViewModel by viewModels()
  private val launcherViewModel: LauncherViewModel by viewModels()
  private val handler = Handler()

  private class NavigationObserver<T>(
    private val activity: LauncherActivity
  ) : Observer<T> {

    private class NavigateRunnable(
      private val target: LauncherViewModel.NavigationTarget,
      private val observer: NavigationObserver<*>
    ) : Runnable {

      override fun run() {
        observer.activity.startActivity(
          Intent(observer.activity, target.targetActivity)
        )
        observer.activity.finish()
      }
    }

    // Every emission posts its own runnable, so two targets within 500 ms lead to two activity
    // starts.
    override fun onChanged(target: T) {
      activity.handler.postDelayed(
        NavigateRunnable(target as LauncherViewModel.NavigationTarget, this),
        500
      )
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_launcher_layout)
    launcherViewModel.setupAppConfig(loginViewModel.isLoggedIn)
      .observe(this, NavigationObserver(this))
  }

  override fun onDestroy() {
    // Passing null removes every pending runnable, which cancels a scheduled navigation if the
    // screen is destroyed first.
    handler.removeCallbacksAndMessages(null)
    super.onDestroy()
  }
}
