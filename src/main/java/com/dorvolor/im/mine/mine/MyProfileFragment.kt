/*
 * Shows the signed-in user's profile and routes each row to an editor: the name, bio and id rows
 * open MyProfileEditActivity, gender opens a dialog, region opens AreaActivity, and the photo row
 * asks for storage and camera permissions before opening the album. Results come back through
 * onActivityResult, where a picked image is cropped square, compressed and uploaded, and the
 * returned key is saved through the shared UserViewModel. The profile is requested once the
 * activity is created, and every field is redrawn whenever userLiveData emits. Once an edit has
 * been recorded, each later emission marks the host activity's result as RESULT_OK.
 */
package com.dorvolor.im.mine.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.bilibili.boxing.Boxing
import com.blankj.utilcode.util.PermissionUtils
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.discover.area.AreaActivity
import com.dorvolor.im.model.QrCodeModel
import com.dorvolor.im.qr.QrCodeOfShowActivity
import com.dorvolor.im.utils.upload.MediaUploadHelper
import com.yalantis.ucrop.UCrop
import com.zxy.tiny.Tiny
import com.zxy.tiny.common.FileResult

import app.ui.ext.gone
import app.ui.ext.initToolbar
import app.ui.ext.loadAvatar
import app.utils.ToastHelper
import app.image.picker.PhotoPicker

import com.blankj.utilcode.constant.PermissionConstants as PermissionGroup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import util.log.Logger

class MyProfileFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so this instance and its userLiveData are shared with anything
     * else on that activity that uses activityViewModels.
     */
    private val userViewModel: UserViewModel by activityViewModels()

    private val uploadHelper = MediaUploadHelper()

    /**
     * Set to true after an avatar is saved or an edited user comes back, and never reset here, so
     * once true every later emission sets RESULT_OK.
     */
    private var profileUpdated = false
    /**
     * Mirrors the isSetTmmIdFlag of the last bound user and is read at click time, so the id row
     * reflects the most recent bindUser call.
     */
    private var tmmIdSet = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_profile
    }


    override fun initView() {
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).initToolbar(getString(R.string.name_my_profile))
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<AppCompatTextView>(R.id.profilePhotoTitle).onThrottledClick {
            requestMediaAndPick()
        }
        requireView().findViewById<AppCompatTextView>(R.id.profileNameTitle).onThrottledClick {
            // The second argument differs per field (0 for name, 1 for bio, 2 for id), and the
            // row's current text is passed as the starting value.
            MyProfileEditActivity.launchFromFragment(
                this@MyProfileFragment,
                0,
                getString(R.string.my_profile_edit_name_title),
                requireView().findViewById<AppCompatTextView>(R.id.profileName).text.toString(),
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.profileGenderTitle).onThrottledClick {
            UserGenderDialogFragment().show(childFragmentManager, "UserGenderDialogFragment")
        }

        requireView().findViewById<AppCompatTextView>(R.id.profileRegionTitle).onThrottledClick {
            AreaActivity.startForResult(this@MyProfileFragment)
        }

        requireView().findViewById<AppCompatTextView>(R.id.profileBioTitle).onThrottledClick {
            MyProfileEditActivity.launchFromFragment(
                this@MyProfileFragment,
                1,
                getString(R.string.my_profile_edit_bio_title),
                requireView().findViewById<AppCompatTextView>(R.id.profileBio).text.toString(),
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.profileIdTitle).onThrottledClick {
            if (tmmIdSet) {
                ToastHelper.showToastText(getString(R.string.my_profile_edit_tmm_id_disable_tip))
            } else {
                MyProfileEditActivity.launchFromFragment(
                    this@MyProfileFragment,
                    2,
                    getString(R.string.my_profile_edit_tmm_title),
                    requireView().findViewById<AppCompatTextView>(R.id.profileId).text.toString(),
                )
            }
        }
    }


    private fun requestMediaAndPick() {
        // The first two entries of the storage group plus camera are requested together; onGranted
        // opens the album, and onDenied shows one toast that covers both camera and photos.
        PermissionUtils
            .permission(
                PermissionGroup.getPermissions("STORAGE")[0],
                PermissionGroup.getPermissions("STORAGE")[1],
                "CAMERA"
            )
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: List<String>) {
                    PhotoPicker.instance.openAlbum(this@MyProfileFragment, 1)
                }

                override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                    ToastHelper.showToastText(getString(R.string.prompt_permission_camera_and_photo))
                }

            })
            .request()
    }

    private fun bindUser(user: UserEntity) {
        // A null avatar is passed as an empty string, so loadAvatar always receives a non-null
        // value.
        requireView().findViewById<AppCompatImageView>(R.id.profileAvatar).loadAvatar(user.avatar ?: "")
        requireView().findViewById<TextView>(R.id.profileName).text = user.name
        requireView().findViewById<TextView>(R.id.profileGender).text = user.genderName
        requireView().findViewById<TextView>(R.id.profileRegion).text = user.region
        requireView().findViewById<TextView>(R.id.profileBio).text = user.signature
        requireView().findViewById<TextView>(R.id.profilePhone).text = user.phone
        requireView().findViewById<TextView>(R.id.profileId).text = user.tmmId
        // The listener is replaced on every bind, so the QR screen gets the fields of the most
        // recently bound user, not those from the first load.
        requireView().findViewById<View>(R.id.profileQrCodeTitle).onThrottledClick {
            QrCodeOfShowActivity.launch(
                requireContext(),
                QrCodeModel(
                    user.avatar,
                    user.qrCode,
                    user.name,
                    user.region,
                    user.gender,
                    getString(R.string.string_scan_qr_code_tips_of_add_me),
                    title = getString(R.string.my_profile_qr_code)
                )
            )
        }
        // Only the true case changes the views: the id row loses its compound drawables and
        // profileIdTemp is hidden.
        tmmIdSet =  user.isSetTmmIdFlag
        if (tmmIdSet) {
            requireView().findViewById<AppCompatTextView>(R.id.profileIdTitle).setCompoundDrawables(null, null, null, null)
            requireView().findViewById<View>(R.id.profileIdTemp).gone()
        }

    }


    /**
     * profileUpdated is set right after the save request, so the next userLiveData emission
     * reports RESULT_OK to the activity.
     */
    private fun updateAvatar(avatar: String) {
        userViewModel.updateUserProfile(avatar = avatar)
        profileUpdated = true
    }

    private fun updateArea(areaId: String) {
        userViewModel.updateUserProfile(region = areaId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed.
        // hideLoading runs on every emission, including null, and this is what ends the loading
        // shown here and in the region branch.
        userViewModel.userLiveData.observe(viewLifecycleOwner) {
            hideLoading()
            if (it == null) return@observe
            bindUser(it)
            if (profileUpdated) {
                activity?.setResult(Activity.RESULT_OK, Intent())
            }
        }
        showLoading()
        userViewModel.userProfile()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled screens and results without data are dropped before any request code is
        // checked.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // Request code 99 carries a Boxing selection; only the first item's path is used, and it
        // goes to the cropper with a 1:1 aspect ratio.
        if (requestCode == 99) {
            val media = Boxing.getResult(data)
            if (media != null && media.size > 0) {
                val path = media[0].path

                PhotoPicker.instance.startCrop(
                    this@MyProfileFragment,
                    path,
                    "avatar crop",
                    1f, 1f
                )
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            val resultUri = UCrop.getOutput(data)
            if (resultUri != null && resultUri.path != null) {
                showLoading()

                val options: Tiny.FileCompressOptions = Tiny.FileCompressOptions()
                val outfile: FileResult = Tiny.getInstance().source(resultUri.path!!).asFile().withOptions(options).compressSync()
                Logger.d("============compressSync============>" + resultUri)
                // The coroutine runs in the view's lifecycle scope, so it is cancelled if the view
                // is destroyed; the upload call itself runs on Dispatchers.IO.
                viewLifecycleOwner.lifecycleScope.launch {
                    val uploadResult = withContext(Dispatchers.IO) {
                        // If compression produced no output file, the cropped file's own path is
                        // uploaded instead.
                        uploadHelper.upload("member/avatar", outfile.outfile ?: resultUri.path!!)
                    }
                    // Only a non-empty key counts as success; a null result, a null key or an
                    // empty key all hide loading and show the upload error toast.
                    if (uploadResult != null && uploadResult.key != null && uploadResult.key!!.isNotEmpty()) {
                        updateAvatar(uploadResult.key!!)
                        hideLoading()

                    } else {
                        hideLoading()
                        ToastHelper.showToastText(getString(R.string.upload_error))
                    }
                }
            }
        } else if (requestCode == UCrop.RESULT_ERROR) {
            // Shows the crop exception's message, empty text if the exception has no message, or
            // the generic crop error when no exception is attached.
            val cropError = UCrop.getError(data)
            cropError?.let {
                ToastHelper.showToastText(it.message ?: "")
            } ?: ToastHelper.showToastText(getString(R.string.prompt_image_crop_error))
        } else if (requestCode == 1100) {
            val user = data.extras?.getParcelable<UserEntity>("UPDATED_USER")
            if (user != null) {
                // Assigning the value directly re-runs the observer, which rebinds the fields and,
                // with profileUpdated now true, sets RESULT_OK.
                profileUpdated = true
                userViewModel.userLiveData.value = user
            }
        } else if (requestCode == 1200) {
            // The region text is updated at once from the chosen area while its id is sent to the
            // view model; loading stays visible until userLiveData next emits.
            val area = AreaActivity.parseResult(data)
            if (area != null) {
                showLoading()
                requireView().findViewById<TextView>(R.id.profileRegion).text = area.name
                updateArea(area.id)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Ignores clicks that arrive within [interval] ms of the last handled one.
    private inline fun View.onThrottledClick(interval: Long = 500L, crossinline action: () -> Unit) {
        setOnClickListener(object : View.OnClickListener {
            // Each call creates its own listener object, so throttling applies to each view
            // separately rather than across rows.
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // An interval of 0 turns throttling off, so every click runs the action.
                if (interval == 0L) {
                    action()
                    return
                }
                // With the default 500 ms, a click handled at 1000 stores 1000; a click at 1300 is
                // dropped (300 < 500) and one at 1600 runs. The time is stored after action()
                // returns, so a slow action lengthens the window.
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return
                }
                action()
                lastClickTime = SystemClock.elapsedRealtime()
            }
        })
    }

}
