/*
 * Shows the signed-in user's "me" screen: wallpaper, avatar, name, id, balance and coin value,
 * plus buttons that open profile, wallet, receive, albums and settings screens. On first creation
 * it shows zero balances and a loading view, then loads the profile; every resume refreshes the
 * balance. Picking a toolbar item opens a photo album; the picked image is cropped, shown at once
 * as wallpaper, uploaded by a background worker, and then saved through the view model, or
 * reverted to the cached wallpaper if the upload yields no image key. Each button uses its own
 * throttling click listener.
 */
package com.dorvolor.im.mine.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import app.ui.ext.loadAvatar
import app.ui.ext.loadWallpaper
import app.ui.ext.observeWithOwner
import app.utils.ToastHelper
import app.utils.Resources2
import app.image.picker.PhotoPicker
import app.util.DeviceUtils
import com.bilibili.boxing.Boxing
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.base.component.UploadProfileCoverWorker
import com.dorvolor.im.mine.albums.MomentsAlbumsActivity
import com.dorvolor.im.mine.receive.index.ReceiveMoneyActivity
import com.dorvolor.im.mine.wallet.WalletActivity
import com.dorvolor.im.setting.AppSettingsContainerActivity
import com.dorvolor.im.widget.NumberTextView
import com.yalantis.ucrop.UCrop
import timber.log.Timber

/**
 * Also serves as the toolbar's menu listener, so it is registered in initView rather than through
 * an options menu.
 */
class MeFragment : BaseFragment(), Toolbar.OnMenuItemClickListener {

    /**
     * View model scoped to this fragment, created on first access through the getter below.
     */
    private val viewModelLazy = viewModels<UserViewModel>()

    private val userViewModel: UserViewModel
        get() = viewModelLazy.value


    /**
     * Read once when the fragment object is built; both balance rows use the same symbol.
     */
    private val currencySymbol = DeviceUtils.getTurkeyCurrencySymbol()

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    /**
     * The 500 passed to each listener is compared against elapsedRealtime milliseconds, so repeat
     * taps within half a second are ignored.
     */
    override fun initView() {
        val toolbar = requireView().findViewById<MaterialToolbar>(R.id.mineToolbar)
        toolbar.inflateMenu(R.menu.menu_tool_bar_picture)
        toolbar.setOnMenuItemClickListener(this)

        requireView().findViewById<View>(R.id.mineInfoOver).setOnClickListener(ProfileClickListener(500, this))
        requireView().findViewById<View>(R.id.walletCover).setOnClickListener(WalletClickListener(500, this))
        requireView().findViewById<View>(R.id.mineReceive).setOnClickListener(ReceiveClickListener(500, this))
        requireView().findViewById<View>(R.id.mineAlbums).setOnClickListener(AlbumsClickListener(500, this))
        requireView().findViewById<View>(R.id.mineStickerGallery).setOnClickListener(StayTunedClickListener(500, this))
        requireView().findViewById<View>(R.id.mineSetting).setOnClickListener(SettingsClickListener(500, this))



    }

    /**
     * Runs on every onResume, so the amounts refresh after returning from the wallet or receive
     * screens; the observer is tied to the view lifecycle.
     */
    private fun requestUserBalance() {
        userViewModel.getUserAccountInfo().observeWithOwner(viewLifecycleOwner) {
            onSucceed { userAccountEntity ->

                userAccountEntity?.also { entity ->
                    showBalance(entity.getBalanceString(), entity.getCoinMoneyString())
                }

                // A successful but empty response still resets both rows to zero, as does an
                // error, so stale amounts are never left on screen.
                if (userAccountEntity == null) {
                    showBalance("0.00", "0.00")
                }

            }

            onError {
                showBalance("0.00", "0.00")
            }
        }
    }

    /**
     * isForceUpdater is passed straight to the view model; the loading view is hidden on both
     * success and error, and a null user leaves the current views unchanged.
     */
    private fun requestUserProfile(isForceUpdater: Boolean = false) {
        userViewModel.userInfo(isForceUpdater).observeWithOwner(viewLifecycleOwner) {
            onSucceed { userEntity ->
                userEntity?.also { user -> bindUserProfile(user) }
                hiddenLoadingView()
            }

            onError {
                ToastHelper.showToastText(getString(R.string.network_error))
                hiddenLoadingView()
            }
        }
    }

    /**
     * Fills the header from one user; fields are read as they are, with only the avatar given a
     * fallback.
     */
    private fun bindUserProfile(user: UserEntity) {

        // A null background leaves whatever wallpaper is already displayed, such as a just-cropped
        // local image.
        user.background?.also {
            requireView().findViewById<AppCompatImageView>(R.id.mineWallpaper).loadWallpaper(it)
        }

        // Missing avatars fall back to the first entry of the sample image list.
        requireView().findViewById<AppCompatImageView>(R.id.mineAvatar)
            .loadAvatar(user.avatar ?: Resources2.sampleImageUrls[0])

        requireView().findViewById<TextView>(R.id.mineName).text = user.name

        // Built as label, colon, id, e.g. label "ID" and tmmId 42 give "ID:42".
        requireView().findViewById<TextView>(R.id.mineId).text =
            getString(R.string.my_profile_tmm_id) + ":" + user.tmmId


    }


    /**
     * Both rows share the currency symbol; only the coin value gets the "≈" prefix.
     */
    private fun showBalance(balance: String, coin: String) {

        requireView().findViewById<NumberTextView>(R.id.mineBalance).setNumberText(
            currencySymbol,
            balance
        )

        requireView().findViewById<NumberTextView>(R.id.mineCoin).setNumberText(
            currencySymbol,
            "≈$coin"
        )

    }

    /**
     * Sends only the background field; other profile fields are not passed.
     */
    private fun updateWallpaper(wallpaper: String) {
        userViewModel.updateUserProfile(
            background = wallpaper
        )
    }

    /**
     * Zero amounts are drawn before any response so the rows are never blank; the profile request
     * here is not forced.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        showBalance("0.00", "0.00")

        showLoadingView()

        requestUserProfile()
    }


    /**
     * Only successful results with data are handled; each request code selects one branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode && data != null) {
            // Request code 500 re-fetches the profile with the force flag set.
            if (requestCode == 500) {

                requestUserProfile(true)

            } else if (requestCode == 99) {

                // Request code 99 is read as a Boxing picker result; only the first selected item
                // is cropped, and an empty or null selection does nothing.
                val selectedMedia = Boxing.getResult(data)
                if (selectedMedia != null && selectedMedia.size > 0) {
                    val tmp = selectedMedia[0]
                    val path = tmp.path
                    PhotoPicker.instance.startCrop(
                        this,
                        path,
                        getString(R.string.name_crop),
                        75f,
                        49f
                    )
                }

            } else if (requestCode == UCrop.REQUEST_CROP) {

                // A crop with no output URI or path is silently ignored.
                val resultUri = UCrop.getOutput(data)

                // The cropped file is shown locally before uploading, so the user sees the new
                // wallpaper at once.
                resultUri?.path?.also { path ->

                    requireView().findViewById<AppCompatImageView>(R.id.mineWallpaper)
                        .loadWallpaper(path)

                    // The worker's progress is observed with the fragment itself as lifecycle
                    // owner; the callback runs on each state change.
                    UploadProfileCoverWorker.enqueueCoverUpload(path).observe(this, Observer<WorkInfo> { info ->

                        Timber.d("=============================" + info.state)

                        // isFinished is true for succeeded, failed and cancelled, so all three end
                        // states reach the key check.
                        if (info.state.isFinished) {
                            val image = UploadProfileCoverWorker.getKey(info)
                            Timber.d("=============================" + info.id)
                            // A non-empty key from the worker is treated as the uploaded image and
                            // saved as the profile background.
                            if (!image.isNullOrEmpty()) {
                                updateWallpaper(image)
                            } else {
                                // On a missing key the local preview is rolled back to the cached
                                // user's background, if one is cached.
                                ToastHelper.showToastText(getString(R.string.upload_error))
                                userViewModel.userLiveData.value?.also { user ->

                                    user.background?.also {
                                        requireView().findViewById<AppCompatImageView>(R.id.mineWallpaper)
                                            .loadWallpaper(it)
                                    }

                                }

                            }

                        }


                    })
                }

            } else if (resultCode == UCrop.RESULT_ERROR) {

                // Shows the crop error's message, or an empty toast text if the error has no
                // message.
                val error = UCrop.getError(data)

                if (null !== error) {
                    ToastHelper.showToastText(error.message ?: "")
                } else {
                    ToastHelper.showToastText(getString(R.string.split_bill_payment))
                }

            }
        }

    }

    /**
     * The clicked item is not inspected, so any menu item opens the album; returning true marks
     * the click handled.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {

        PhotoPicker.instance.openAlbum(
            this,
            1
        )

        return true
    }

    /**
     * Balance reloads here rather than in initView so each return to this screen shows current
     * amounts.
     */
    override fun onResume() {
        super.onResume()
        requestUserBalance()
    }


    /**
     * Each listener keeps its own lastClickTime, so throttling one button never blocks another.
     */
    class ProfileClickListener(private val delay: Long, private val fragment: MeFragment) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // A delay of zero turns off throttling and launches on every tap.
            if (delay == 0L) {
                MyProfileActivity.launch(fragment)
                return
            }

            // With delay 500 and a launch at 10000 ms, a tap at 10300 is dropped (300 < 500) and
            // one at 10600 launches; lastClickTime starts at 0, so the first tap passes.
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }

            MyProfileActivity.launch(fragment)

            // The time is stored only after a launch, so dropped taps do not extend the window.
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }


    /**
     * Same throttling rules as ProfileClickListener; opens the wallet from the host activity.
     */
    class WalletClickListener(private val delay: Long, private val fragment: MeFragment) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                WalletActivity.start(fragment.requireActivity)
                return
            }

            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }

            WalletActivity.start(fragment.requireActivity)

            lastClickTime = SystemClock.elapsedRealtime()
        }

    }


    /**
     * Same throttling rules; opens the receive screen with the host activity as the intent's
     * context.
     */
    class ReceiveClickListener(private val delay: Long, private val fragment: MeFragment) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                fragment.startActivity(
                    Intent(
                        fragment.activity,
                        ReceiveMoneyActivity::class.java
                    )
                )
                return
            }

            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }

            fragment.startActivity(
                Intent(
                    fragment.activity,
                    ReceiveMoneyActivity::class.java
                )
            )
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    /**
     * Same throttling rules; opens the albums screen using the fragment's context.
     */
    class AlbumsClickListener(private val delay: Long, private val fragment: MeFragment) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                fragment.startActivity(
                    Intent(
                        fragment.context,
                        MomentsAlbumsActivity::class.java
                    )
                )
                return
            }

            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }

            fragment.startActivity(
                Intent(
                    fragment.context,
                    MomentsAlbumsActivity::class.java
                )
            )
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    /**
     * Same throttling rules; only shows a "stay tuned" toast, with no screen change.
     */
    class StayTunedClickListener(private val delay: Long, private val fragment: MeFragment) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                ToastHelper.showToastText(fragment.getString(R.string.prompt_stay_tuned))
                return
            }

            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }

            ToastHelper.showToastText(fragment.getString(R.string.prompt_stay_tuned))

            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    /**
     * Same throttling rules; nothing happens if the fragment is no longer attached, since activity
     * is then null.
     */
    class SettingsClickListener(private val delay: Long, private val fragment: MeFragment) :
        View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {

            if (delay == 0L) {

                // Started from the host activity with request code 30001, so the result is
                // delivered to the activity's onActivityResult.
                fragment.activity?.startActivityForResult(
                    Intent(
                        fragment.activity,
                        AppSettingsContainerActivity::class.java
                    ), 30001
                )

                return
            }

            if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                return
            }

            fragment.activity?.startActivityForResult(
                Intent(
                    fragment.activity,
                    AppSettingsContainerActivity::class.java
                ), 30001
            )

            lastClickTime = SystemClock.elapsedRealtime()

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
