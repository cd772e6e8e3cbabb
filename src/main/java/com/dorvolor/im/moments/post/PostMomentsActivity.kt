/*
 * Runs the screen where a user composes and posts a moment from text, picked images or videos, a
 * location, mentioned contacts and a share scope. initViews wires the editor, the media picker and
 * four 500 ms debounced click listeners, and each child screen reports back through
 * onActivityResult by request code to fill location, mentionList, shareType/shareList or the
 * picker's items. Tapping Post uploads any media not yet uploaded through UploadImagesWork, and an
 * observer writes the returned URLs back into the picker items before calling postMoment.
 * postMoment turns the screen state into JSON strings for the view model, and on success returns
 * RESULT_OK with RESPONSE_POST_RESULT set to 1.
 */
package com.dorvolor.im.moments.post

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import com.bilibili.boxing.boxing_impl.ui.BoxingActivity
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.boxing.model.entity.impl.VideoMedia
import com.blankj.utilcode.util.PermissionUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.entity.moments.MediaEntity
import com.dorvolor.im.R
import com.dorvolor.im.VideoPlayActivity
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.base.component.UploadImage
import com.dorvolor.im.base.component.UploadImagesWork
import com.dorvolor.im.contacts.list.ContactsChooseActivity
import com.dorvolor.im.contacts.list.ContactsVo
import com.dorvolor.im.widget.AvatarDisplayView
import com.dorvolor.im.widget.SwitchButton
import com.dorvolor.im.widget.picker.view.MediaPickerView
import com.dorvolor.common.file.FileTypeUtils
import app.contacts.picker.ContactAvatarBinder
import app.ui.ext.initToolbar
import app.ui.ext.loadDefaultImage
import app.ui.ext.loadRoundImageResource
import app.ui.ext.observeWithOwner
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.ui.ext.toJsonArray
import app.utils.ToastHelper
import app.image.picker.ImagePreviewHelper
import app.media.grid.ImageLoader
import app.media.grid.ItemActionListener
import app.media.grid.MediaItem
import com.bilibili.boxing.Boxing as MediaSelector
import com.blankj.utilcode.constant.PermissionConstants as PermissionGroups
import razerdp.basepopup.QuickPopupConfig as PopupConfig
import razerdp.basepopup.QuickPopupBuilder
import util.log.Logger

/**
 * The Post button in the toolbar is kept disabled unless there is text or media, and it is
 * disabled while an upload or post is running; every failure path turns it back on.
 */
class PostMomentsActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen for a result on the fragment, so the outcome reaches the fragment's
         * onActivityResult under REQUEST_POST_MOMENT; recommendContent is only used as starting
         * text when it is not empty.
         */
        fun start(fragment: Fragment, recommendContent: String = "") {
            val intent = Intent(fragment.requireActivity(), PostMomentsActivity::class.java)
            intent.putExtra("RECOMMEND_CONTENT", recommendContent)
            fragment.startActivityForResult(intent, REQUEST_POST_MOMENT)
        }

        /**
         * Request code callers match in onActivityResult to pick up this screen's result.
         */
        const val REQUEST_POST_MOMENT = 1034
        /**
         * Extra key of the result Intent; a successful post puts 1 under it.
         */
        const val RESPONSE_POST_RESULT = "RESPONSE_POST_RESULT"
    }

    /**
     * Performs the post request; postMoment observes what it returns.
     */
    private val viewModel by viewModels<PostMomentsViewModel>()
    /**
     * Filled from the request-100 result; null means no location and is sent as an empty string.
     */
    private var location : LocationVo? = null
    /**
     * Built the first time showChoicePopup runs and reused after that, so its click handlers are
     * set up only once.
     */
    private var popupBuilder: QuickPopupBuilder? = null
    /**
     * Assigned in initViews, so initViews must run before onActivityResult or the span-deletion
     * callback touch it.
     */
    private lateinit var postMention: AvatarDisplayView<ContactsVo>
    /**
     * Contacts mentioned in the post; replaced in full by the request-102 result, shrunk when a
     * mention's text is deleted, and handed to the contact chooser as the current selection.
     */
    private val mentionList = ArrayList<ContactsVo>()
    private lateinit var postShareWithAvatar: AvatarDisplayView<ContactsVo>
    /**
     * Share scope from the request-101 result, 1 until one arrives; values of 4 or more make
     * postMoment send shareList.
     */
    private var shareType = 1
    /**
     * Contacts for share types 4 and 5; cleared when types 1 to 3 are chosen.
     */
    private val shareList = ArrayList<ContactsVo>()

    /**
     * One avatar binder shared by the mention and share-with avatar rows.
     */
    private val avatarLoadEngine = ContactAvatarBinder()
    /**
     * Asks for the first two permissions of the location group; on grant opens LocationActivity
     * with request code 100, whose result sets location in onActivityResult. A denial only shows a
     * toast and the location stays as it was.
     */
    fun pickLocation() {
        PermissionUtils.permission(PermissionGroups.getPermissions("LOCATION")[0], PermissionGroups.getPermissions("LOCATION")[1]).callback(object : PermissionUtils.FullCallback {
            override fun onGranted(permissionsGranted: MutableList<String>) {
                val intent = Intent(this@PostMomentsActivity, LocationActivity::class.java)
                startActivityForResult(intent,100)
            }

            override fun onDenied(
                permissionsDeniedForever: MutableList<String>,
                permissionsDenied: MutableList<String>
            ) {
                ToastHelper.showToastText(getString(R.string.prompt_permission_location))
            }
        }).request()
    }


    /**
     * Asks for the first two storage permissions plus "CAMERA". The picker is told the permission
     * state first, then opened on grant, or told it was refused after the toast on denial.
     */
    fun requestMediaPermission() {
        PermissionUtils.permission(PermissionGroups.getPermissions("STORAGE")[0], PermissionGroups.getPermissions("STORAGE")[1], "CAMERA")
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>) {

                    findViewById<MediaPickerView>(R.id.postMediaPicker)
                        .setPermissionGranted(true)

                    findViewById<MediaPickerView>(R.id.postMediaPicker)
                        .startMediaPicker()
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>,
                    permissionsDenied: MutableList<String>
                ) {
                    ToastHelper.showToastText(getString(R.string.prompt_permission_camera_and_photo))
                    findViewById<MediaPickerView>(R.id.postMediaPicker)
                        .setPermissionGranted(false)
                }
            }).request()
    }

    /**
     * Must run after setContentView, since every step here looks up views by id.
     */
    fun initViews() {
        findViewById<MaterialToolbar>(R.id.toolbar).initToolbar(title = "")
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }


        findViewById<MaterialButton>(R.id.toolbarRightBtn).apply {
            setVisible()
            text = getString(R.string.name_post)
            // Starts disabled; the text listener, the media callbacks, onActivityResult and
            // onCreate enable it later.
            isEnabled = false
        }

        postMention = findViewById(R.id.postMention)
        postMention.setAvatarLoadEngine(avatarLoadEngine)
        postShareWithAvatar = findViewById(R.id.postShareWithAvatar)
        postShareWithAvatar.setAvatarLoadEngine(avatarLoadEngine)
        findViewById<MomentEditTextView>(R.id.postEdit).setMomentTextChangeListener(object : MomentEditTextView.MomentTextChangeListener{
            override fun onTextChanged2(text: CharSequence?) {
                findViewById<MaterialButton>(R.id.toolbarRightBtn).also {
                    // Enabled when there is any text or at least one picked item; with empty text
                    // and one picture the button stays enabled.
                    it.isEnabled = (text?.isNotEmpty() ?: false) || findViewById<MediaPickerView>(R.id.postMediaPicker).getCurrentCount() > 0
                }
            }

            // Only deletions of text starting with "@" count as mentions; other deletions return
            // at once.
            override fun onSpanDeleted(deletedText: String) {
                if(TextUtils.isEmpty(deletedText) || !deletedText.startsWith("@")){
                    return
                }
                // Strips the leading "@", so "@abc" becomes "abc" and is matched against
                // tmmId.
                val uid = deletedText.substring(1,deletedText.length)
                // Only the first contact with that tmmId is considered.
                val deleteItem = mentionList.firstOrNull { it.tmmId == uid }
                if(deleteItem != null){
                    // The contact stays while the same "@" text still appears elsewhere, so with
                    // "@abc" typed twice the contact is removed only when the last copy goes.
                    if(!findViewById<MomentEditTextView>(R.id.postEdit).getEditableText().contains(deletedText)){
                        mentionList.remove(deleteItem)
                        postMention.setAvatarList(mentionList)
                    }
                }
            }


        })

        findViewById<MediaPickerView>(R.id.postMediaPicker).setMediaPickerInterface(object : ItemActionListener{
            override fun onSelectionChanged(selectedCount:Int,maxCount: Int,mode:Int) {
                // Picker mode 1 opens image-only multi-select, 2 opens video and any other value
                // opens all media; the cap is what remains, e.g. maxCount 9 with 3 selected allows
                // 6 more.
                val boxingConfig = BoxingConfig(when(mode){
                    1 -> BoxingConfig.Mode.MULTI_IMG
                    2 -> BoxingConfig.Mode.VIDEO
                    else -> BoxingConfig.Mode.ALL_MEDIA
                }).withMediaPlaceHolderRes(R.drawable.ic_chat_more_album).needGif().withMaxCount(maxCount - selectedCount)

                // Request code 99 routes the selection back to the first branch of
                // onActivityResult.
                MediaSelector.of(boxingConfig).withIntent(this@PostMomentsActivity, BoxingActivity::class.java).start(this@PostMomentsActivity,99)
            }

            override fun onClear(){
                // Leads, on grant, to requestMediaPermission opening the media picker.
                requestMediaPermission()
            }

            // Plays the item's local file path; a null item does nothing.
            override fun onItemShown(position: Int, item: MediaItem?) {
                item?.let {
                    VideoPlayActivity.start(this@PostMomentsActivity,it.pickerFilePath)
                }
            }

            override fun onItemHidden(position: Int, item: MediaItem?) {
                // Each picker item becomes a MediaEntity built from its local path, width and
                // height, with the path passed twice and 0 between, so the preview shows local
                // files starting at the given position.
                val mediaList = findViewById<MediaPickerView>(R.id.postMediaPicker).getPickerList().map {
                    MediaEntity(it.pickerFilePath,it.width,it.height,0,it.pickerFilePath)
                }.toList()
                ImagePreviewHelper.showImagePreview(this@PostMomentsActivity,mediaList,position,false)
            }

            override fun onItemLongClick(position: Int, item: MediaItem?): Boolean {
                // With exactly one item in the picker, the enabled state is recomputed from the
                // text alone, so empty text leaves the button disabled.
                if(findViewById<MediaPickerView>(R.id.postMediaPicker).getCurrentCount() == 1){
                    findViewById<MaterialButton>(R.id.toolbarRightBtn).also {
                        it.isEnabled = (findViewById<MomentEditTextView>(R.id.postEdit).getEditableText().length > 0)
                    }
                }
                // Returning true consumes the long click.
                return true
            }

            override fun onBindLabel(position: Int, item: MediaItem?, label: AppCompatTextView) {
            }


        })
        findViewById<MediaPickerView>(R.id.postMediaPicker).setImageLoadEngine(MomentImageLoader())
        // All four listeners use a 500 ms debounce window.
        findViewById<AppCompatTextView>(R.id.postLocationTitle).setOnClickListener(LocationClickListener(500,this))
        findViewById<AppCompatTextView>(R.id.postAtTitle).setOnClickListener(MentionClickListener(500,this))
        findViewById<AppCompatTextView>(R.id.postShareWithTitle).setOnClickListener(ShareWithClickListener(500,this))
        findViewById<MaterialButton>(R.id.toolbarRightBtn).setOnClickListener(PostClickListener(500,this))
    }

    /**
     * Runs pickLocation at most once per delay window; a delay of 0 turns the debounce off.
     */
    class LocationClickListener(private val delay:Long,private val activity: PostMomentsActivity) : View.OnClickListener {
        private var lastClickTime:Long = 0 // 最近一次點擊的時間

        override fun onClick(v: View) {
            if(delay == 0L){
                activity.pickLocation()
                return
            }
            // lastClickTime starts at 0, so the first click passes once elapsedRealtime is past
            // the delay; after a click at 10000 ms, a click at 10300 is dropped and one at 10600
            // runs.
            if(SystemClock.elapsedRealtime() - lastClickTime < delay){
                return
            }else{
                activity.pickLocation()
            }
            // Only accepted clicks move the window, so dropped clicks do not push it forward.
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    /**
     * Opens the contact chooser with 10 and the current mentionList, using the same debounce as
     * LocationClickListener.
     */
    class MentionClickListener(private val delay:Long,private val activity: PostMomentsActivity) : View.OnClickListener{
        private var lastClickTime:Long = 0

        override fun onClick(v: View) {
            if(delay == 0L){
                ContactsChooseActivity.start(activity,10,activity.mentionList)
                return
            }
            if(SystemClock.elapsedRealtime() - lastClickTime < delay){
                return
            }else{
                ContactsChooseActivity.start(activity,10,activity.mentionList)
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    /**
     * Opens the share-scope screen with the current shareType and shareList, using the same
     * debounce.
     */
    class ShareWithClickListener(private val delay:Long,private val activity: PostMomentsActivity) : View.OnClickListener{
        private var lastClickTime:Long = 0

        override fun onClick(v: View) {
            if(delay == 0L){
                PostShareActivity.start(activity,activity.shareType,activity.shareList)
                return
            }
            if(SystemClock.elapsedRealtime() - lastClickTime < delay){
                return
            }else{
                PostShareActivity.start(activity,activity.shareType,activity.shareList)
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }

    }

    /**
     * Validates the input, then either posts at once or uploads the media first; the button is
     * disabled up front and re-enabled only on empty input or by the failure paths.
     */
    class PostClickListener (private val delay:Long,private val activity: PostMomentsActivity) : View.OnClickListener{
        private var lastClickTime:Long = 0

        /**
         * Watches one upload job and, once it finishes, writes results back into the same
         * MediaItem objects the job was built from.
         */
        class UploadWorkObserver(private val pickerList : List<MediaItem>,private val owner: PostClickListener) : Observer<WorkInfo>{
            override fun onChanged(t: WorkInfo?) {
                // A null update is skipped.
                val workInfo = t ?: return

                // Queued and running states are ignored; only a finished state acts.
                if(workInfo.state.isFinished){
                    if(workInfo.state == WorkInfo.State.SUCCEEDED){

                        // Each output is matched to its picker item by index: an empty or null URL
                        // marks the item failed, otherwise the URL is stored on it.
                        UploadImagesWork.outputImages(workInfo)?.forEach { uploadImage ->
                            if(uploadImage.index <= pickerList.size && uploadImage.index >= 0){
                                (uploadImage.url.isNullOrEmpty()).also {
                                    if(it){
                                        pickerList[uploadImage.index].markFailed()
                                    }else{
                                        pickerList[uploadImage.index].setUrl(uploadImage.url)
                                    }
                                }
                            }

                        }
                        // Three outcomes: everything uploaded and successful posts the moment
                        // while loading stays shown; uploaded with some failures shows the retry
                        // choice; still incomplete reports failure and re-enables Post.
                        if(owner.activity.findViewById<MediaPickerView>(R.id.postMediaPicker).isUploadComplete()){
                            Logger.debug("postMediaPicker:isUploadComplete")
                            if(owner.activity.findViewById<MediaPickerView>(R.id.postMediaPicker).isAllUploadSuccess()){
                                Logger.debug("postMediaPicker:isAllUploadSuccess")
                                owner.activity.postMoment()
                            }else{
                                Logger.debug("postMediaPicker:notAllUploadSuccess")
                                owner.activity.hideLoading()
                                owner.activity.findViewById<MediaPickerView>(R.id.postMediaPicker).notifyUploadFail(-1)
                                owner.activity.showChoicePopup()
                            }
                        }else{
                            owner.activity.hideLoading()
                            owner.activity.findViewById<MediaPickerView>(R.id.postMediaPicker).notifyUploadFail(-1)
                            owner.activity.findViewById<MaterialButton>(R.id.toolbarRightBtn).isEnabled = true
                        }
                    }else{
                        // A job that ends in any state other than SUCCEEDED marks every item
                        // failed.
                        owner.activity.hideLoading()
                        pickerList.forEach {
                            it.markFailed()
                        }
                        owner.activity.findViewById<MediaPickerView>(R.id.postMediaPicker).notifyUploadFail(-1)
                        owner.activity.findViewById<MaterialButton>(R.id.toolbarRightBtn).isEnabled = true
                    }
                }
            }

        }

        /**
         * With delay 0 there is no debounce; the steps match the debounced path below.
         */
        override fun onClick(v: View) {
            if(delay == 0L){
                v.isEnabled =  false
                val postContent = activity.findViewById<MomentEditTextView>(R.id.postEdit).getEditableText().toString()


                // Refuses a post with no text and no chosen media.
                if(postContent.isEmpty() && activity.findViewById<MediaPickerView>(R.id.postMediaPicker).isChoiceMedia().not()){
                    ToastHelper.showToastText(activity.getString(R.string.moments_post_hint))
                    v.isEnabled = true
                }else{
                    activity.showLoading()
                    // Media already uploaded, for example by an earlier attempt, skips a new
                    // upload.
                    if(activity.findViewById<MediaPickerView>(R.id.postMediaPicker).isUploadComplete()){
                        activity.postMoment()
                    }else{
                        val pickerList = activity.findViewById<MediaPickerView>(R.id.postMediaPicker).getPickerList()
                        val uploadList = pickerList.map {
                            val isVideo = FileTypeUtils.isVideo(it.pickerFilePath)
                            // Each file is sent with no URL yet, its size, a video flag taken from
                            // the path, and its sortOrder.
                            UploadImage(it.pickerFilePath,null,it.width,it.height,isVideo,it.sortOrder)
                        }.toList()
                        // The observer is tied to the activity's lifecycle, so it stops receiving
                        // updates once the activity is destroyed.
                        UploadImagesWork.enqueue(uploadList).observe(activity,UploadWorkObserver(pickerList,this))
                    }

                }

                return
            }
            if(SystemClock.elapsedRealtime() - lastClickTime < delay){
                return /* 點擊太快,不做回應 */
            }
            // Disabled right away so taps during upload or posting cannot start a second run.
            v.isEnabled =  false
            val postContent = activity.findViewById<MomentEditTextView>(R.id.postEdit).getEditableText().toString()


            if(postContent.isEmpty() && activity.findViewById<MediaPickerView>(R.id.postMediaPicker).isChoiceMedia().not()){
                ToastHelper.showToastText(activity.getString(R.string.moments_post_hint))
                v.isEnabled = true
            }else{
                activity.showLoading()
                if(activity.findViewById<MediaPickerView>(R.id.postMediaPicker).isUploadComplete()){
                    activity.postMoment()
                }else{
                    val pickerList = activity.findViewById<MediaPickerView>(R.id.postMediaPicker).getPickerList()
                    val uploadList = pickerList.map {
                        val isVideo = FileTypeUtils.isVideo(it.pickerFilePath)
                        UploadImage(it.pickerFilePath,null,it.width,it.height,isVideo,it.sortOrder)
                    }.toList()
                    // Uses UploadWorkObserverAlt, which handles results the same way as
                    // UploadWorkObserver.
                    UploadImagesWork.enqueue(uploadList).observe(activity,UploadWorkObserverAlt(pickerList,this))
                }

            }

            // Also recorded when the empty-input toast was shown, which starts a new window too.
            lastClickTime = SystemClock.elapsedRealtime()
        }

        /**
         * Same handling as UploadWorkObserver: maps outputs back by index, then posts, offers the
         * retry choice, or reports failure.
         */
        class UploadWorkObserverAlt(private val pickerList : List<MediaItem>,private val owner: PostClickListener) : Observer<WorkInfo>{
            override fun onChanged(t: WorkInfo?) {
                val workInfo = t ?: return

                if(workInfo.state.isFinished){
                    if(workInfo.state == WorkInfo.State.SUCCEEDED){

                        UploadImagesWork.outputImages(workInfo)?.forEach { uploadImage ->
                            if(uploadImage.index <= pickerList.size && uploadImage.index >= 0){
                               (uploadImage.url.isNullOrEmpty()).also {
                                   if(it){
                                       pickerList[uploadImage.index].markFailed()
                                   }else{
                                       pickerList[uploadImage.index].setUrl(uploadImage.url)
                                   }
                               }
                            }

                        }
                        if(owner.activity.findViewById<MediaPickerView>(R.id.postMediaPicker).isUploadComplete()){
                            Logger.debug("postMediaPicker:isUploadComplete")
                            if(owner.activity.findViewById<MediaPickerView>(R.id.postMediaPicker).isAllUploadSuccess()){
                                Logger.debug("postMediaPicker:isAllUploadSuccess")
                                owner.activity.postMoment()
                            }else{
                                Logger.debug("postMediaPicker:notAllUploadSuccess")
                                owner.activity.hideLoading()
                                owner.activity.findViewById<MediaPickerView>(R.id.postMediaPicker).notifyUploadFail(-1)
                                owner.activity.showChoicePopup()
                            }
                        }else{
                            owner.activity.hideLoading()
                            owner.activity.findViewById<MediaPickerView>(R.id.postMediaPicker).notifyUploadFail(-1)
                            owner.activity.findViewById<MaterialButton>(R.id.toolbarRightBtn).isEnabled = true
                        }
                    }else{
                        owner.activity.hideLoading()
                        pickerList.forEach {
                            it.markFailed()
                        }
                        owner.activity.findViewById<MediaPickerView>(R.id.postMediaPicker).notifyUploadFail(-1)
                        owner.activity.findViewById<MaterialButton>(R.id.toolbarRightBtn).isEnabled = true
                    }
                }
            }

        }
    }


    /**
     * Builds the request from the current screen state. It is reached from a click, from the
     * upload observers and from the popup's OK button, so it checks its input again.
     */
    fun postMoment(){
        findViewById<MomentEditTextView>(R.id.postEdit).getEditableText().toString().also { content ->
            val switchButtonValue = if(findViewById<SwitchButton>(R.id.postSwitchButton).isChecked.not()) 0 else 1

            val locationJson = location?.toJSON() ?: ""


            val uploadList = findViewById<MediaPickerView>(R.id.postMediaPicker)
                .getUploadList()

            // Empty text and no upload entries abort here, undoing the loading state and
            // re-enabling Post.
            if(TextUtils.isEmpty(content) && uploadList.isEmpty()){
                hideLoading()
                findViewById<MaterialButton>(R.id.toolbarRightBtn).isEnabled = true
                ToastHelper.showToastText(getString(R.string.moments_post_hint))
                return
            }

            // The media JSON array holds each upload entry's uploadJson.
            val mediaJson = uploadList
                .toJsonArray {
                    it.uploadJson
                }

            // Picker mode 2 with uploads gives 2, mode 1 with uploads gives 1, and everything else
            // gives 3, so text-only in mode 1 gives 3.
            val momentType = when(findViewById<MediaPickerView>(R.id.postMediaPicker).getPickMode()){
                2 -> {
                    if(uploadList.isNotEmpty()){
                        2
                    }else{
                        3
                    }
                }
                1 -> {
                    if(uploadList.isNotEmpty()){
                        1
                    }else{
                        3
                    }
                }
                else -> {
                    3
                }
            }

            val mentionJson = mentionList.toJsonArray {
                it.toJson()
            }

            // Only types 4 and 5 send a contact list, as quoted uids; lower types send an empty
            // string.
            val authorityFriendJson = if(shareType >= 4){
                shareList.toJsonArray {
                    it.toQuotedUid()
                }
            }else{
                ""
            }

            Logger.debug("momentType:$momentType")
            Logger.debug("content:$content")
            Logger.debug("isValid:$switchButtonValue")
            Logger.debug("location:$locationJson")
            Logger.debug("media:$mediaJson")
            Logger.debug("mention:$mentionJson")
            Logger.debug("authority:$shareType")
            Logger.debug("authorityFriend:$authorityFriendJson")

            // Arguments go in this order: text, location, media, mentions, share type, share
            // contacts, switch value, moment type.
            viewModel.postMoment(  content, locationJson,
                                   mediaJson, mentionJson,
                                   shareType, authorityFriendJson,
                                   switchButtonValue,
                                   momentType
            )
                .observeWithOwner(this) {
                    // On success the result is set before onBackPressed closes the screen, so the
                    // caller's fragment receives RESULT_OK with the flag.
                    onSucceed {
                        hideLoading()
                        val result = Intent().apply {
                            this.putExtra(RESPONSE_POST_RESULT,1)
                        }
                        setResult(Activity.RESULT_OK,result)
                        onBackPressed()
                    }
                    // On error the loading state is removed and Post re-enabled; nothing else
                    // changes, so the user can tap Post again.
                    onError {
                        hideLoading()
                        findViewById<MaterialButton>(R.id.toolbarRightBtn).isEnabled = true
                    }
                }
        }
    }

    /**
     * Shown when some uploads failed: Cancel restores the button, OK posts with whatever
     * getUploadList currently returns.
     */
    fun showChoicePopup(){
        if(popupBuilder == null){
            popupBuilder = QuickPopupBuilder.with(this).apply {
                contentView(R.layout.popup_choice_layout)
                config(PopupConfig().apply {
                    gravity(Gravity.CENTER)
                    withClick(R.id.choiceCancel,{
                        hideLoading()
                        this@PostMomentsActivity.findViewById<MaterialButton>(R.id.toolbarRightBtn).isEnabled = true
                    }, true)

                    withClick(R.id.choiceOk,{
                        postMoment()
                    }, true)

                })
            }
        }
        popupBuilder?.show()
    }

    /**
     * Any result other than RESULT_OK is ignored, so backing out of a child screen changes
     * nothing; each branch also needs non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode != Activity.RESULT_OK) return
        if(requestCode == 99 && data != null){

            // Request 99: every selected file becomes a fresh picker item from getDefaultPicker,
            // with type 1 for images and type 2 for videos.
            MediaSelector.getResult(data)?.also {
                val mList = ArrayList<MediaItem>()
                it.forEach {  media ->
                    findViewById<MediaPickerView>(R.id.postMediaPicker).getDefaultPicker().also { defPicker ->
                        defPicker.pickerFilePath = media.path
                        Logger.debug(media.path)
                        if(media is ImageMedia){
                            media.realWH.also { pair ->
                                defPicker.mediaType = 1
                                defPicker.width = pair.first
                                defPicker.height = pair.second
                            }

                        }else if(media is VideoMedia){
                            media.realWH.also { pair ->
                                defPicker.mediaType = 2
                                defPicker.width = pair.first
                                defPicker.height = pair.second
                                // The value from getDuration() is divided by 1000 with integer division, so
                                // 12345 becomes 12.
                                defPicker.timestamp = media.duration / 1000
                            }
                        }
                        mList.add(defPicker)
                    }
                }


                // The new items are handed to the picker in one call with false, and Post is
                // enabled since media now exists.
                findViewById<MediaPickerView>(R.id.postMediaPicker).setPickerList(mList,false)
                findViewById<MaterialButton>(R.id.toolbarRightBtn).apply {
                    isEnabled = true
                }
            }
        }else if(requestCode == 100 && data != null){
            // Request 100: a missing LOCATION_PLACE extra clears both the stored location and its
            // label.
            val locationData = data.getParcelableExtra<LocationVo>("LOCATION_PLACE")
            location = locationData
            if(locationData != null){
                findViewById<AppCompatTextView>(R.id.postLocation).text = locationData.place
            }else{
                findViewById<AppCompatTextView>(R.id.postLocation).text = ""
            }
        }else if(requestCode == 102 && data != null){
            // Request 102: the chosen contacts replace mentionList and the avatar row.
            val choiceMentionList = data.getParcelableArrayListExtra<ContactsVo>("CONTACTS_CHOOSE")

            choiceMentionList?.also {
                mentionList.clear()
                mentionList.addAll(it)
                postMention.setAvatarList(it)
                val atList = mentionList.map {
                    "@${it.tmmId} "
                }
                // For tmmIds a and b the list reads "[@a , @b ]", and trimming the brackets
                // inserts "@a , @b " at the cursor; every chosen contact is inserted, including
                // ones already in the text.
                val atString = atList.toString()

                findViewById<MomentEditTextView>(R.id.postEdit).also { editText ->
                    // Drop the brackets around the list's text form
                    editText.getEditableText().insert(editText.getSelectionStart(),atString.substring(1,atString.length - 1))
                }
            }
        }else if( requestCode == 101 && data != null){
            // Request 101: a missing SHARE_TYPE extra gives 1, and values outside 1 to 5 are
            // stored without any change to the views.
            shareType = data.getIntExtra("SHARE_TYPE",1)
            val shareName = data.getStringExtra("SHARE_NAME")
            when(shareType){
                // Types 1 to 3 show the returned name, hide the avatars and clear shareList, so
                // they send no contacts.
                1 -> {
                    findViewById<AppCompatTextView>(R.id.postShareWithTitle).also {
                        it.isSelected = false
                        it.text = getString(R.string.name_share_with)
                    }

                    findViewById<AppCompatTextView>(R.id.postShareWithText).also {
                        it.text = shareName
                        it.setVisible()
                    }

                    postShareWithAvatar.also {
                        it.setGone()
                    }
                    shareList.clear()
                }
                2 -> {
                    findViewById<AppCompatTextView>(R.id.postShareWithTitle).also {
                        it.isSelected = false
                        it.text = getString(R.string.name_share_with)
                    }

                    findViewById<AppCompatTextView>(R.id.postShareWithText).also {
                        it.text = shareName
                        it.setVisible()
                    }

                    postShareWithAvatar.also {
                        it.setGone()
                    }
                    shareList.clear()
                }
                3 -> {
                    findViewById<AppCompatTextView>(R.id.postShareWithTitle).also {
                        it.isSelected = false
                        it.text = getString(R.string.name_share_with)
                    }

                    findViewById<AppCompatTextView>(R.id.postShareWithText).also {
                        it.text = shareName
                        it.setVisible()
                    }

                    postShareWithAvatar.also {
                        it.setGone()
                    }
                    shareList.clear()
                }
                // Types 4 and 5 hide the name and show the avatar row; type 5 also marks the title
                // selected and gives it other text.
                4 -> {
                    findViewById<AppCompatTextView>(R.id.postShareWithTitle).also {
                        it.isSelected = false
                        it.text = getString(R.string.name_share_with)
                    }

                    findViewById<AppCompatTextView>(R.id.postShareWithText).also {
                        it.setGone()
                    }

                    postShareWithAvatar.also {
                        it.setVisible()
                    }

                    // If SHARE_LIST is missing, the earlier shareList and avatars stay as they
                    // were.
                    data.getParcelableArrayListExtra<ContactsVo>("SHARE_LIST")?.also {
                        shareList.clear()
                        shareList.addAll(it)
                        postShareWithAvatar.setAvatarList(it)
                    }
                }
                5 -> {
                    findViewById<AppCompatTextView>(R.id.postShareWithTitle).also {
                        it.isSelected = true
                        it.text = getString(R.string.post_share_with_not_share_with)
                    }

                    findViewById<AppCompatTextView>(R.id.postShareWithText).also {
                        it.setGone()
                    }

                    postShareWithAvatar.also {
                        it.setVisible()
                    }

                    data.getParcelableArrayListExtra<ContactsVo>("SHARE_LIST")?.also {
                        shareList.clear()
                        shareList.addAll(it)
                        postShareWithAvatar.setAvatarList(it)
                    }
                }
            }
        }
    }
    /**
     * initViews runs right after setContentView because it looks up the views; a non-empty
     * RECOMMEND_CONTENT then fills the editor, enables Post and puts the cursor at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_moments)
        initViews()
        intent.getStringExtra("RECOMMEND_CONTENT")?.let {
            if(it.length > 0){
                findViewById<MaterialButton>(R.id.toolbarRightBtn).apply {
                    isEnabled = true
                }
                findViewById<MomentEditTextView>(R.id.postEdit).also { et ->
                    et.setText(it)
                    et.setSelection(et.getEditableText().length)
                }
            }
        }
    }

    /**
     * Gives the media picker its image loading: URLs use the default image loader and drawable
     * resources are loaded rounded; the context argument is not used.
     */
    class MomentImageLoader : ImageLoader{
        override fun loadImage(
            context: Context,
            url: String,
            ivCover: AppCompatImageView
        ) {
            ivCover.loadDefaultImage(url)
        }

        override fun loadResImage(
            context: Context,
            resId: Int,
            ivCover: AppCompatImageView
        ) {
            ivCover.loadRoundImageResource(resId)
        }

    }
}
