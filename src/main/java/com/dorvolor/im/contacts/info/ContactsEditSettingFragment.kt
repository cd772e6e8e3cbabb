/*
 * Lets the user edit a contact's alias, tags, phone numbers, remark text and remark image, then
 * saves them through the shared contacts view model. onCreate reads the contact from the fragment
 * arguments or the host activity's intent and fills the activity-scoped tags view model, which the
 * tags screen opened from here also uses. initView then fills the form and wires the toolbar Done
 * button and the other buttons, each with a 500 ms click throttle. On Done, a picked local image
 * is uploaded first, and its returned key or an existing http(s) URL goes to saveContactInfo. Text
 * watchers and onResume enable Done from isFormValid, except that an edit to an existing alias
 * always enables it.
 */
package com.dorvolor.im.contacts.info

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import com.bilibili.boxing.boxing_impl.ui.BoxingActivity
import com.bilibili.boxing.model.config.BoxingConfig
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.dorvolor.api.entity.ContactsInfoEntity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.contacts.add.ContactsViewModel
import com.dorvolor.im.contacts.ui.AddOrRemoveContainerLayout
import com.dorvolor.im.utils.upload.MediaUploadHelper
import app.ViewIds
import app.ui.ext.loadPickedImage
import app.ui.ext.loadRemarkImage
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.common.util.event.EventBus
import app.core.util.image.ImageSelection
import com.bilibili.boxing.Boxing
import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactsEditSettingFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the save call and its result are shared with other fragments of
     * the same activity.
     */
    private val mContactsViewModel: ContactsViewModel by activityViewModels()
    /**
     * Activity-scoped so that tags picked on the tags screen are still here when navigation
     * returns; onCreate clears it first so an earlier contact's tags do not carry over.
     */
    private val tagsViewModel: TagsManagerViewModel by activityViewModels()
    private val mediaUploadHelper: MediaUploadHelper = MediaUploadHelper()

    /**
     * Stays null when neither the arguments nor the activity intent carry "contactInfo"; initView
     * then skips filling the form and never wires a Done click listener.
     */
    private var contactInfo: ContactsInfoEntity? = null
    private var imagePath: String? = null

    /**
     * True when the contact already had a non-empty alias; the alias watcher then enables Done on
     * every edit, even one that empties the field.
     */
    private var hasAlias = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_contacts_edit_setting_layout
    }

    override fun initView() {
        // Add text watchers for form validation
        addTextWatchers()
        
        // The text watchers are attached before this block runs, so the setText calls below fire
        // them and refresh the Done button's enabled state.
        contactInfo?.let { info ->
            val objUid = info.objUid!!

            activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
                ?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.setVisible()

            activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
                ?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.text = getString(R.string.string_done)

            // Runs before the fields are filled below, so this first value only reflects the
            // current view state; the watchers fired by setText correct it.
            activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
                ?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.isEnabled = isFormValid()

            hasAlias = !contactInfo?.alias.isNullOrEmpty()
            // The field shows the alias when there is one and falls back to the contact's user
            // name, so saving without edits sends the user name as the alias.
            val nameText = if (hasAlias) contactInfo?.alias else contactInfo?.uName
            imagePath = contactInfo?.remarkImgUrl
            requireView().findViewById<AppCompatEditText>(ViewIds.aliasEditView).setText(nameText)
            // The list merges the contact's stored phone list with its single userPhone, which is
            // appended last.
            requireView().findViewById<AddOrRemoveContainerLayout>(ViewIds.phoneContainer).setItemList(ArrayList<String>().apply {
                contactInfo?.phone?.let { addAll(it) }
                contactInfo?.userPhone?.let { add(it) }
            })
            requireView().findViewById<AppCompatEditText>(ViewIds.remarkEditView).setText(contactInfo?.remarkText)
            
            // Set initial visibility for Add Name Card and image
            if (contactInfo?.remarkImgUrl.isNullOrEmpty()) {
                // No remark image, show Add Name Card
                requireView().findViewById<AppCompatTextView>(ViewIds.addNameCardBtn).setVisible()
            } else if (!contactInfo?.remarkImgUrl.isNullOrBlank()) {
                // Remark image exists, hide Add Name Card and show image
                requireView().findViewById<AppCompatTextView>(ViewIds.addNameCardBtn).setGone()
                // The empty case is handled above, so this branch only runs for a URL with
                // non-space characters; a whitespace-only URL falls to the else branch and shows
                // Add Name Card.
                requireView().findViewById<AppCompatImageView>(ViewIds.nameCardImg).loadRemarkImage(contactInfo?.remarkImgUrl)
            } else {
                // Blank remark image, show Add Name Card
                requireView().findViewById<AppCompatTextView>(ViewIds.addNameCardBtn).setVisible()
            }


            activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
                ?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.setOnClickListener(object : View.OnClickListener {
                    // 间隔时间
                    private val interval: Long = 500
                    // 上一次点击时间
                    private var lastClickTime: Long = 0

                    override fun onClick(v: View) {
                        if (interval == 0L) {
                            // 处理点击事件
                            showLoading()
                            // The blank check also rejects a whitespace-only path, which then
                            // saves with the default empty image value.
                            if (!imagePath.isNullOrEmpty() && !imagePath.isNullOrBlank()) {
                                imagePath?.let { url ->
                                    lifecycleScope.launch {
                                        val key = withContext(Dispatchers.IO) {
                                            // An http(s) value is already remote and is used as
                                            // the key as is; any other value is a local file path
                                            // that must be uploaded under the "contacts" host.
                                            if (url.startsWith("https://") || url.startsWith("http://")) {
                                                imagePath
                                            } else {
                                                val hostName = "contacts"
                                                mediaUploadHelper.upload(hostName, url)?.key
                                            }
                                        }
                                        // A failed upload or a result with no key only hides the
                                        // loading indicator; nothing is saved and the user stays
                                        // on the screen.
                                        key?.let { k ->
                                            saveContactInfo(objUid, k)
                                        } ?: hideLoading()
                                    }
                                }
                            } else {
                                saveContactInfo(objUid)
                            }
                        } else {
                            val curClickTime: Long = SystemClock.elapsedRealtime()
                            // Drops clicks within 500 ms of the last handled one; for example, a
                            // click handled at 1000 ms sets lastClickTime, a click at 1300 ms (300
                            // < 500) returns, and one at 1600 ms is handled.
                            if (curClickTime - lastClickTime < interval) {
                                return
                            }
                            // 处理点击事件
                            showLoading()
                            if (!imagePath.isNullOrEmpty() && !imagePath.isNullOrBlank()) {
                                imagePath?.let { url ->
                                    lifecycleScope.launch {
                                        val key = withContext(Dispatchers.IO) {
                                            if (url.startsWith("https://") || url.startsWith("http://")) {
                                                imagePath
                                            } else {
                                                val hostName = "contacts"
                                                mediaUploadHelper.upload(hostName, url)?.key
                                            }
                                        }
                                        key?.let { k ->
                                            saveContactInfo(objUid, k)
                                        } ?: hideLoading()
                                    }
                                }
                            } else {
                                saveContactInfo(objUid)
                            }
                            // Recorded after the handler returns; the upload runs in a launched
                            // coroutine, so this does not wait for the upload or the save to
                            // finish.
                            lastClickTime = SystemClock.elapsedRealtime()
                        }
                    }
                })
        }

        // Restore selected tags bound to VM
        if (tagsViewModel.getTags().isNotEmpty()) {
            // Shows chips for tags that onCreate or the tags screen placed in the shared view
            // model.
            showTagChips(tagsViewModel.getTags())
        }

        // Setup tags selection
        requireView().findViewById<AppCompatTextView>(ViewIds.tagsEditView).setOnClickListener(object : View.OnClickListener {
            // 间隔时间
            private val interval: Long = 500
            // 上一次点击时间
            private var lastClickTime: Long = 0

            override fun onClick(v: View) {
                if (interval == 0L) {
                    // 处理点击事件
                    v.findNavController().navigate(R.id.action_contactsEditSettingFragment_to_contactsTagsSettingFragment)
                } else {
                    val curClickTime: Long = SystemClock.elapsedRealtime()
                    if (curClickTime - lastClickTime < interval) {
                        return
                    }
                    // 处理点击事件
                    v.findNavController().navigate(R.id.action_contactsEditSettingFragment_to_contactsTagsSettingFragment)
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        })

        // Setup Add phone functionality
        requireView().findViewById<AppCompatImageView>(ViewIds.addPhoneBtn)
            .setOnClickListener(object : View.OnClickListener {
                //间隔时间
                private val interval: Long = 500
                //上一次点击时间
                private var lastClickTime: Long = 0

                override fun onClick(v: View) {
                    if (interval == 0L) {
                        //进行点击事件后的逻辑操作
                        requireView().findViewById<AddOrRemoveContainerLayout>(ViewIds.phoneContainer).addItem(2)
                    } else {
                        val curClickTime: Long = SystemClock.elapsedRealtime()
                        if (curClickTime - lastClickTime < interval) {
                            return
                        }
                        //进行点击事件后的逻辑操作
                        requireView().findViewById<AddOrRemoveContainerLayout>(ViewIds.phoneContainer).addItem(2)
                        lastClickTime = SystemClock.elapsedRealtime()
                    }
                }
            })

        // Setup Add Name Card functionality
        requireView().findViewById<AppCompatTextView>(ViewIds.addNameCardBtn)
            .setOnClickListener(object : View.OnClickListener {
                //间隔时间
                private val interval: Long = 500
                //上一次点击时间
                private var lastClickTime: Long = 0

                override fun onClick(v: View) {
                    if (interval == 0L) {
                        //进行点击事件后的逻辑操作
                        openImagePicker()
                    } else {
                        val curClickTime: Long = SystemClock.elapsedRealtime()
                        if (curClickTime - lastClickTime < interval) {
                            return
                        }
                        //进行点击事件后的逻辑操作
                        openImagePicker()
                        lastClickTime = SystemClock.elapsedRealtime()
                    }
                }
            })

        // Setup Name Card Img functionality
        requireView().findViewById<AppCompatImageView>(ViewIds.nameCardImg)
            .setOnClickListener(object : View.OnClickListener {
                //间隔时间
                private val interval: Long = 500
                //上一次点击时间
                private var lastClickTime: Long = 0

                override fun onClick(v: View) {
                    if (interval == 0L) {
                        //进行点击事件后的逻辑操作
                        openImagePicker()
                    } else {
                        val curClickTime: Long = SystemClock.elapsedRealtime()
                        if (curClickTime - lastClickTime < interval) {
                            return
                        }
                        //进行点击事件后的逻辑操作
                        openImagePicker()
                        lastClickTime = SystemClock.elapsedRealtime()
                    }
                }
            })
    }

    /**
     * remarkImgUrl defaults to an empty string when no image path is set, so that case is sent as
     * an empty value instead of being skipped.
     */
    private fun saveContactInfo(objUid: String, remarkImgUrl: String = "") {
        val alias = requireView().findViewById<AppCompatEditText>(ViewIds.aliasEditView).text.toString()
        // Sends only the tag ids from the shared view model, not the tag names shown on the chips.
        val tags = tagsViewModel.getTags().map { it.tagId }.toList()
        val phones = requireView().findViewById<AddOrRemoveContainerLayout>(ViewIds.phoneContainer).getPhones()
        val remarkText = requireView().findViewById<AppCompatEditText>(ViewIds.remarkEditView).text.toString()

        // Send null when the remark image is unchanged
        val remarkImgUrlToSend = if (contactInfo?.remarkImgUrl == remarkImgUrl) {
            null
        } else {
            remarkImgUrl
        }
        
        // Observed with the fragment as lifecycle owner, so the result is delivered only while the
        // fragment is started; loading is hidden on success and on failure.
        mContactsViewModel.editOrSaveContactBaseInfo(objUid, alias, tags, phones, remarkText, remarkImgUrlToSend)
            .observe(this, Observer { value ->
                hideLoading()
                if (value.isSuccessful) {
                    // The alias is also pushed to the chat manager, and a refresh event is posted
                    // for listeners of that event name, before the screen closes through the back
                    // press.
                    StChatManager.instance.setFriendAlias(objUid, alias)
                    EventBus.instance().post("com.dorvolor.im.contacts.event.refresh")
                    ToastUtils.showShort("save succeed")
                    activity?.onBackPressed()
                } else {
                    ToastUtils.showShort(value.msg)
                }
            })
    }

    /**
     * Builds a read-only chip with a transparent fill and a 1 dp outline, for display in the tags
     * chip group only.
     */
    private fun createTagChip(text: String): Chip {
        return Chip(context, null).apply {
            this.text = text
            setChipMinHeightResource(R.dimen.dp_20)
            setTextAppearanceResource(R.style.ChipStyle)
            // 设置透明背景
            chipBackgroundColor = ColorStateList.valueOf(
                Color.TRANSPARENT
            )
            // 设置1dp描边，颜色为 #0BCADE
            chipStrokeColor = ColorStateList.valueOf(Color.parseColor("#0BCADE"))
            setChipStrokeWidthResource(R.dimen.dp_1)
        }
    }

    /**
     * Valid as soon as any one field has content; the tags check passes through the placeholder
     * spaces that showTagChips writes, and the image check passes once any drawable is loaded.
     */
    private fun isFormValid(): Boolean {
        return !requireView().findViewById<AppCompatEditText>(ViewIds.aliasEditView).text.isNullOrEmpty() ||
                !requireView().findViewById<AppCompatTextView>(ViewIds.tagsEditView).text.isNullOrEmpty() ||
                requireView().findViewById<AddOrRemoveContainerLayout>(ViewIds.phoneContainer).getPhones().isNotEmpty() ||
                !requireView().findViewById<AppCompatEditText>(ViewIds.remarkEditView).text.isNullOrEmpty() ||
                requireView().findViewById<AppCompatImageView>(ViewIds.nameCardImg).drawable != null
    }

    /**
     * Fills the tags view model here, before initView, so initView's first showTagChips call
     * already sees the contact's tags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //清空数据
        tagsViewModel.getTags().clear()

        // The fragment arguments take precedence; the activity intent is only read when the
        // arguments lack the contact.
        contactInfo = arguments?.getParcelable("contactInfo")
            ?: activity?.intent?.getParcelableExtra("contactInfo")

        // Initialize tags from contactInfo if available
        contactInfo?.let { info ->
            info.tag?.let { tags ->
                tagsViewModel.getTags().addAll(tags.map { tag ->
                        TagsManagerViewModel.SelectedTag(tag.id!!, tag.tagName!!)
                    }.toList()
                )
            }
        }
    }

    /**
     * A current ImageSelection image takes precedence and is shown without changing imagePath;
     * otherwise request code 1024 matches the Boxing picker started by openImagePicker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (ImageSelection.current() != null) {
            // 选择的照片路径
            requireView().findViewById<AppCompatTextView>(ViewIds.addNameCardBtn).setGone()
            requireView().findViewById<AppCompatImageView>(ViewIds.nameCardImg).loadPickedImage(ImageSelection.current())
        } else if (data != null && requestCode == 1024) {
            Boxing.getResult(data)?.let { baseMediaListNewPost ->
                for (baseMedia in baseMediaListNewPost) {
                    // Each returned item overwrites imagePath, so with several items the last one
                    // wins; the picker is configured for a single image.
                    imagePath = baseMedia?.path
                    // Hide Add Name Card and show image view
                    requireView().findViewById<AppCompatTextView>(ViewIds.addNameCardBtn).setGone()
                    requireView().findViewById<AppCompatImageView>(ViewIds.nameCardImg).loadRemarkImage(imagePath)
                }
            }
        }
    }

    /**
     * Runs again when navigation returns from the tags screen, so Done and the chips reflect tags
     * changed there.
     */
    override fun onResume() {
        super.onResume()
        // Update toolbar Done button enabled state on resume
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
            ?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.isEnabled = isFormValid()
        if (tagsViewModel.getTags().isNotEmpty()) {
            showTagChips(tagsViewModel.getTags())
        }
    }
    
    /**
     * Watches the alias, tags and remark fields; phone rows and the image have no watcher here, so
     * changes to them do not update Done until the next watched change or resume.
     */
    private fun addTextWatchers() {
        // Add Name EditText
        requireView().findViewById<AppCompatEditText>(ViewIds.aliasEditView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (hasAlias) {
                    activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
                        ?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.isEnabled = true
                } else {
                    activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
                        ?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.isEnabled = isFormValid()
                }
            }
        })
        
        // Tags TextView
        requireView().findViewById<AppCompatTextView>(ViewIds.tagsEditView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // 只要 tags TextView 的内容变化就触发（调用 isFormValid）
                // 仍然从整表单有效性来决定 Done 启用
                activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
                    ?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.isEnabled = isFormValid()
            }
        })
        
        // Remark Additional EditText
        requireView().findViewById<AppCompatEditText>(ViewIds.remarkEditView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
                    ?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.isEnabled = isFormValid()
            }
        })
    }

    /**
     * Rebuilds the chip group from the given list each time, so repeated calls from initView and
     * onResume do not duplicate chips.
     */
    private fun showTagChips(tagList: List<TagsManagerViewModel.SelectedTag>) {
        requireView().findViewById<ChipGroup>(ViewIds.tagsChipGroup).removeAllViews()
        tagList.forEach { tag ->
            requireView().findViewById<AppCompatTextView>(ViewIds.tagsEditView).text = "   "
            requireView().findViewById<ChipGroup>(ViewIds.tagsChipGroup).addView(createTagChip(tag.tagName))
        }
        if(tagList.isEmpty()) {
            // Clears the placeholder when there are no tags, so isFormValid stops counting the
            // tags field.
            requireView().findViewById<AppCompatTextView>(ViewIds.tagsEditView).text = ""
        }
    }

    /**
     * Opens the picker in single-image mode with paging and an album placeholder, started from
     * this fragment so the result reaches this fragment's onActivityResult.
     */
    private fun openImagePicker() {
        var build = BoxingConfig(BoxingConfig.Mode.SINGLE_IMG)
        build.withMediaPlaceHolderRes(R.drawable.ic_chat_more_album)
        build.needPaging(true)

        // The result arrives in onActivityResult with request code 1024
        Boxing.of(build).apply {
            this.withIntent(activity, BoxingActivity::class.java)
            // Request code 1024 must match the check in onActivityResult or the picked image is
            // ignored.
            this.start(this@ContactsEditSettingFragment, 1024)
        }
    }
}
