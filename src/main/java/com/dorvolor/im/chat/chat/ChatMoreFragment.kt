/*
 * Builds the chat screen's "more" panel, a horizontally paged grid of action cells whose set
 * depends on the host activity's intent. Each onResume reads the "chatType" and "userId" extras,
 * sets isGroup and isFriend, and rebuilds the list in initMoreMenu. initMoreMenu needs the adapter
 * made in initView. Blank MoreItem(0,"") cells pad every list to whole pages of eight. Each action
 * asks for permissions or opens another screen with its own request code, so the host activity can
 * tell the results apart.
 */
package com.dorvolor.im.chat.chat

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import cn.wildfirechat.model.Conversation
import com.bilibili.boxing.boxing_impl.ui.BoxingActivity
import com.bilibili.boxing.model.config.BoxingConfig
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.CameraActivity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.dialog.DialogBottomSheetCall
import com.dorvolor.im.chat.packet.SendRedPacketContainerActivity
import com.dorvolor.im.chat.ui.SelectContactActivity
import com.dorvolor.im.map.MapLocationActivity
import com.dorvolor.im.mine.transfer.TransferAccountsActivity
import com.dorvolor.im.mine.transfer.TransferCoinAccountsActivity
import kotlinx.android.synthetic.main.fragment_chat_more.*
import kotlinx.coroutines.launch
import app.ui.ext.requestPermission
import app.ui.ext.setVisible
import app.chat.more.MoreItem
import app.chat.more.MoreItemAdapter
import app.utils.ToastHelper
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import com.bilibili.boxing.Boxing
import lib.filepicker.core.internal.manager.FilePickerManager
import lib.pager.grid.PagerGridSnapHelper
import lib.pager.grid.PagerGridUtils
import layout.grid.TwoRowArranger
import ui.pager.OnPageChangeListener

class ChatMoreFragment : BaseFragment() {
    /**
     * Assigned only in initView. initMoreMenu calls submitList on it, so initView must run before
     * the first onResume.
     */
    private lateinit var adapter: SimpleCellDelegateAdapter

    /**
     * Recomputed on every onResume from the "chatType" extra. It picks the group menu and is
     * passed to the call dialog.
     */
    private var isGroup = false
    /**
     * Set from UserDataManager.instance.isUidMatch(userId). In a one-to-one chat it picks the
     * five-action menu over the nine-action one.
     */
    private var isFriend = false
    override fun getLayoutId(): Int = R.layout.fragment_chat_more
    override fun initView() {
        // A single delegate, MoreItemAdapter, renders every MoreItem cell, including the blank
        // padding cells.
        adapter = SimpleCellDelegateAdapter.Builder().register(MoreItemAdapter()).build()
        chatMoreListView.apply {
            // With HORIZONTAL orientation the span count of 2 means two rows, and pages scroll
            // sideways.
            layoutManager = GridLayoutManager(requireActivity, 2, GridLayoutManager.HORIZONTAL, false)
            adapter = this@ChatMoreFragment.adapter
            setHasFixedSize(true)
            // Pages the horizontal grid as 2 rows by 4 columns
            PagerGridSnapHelper().apply {
                this.setRow(2)
                setColumn(4)
                this.attachToRecyclerView(chatMoreListView)
            }
        }
    }

    /**
     * The intent must carry "userId": the !! throws if the activity or the extra is missing.
     */
    private fun call() {
        val userId: String = activity?.intent?.getStringExtra("userId")!!
        // The call dialog is opened only from the callback given to requestPermission. Name and
        // avatar are read from the intent at that moment.
        lifecycleScope.launch {
            val list = arrayOf("MICROPHONE")
            requestPermission(list, "Please Allow Access") {
                activity?.run {
                    val userName = intent.getStringExtra("userName")
                    val userAvatar = intent.getStringExtra("userAvatar")
                    // call() is wired only in the one-to-one, non-matching branch of initMoreMenu,
                    // so isGroup is false whenever this line runs from the menu.
                    DialogBottomSheetCall.show(userId, userName, userAvatar, isGroup, childFragmentManager)
                }
            }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Falls back to the Single ordinal when the extra is absent. The result is null only when
        // the fragment has no activity.
        val chatType = activity?.intent?.getIntExtra("chatType", Conversation.ConversationType.Single.ordinal)
        val userId = activity?.intent?.getStringExtra("userId")
        // Must be set before initMoreMenu, which branches on it.
        isFriend = UserDataManager.instance.isUidMatch(userId)
        // Compares enum ordinals. For example, an intent holding Group.ordinal gives true, and a
        // missing extra gives false.
        isGroup = chatType != null && chatType == Conversation.ConversationType.Group.ordinal
        // Runs on every resume, so coming back from any launched screen resubmits a fresh list.
        initMoreMenu()
    }

    private fun openCamera() {
        val list = arrayOf("CAMERA")
        requestPermission(list) {
            // The camera screen is opened with request code 1027.
            CameraActivity.start(requireActivity, 1027)
        }
    }

    private fun initMoreMenu() {
        // Same !! precondition as call(): a missing "userId" throws here during onResume.
        val userId = activity?.intent?.getStringExtra("userId")!!
        // The system-account check runs first, so such an id gets the three-action menu even when
        // chatType is Group.
        val list = if (StChatManager.instance.isSystemAccount(userId)) {
            listOf(
                MoreItem(R.drawable.ic_chat_more_album, getString(R.string.name_albums)) {
                    openAlbums()
                },
                MoreItem(R.drawable.ic_chat_more_camera, getString(R.string.string_camera)) {
                    openCamera()
                },
                MoreItem(R.drawable.ic_chat_more_file, getString(R.string.string_file)) {
                    openFilePicker()
                },
                MoreItem(0,""),
                MoreItem(0,""),
                MoreItem(0,""),
                MoreItem(0,""),
                MoreItem(0,"")
            )
        } else if (isGroup) {
            listOf(
                MoreItem(R.drawable.ic_chat_more_album, getString(R.string.name_albums)) {
                    openAlbums()
                },
                MoreItem(R.drawable.ic_chat_more_camera, getString(R.string.string_camera)) {
                    openCamera()
                },
                MoreItem(R.drawable.ic_chat_more_group_call, getString(R.string.string_group_call)) {
                    // Group call only shows a toast and starts nothing.
                    ToastHelper.instance.showToastText(getString(R.string.prompt_stay_tuned))
                },
                MoreItem(R.drawable.ic_chat_more_location, getString(R.string.string_location)) {
                    openLocation()
                },
                MoreItem(R.drawable.ic_kese_red_packet, getString(R.string.string_red_packet_title)) {
                    openRedPacket()
                },
                MoreItem(R.drawable.ic_chat_more_file, getString(R.string.string_file)) {
                    openFilePicker()
                },
                MoreItem(R.drawable.ic_chat_more_card, getString(R.string.string_contact_card)) {
                    openContactCard()
                },
                MoreItem(0,"")
            )
        } else {
            if (isFriend) {
                listOf(
                    MoreItem(R.drawable.ic_chat_more_album, getString(R.string.name_albums)) {
                        openAlbums()
                    },
                    MoreItem(R.drawable.ic_chat_more_camera, getString(R.string.string_camera)) {
                        openCamera()
                    },
                    MoreItem(R.drawable.ic_chat_more_file, getString(R.string.string_file)) {
                        openFilePicker()
                    },
                    MoreItem(R.drawable.ic_chat_more_location, getString(R.string.string_location)) {
                        openLocation()
                    },
                    MoreItem(R.drawable.ic_chat_more_card, getString(R.string.string_contact_card)) {
                        openContactCard()
                    },
                    MoreItem(0,""),
                    MoreItem(0,""),
                    MoreItem(0,"")
                )
            } else {
                listOf(
                    MoreItem(R.drawable.ic_chat_more_album, getString(R.string.name_albums)) {
                        openAlbums()
                    },
                    MoreItem(R.drawable.ic_chat_more_camera, getString(R.string.string_camera)) {
                        openCamera()
                    },
                    MoreItem(R.drawable.ic_chat_more_group_call, getString(R.string.string_video_call)) {
                        call()
                    },
                    MoreItem(R.drawable.ic_chat_more_location, getString(R.string.string_location)) {
                        openLocation()
                    },
                    MoreItem(R.drawable.ic_kese_red_packet, getString(R.string.string_red_packet_title)) {
                        openRedPacket()
                    },
                    MoreItem(R.drawable.ic_chat_more_transfer, getString(R.string.string_transfer_title)) {
                        openTransfer()
                    },
                    MoreItem(R.drawable.ic_more_coin_transfer, getString(R.string.string_title_coin_transfer)) {
                        openCoinTransfer()
                    },
                    MoreItem(R.drawable.ic_chat_more_file, getString(R.string.string_file)) {
                        openFilePicker()
                    },
                    MoreItem(R.drawable.ic_chat_more_card, getString(R.string.string_contact_card)) {
                        openContactCard()
                    },
                    MoreItem(0,""),
                    MoreItem(0,""),
                    MoreItem(0,""),
                    MoreItem(0,""),
                    MoreItem(0,""),
                    MoreItem(0,""),
                    MoreItem(0,"")
                )
            }

        }
        // The list goes through PagerGridUtils.transform with a TwoRowArranger of 4 before
        // submission. This matches the 2-row by 4-column pages set on the snap helper.
        adapter.submitList(PagerGridUtils.transform(TwoRowArranger(4), list))
        // More than one page of items: show the page indicator
        if (list.size > 8) {
            // The indicator is bound to the same RecyclerView, so it follows the snap helper's
            // paging.
            val indicator = indicatorView
            indicator.setVisible()
            indicatorView.setRecyclerView(chatMoreListView)
            // Matches the four columns per page used by the snap helper and the arranger.
            indicatorView.setPageColumn(4)
            indicatorView.setOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Each selected page position is forwarded to the indicator so its highlighted
                    // page follows the scroll.
                    indicatorView.setCurrentItem(position)
                }
            })
        }

    }

    private fun openAlbums() {
        // Album picker config: all media types, at most one item, GIFs included, with the album
        // icon as placeholder.
        val boxingConfig = BoxingConfig(BoxingConfig.Mode.ALL_MEDIA)
            .withMediaPlaceHolderRes(R.drawable.ic_chat_more_album)
            .withMaxCount(1)
            .needGif()
        val boxing = Boxing.of(boxingConfig)
        boxing.withIntent(activity, BoxingActivity::class.java)
        // Started from the host activity with request code 1024.
        boxing.start(requireActivity, 1024)
    }

    private fun openFilePicker() {
        val config = FilePickerManager.from(requireActivity)
        // Single choice limits the picker to one file. Its result uses request code 10401.
        config.enableSingleChoice()
        config.forResult(10401)
    }

    private fun openLocation() {
        // Both storage and location permissions are requested before the map screen opens.
        val list = arrayOf("STORAGE", "LOCATION")
        requestPermission(list) {
            // Started through the activity with code 23, so the result goes to the host activity's
            // onActivityResult.
            activity?.startActivityForResult(Intent(activity, MapLocationActivity::class.java), 23)
        }
    }

    private fun openContactCard() {
        activity?.run {
            // Contact selection uses request code 1030. Nothing happens if the fragment is
            // detached.
            SelectContactActivity.start(this, 1030)
        }
    }

    private fun openRedPacket() {
        activity?.run {
            val userId = intent.getStringExtra("userId")
            val conversationType = intent.getIntExtra(
                "chatType",
                Conversation.ConversationType.Single.ordinal
            )
            // The last argument maps the chat type: Single gives 1, and any other type, such as
            // Group, gives 2. Request code is 1028.
            SendRedPacketContainerActivity.start(this, userId, 1028, if (conversationType == Conversation.ConversationType.Single.ordinal) 1 else 2)
        }

    }

    private fun openTransfer() {
        activity?.run {
            val userId = intent.getStringExtra("userId")
            // Transfer to the chat's "userId" with request code 1029.
            TransferAccountsActivity.start(this, userId, requestCode = 1029)
        }
    }

    private fun openCoinTransfer() {
        activity?.run {
            val userId = intent.getStringExtra("userId")
            // Coin transfer to the same "userId" with its own request code, 1031.
            TransferCoinAccountsActivity.start(this, userId, requestCode = 1031)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
