/*
 * A bottom-sheet menu of actions on one moment: forward to friends, share, report, hide the
 * author, or delete. newInstance packs the moment's fields into the arguments Bundle,
 * onViewCreated builds two horizontal RecyclerViews, and onActivityCreated reads the arguments
 * back and fills both rows. Every tapped item goes through handleOperate by its numeric id. The
 * report, hide and delete actions call the activity-scoped MomentsViewModel, show a shared loading
 * popup while waiting, and on success post a MomentOperateVo to operateVo before closing the
 * sheet.
 */
package com.dorvolor.im.moments.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ext.observeWithOwner
import moments.operate.OperateItem
import moments.operate.OperateViewHolder
import app.moments.ui.holder.MomentItem
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import app.utils.ToastHelper
import app.voice.decor.DividerDecoration
import com.blankj.utilcode.util.IntentUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.MomentMessage
import com.dorvolor.im.base.app.TmmApplication
import com.dorvolor.im.chat.ui.forward.ForwardMessageToSomeBodyActivity
import com.dorvolor.im.moments.detail.MomentsViewModel
import com.dorvolor.im.state.LoadingFragmentPopupWindow

class MomentOperateDialogFragment : BottomSheetDialogFragment() {

    /**
     * Both adapters are assigned in onViewCreated and first filled in onActivityCreated, which the
     * fragment lifecycle runs afterwards; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTopAdapter: SimpleCellDelegateAdapter
    private lateinit var mBottomAdapter: SimpleCellDelegateAdapter

    private var operateType = 0 //0-other user 1-mine (own user)

    /**
     * Scoped to the host activity, so operateVo values set here reach any other observer of the
     * same activity's MomentsViewModel.
     */
    private val momentsViewModel by activityViewModels<MomentsViewModel>()


    private var momentId: String = ""
    private var userId: String = ""
    /**
     * Stays -1 unless the POSITION argument is present; it is passed through unchanged in every
     * MomentOperateVo.
     */
    private var position: Int = -1

    /**
     * Created lazily by showLoading and reused for every later request from this dialog.
     */
    private var loadingPopup: LoadingFragmentPopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which is why it happens in onCreate
        // rather than later.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_moment_operate_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Transparent and zero-sized, so the only visible effect is the dp_20 start offset, which
        // spaces the items in both rows.
        val divider = DividerDecoration(
            ContextCompat.getColor(requireContext(), R.color.transparent), size = 0,
            startOffset = resources.getDimensionPixelSize(R.dimen.dp_20)
        )

        mTopAdapter = SimpleCellDelegateAdapter.Builder()
            .register(TopOperateDelegate(R.layout.item_moment_operate),
                object : ItemEventListener<OperateItem> {
                    override fun onItemEvent(
                        view: View,
                        viewId: Int,
                        item: OperateItem,
                        selected: Boolean,
                    ) {
                        // Forwards only the item id; the view, viewId and selected flag are
                        // ignored.
                        handleOperate(item.id)
                    }
                })
            .build()
        val topRecyclerView = requireView().findViewById<RecyclerView>(R.id.rvTopOperate)
        topRecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        topRecyclerView.adapter = mTopAdapter
        topRecyclerView.setHasFixedSize(true)
        topRecyclerView.addItemDecoration(divider)

        mBottomAdapter = SimpleCellDelegateAdapter.Builder()
            .register(BottomOperateDelegate(R.layout.item_moment_operate),
                object : ItemEventListener<OperateItem> {
                    override fun onItemEvent(
                        view: View,
                        viewId: Int,
                        item: OperateItem,
                        selected: Boolean,
                    ) {
                        handleOperate(item.id)
                    }

                })
            .build()
        val bottomRecyclerView = requireView().findViewById<RecyclerView>(R.id.rvBottomOperate)
        bottomRecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        bottomRecyclerView.adapter = mBottomAdapter
        bottomRecyclerView.setHasFixedSize(true)
        bottomRecyclerView.addItemDecoration(divider)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each read falls back to a default when arguments are null: 0 makes the sheet act as for
        // another user's moment, an empty id is sent to the ViewModel, and position stays -1.
        operateType = arguments?.getInt("OPERATE_TYPE", 0) ?: 0
        momentId = arguments?.getString("MOMENT_ID") ?: ""
        userId = arguments?.getString("USER_ID") ?: ""
        position = arguments?.getInt("POSITION", -1) ?: -1
        // The ids here and in the bottom row must match the cases in handleOperate: 1 forwards and
        // 3 opens the share chooser.
        mTopAdapter.submitList(listOf(
            OperateItem(1, R.drawable.ic_operate_send_to_friends, "Send To Friends"),
            OperateItem(3, R.drawable.ic_operate_more, "Other"),
        ))

        // 1 means the current user wrote the moment (see newInstance), so only delete (13) is
        // offered; otherwise report (11) and hide (12) are shown.
        if (operateType == 1) {
            val deleteText = getString(R.string.string_delete)
            mBottomAdapter.submitList(listOf(
                OperateItem(13,
                    R.drawable.ic_operate_delete,
                    deleteText)
            ))
        } else {
            val reportText = getString(R.string.string_report)
            val hideText = getString(R.string.contact_hide_his_her_pos)
            mBottomAdapter.submitList(listOf(
                OperateItem(11, R.drawable.ic_operate_report, reportText),
                OperateItem(12, R.drawable.ic_operate_shield, hideText)
            ))
        }


    }

    // 1-send to friends 2-not available yet 3-share 11-report 12-block user 13-delete
    private fun handleOperate(type: Int) {
        // An id without a case, such as 0, just closes the sheet.
        when (type) {
            1 -> {
                forwardMoment()
            }
            3 -> {
                shareMoment()
            }
            11 -> {
                reportMoment()
            }
            12 -> {
                blockUser()
            }
            13 -> {
                deleteMoment()
            }
            2 -> {
                ToastHelper.showToastText(getString(R.string.prompt_stay_tuned))
            }
            else -> {
                dismiss()
            }
        }
    }

    private fun shareMoment() {
        // The text shared is the fixed string resource, not the moment's own content, and the
        // chooser gets an empty title; the sheet stays open after the chooser starts.
        startActivity(Intent.createChooser(IntentUtils.getShareTextIntent(requireContext().getString(R.string.string_share_with_content)),
            ""))
    }

    private fun reportMoment() {
        showLoading()
        // Observing with viewLifecycleOwner ties the callbacks to the sheet's view, so results
        // that arrive after the view is destroyed are not delivered to these callbacks.
        momentsViewModel.reportMoments(momentId).observeWithOwner(
            viewLifecycleOwner) {
            setOnSucceed {
                hiddenLoadingView()
                // A false result keeps the sheet open and shows the failure toast, the same as an
                // error.
                if (it) {
                    // operate type 3: report
                    momentsViewModel.operateVo.setValue(MomentOperateVo(3,
                        momentId,
                        position))
                    ToastHelper.showToastText(getString(R.string.operate_success))
                    dismiss()
                } else {
                    ToastHelper.showToastText(getString(R.string.operate_fail))
                }
            }
            setOnError {
                hiddenLoadingView()
                ToastHelper.showToastText(getString(R.string.operate_fail))
            }
        }
    }

    private fun forwardMoment() {
        // SEND_TYPE falls back to 0 when missing, and MEDIA_LIST is only stored when the moment
        // had a media list, so a moment without media is forwarded with an empty list.
        val sendType = arguments?.getInt("SEND_TYPE") ?: 0
        val sendAvatar = arguments?.getString("USER_AVATAR") ?: ""
        val sendName = arguments?.getString("USER_NAME") ?: ""
        val content = arguments?.getString("MOMENT_CONTENT") ?: ""
        val url: ArrayList<String> =
            arguments?.getStringArrayList("MEDIA_LIST") ?: arrayListOf()
        // Rebuilds the moment from the arguments and momentId/userId, wraps it as one chat message
        // and hands it to the forward screen, then closes the sheet without waiting for the
        // result.
        val moment = MomentMessage(momentId, sendAvatar, userId, sendName, sendType, content, url)
        val message = TmmApplication.createMomentMessage(moment)
        ForwardMessageToSomeBodyActivity.start(requireActivity(), listOf(message))
        dismiss()
    }

    private fun blockUser() {
        showLoading()
        // Reads the same USER_ID key that onActivityCreated copies into userId, with an empty
        // string when arguments are missing.
        momentsViewModel.addBlack(arguments?.getString("USER_ID") ?: "").observeWithOwner(
            viewLifecycleOwner) {
            setOnSucceed { isSucceed ->
                hiddenLoadingView()
                // On a false result only the loading popup is hidden; no toast is shown and the
                // sheet stays open.
                if (isSucceed) {
                    // operate type 2: block user
                    momentsViewModel.operateVo.setValue(MomentOperateVo(2,
                        momentId,
                        position))
                    ToastHelper.showToastText(getString(R.string.operate_success))
                    dismiss()
                }
            }
            setOnError {
                // Errors just hide the loading popup, leaving the sheet open with no message.
                hiddenLoadingView()

            }
        }


    }

    private fun deleteMoment() {
        showLoading()
        momentsViewModel.delete(momentId).observeWithOwner(viewLifecycleOwner) {
            setOnSucceed { isDelete ->
                hiddenLoadingView()
                // The explicit == true comparison means a null result is treated like false and
                // shows the failure toast.
                if (isDelete == true) {
                    // operate type 1: delete
                    momentsViewModel.operateVo.setValue(MomentOperateVo(1,
                        momentId,
                        position))
                    ToastHelper.showToastText(getString(R.string.operate_success))
                    dismiss()
                } else {
                    ToastHelper.showToastText(getString(R.string.operate_fail))
                }
            }
            setOnError {
                hiddenLoadingView()
                ToastHelper.showToastText(getString(R.string.operate_fail))
            }
        }
    }

    private fun showLoading() {
        // The popup is built once per dialog instance with a white background colour and shown
        // again on each later request.
        if (loadingPopup == null) {
            loadingPopup = LoadingFragmentPopupWindow(this,
                ContextCompat.getColor(requireActivity(), R.color.white))
        }
        loadingPopup?.showPopupWindow()
    }

    private fun hiddenLoadingView() {
        // Safe to call before showLoading has run, because the safe call skips a popup that was
        // never created.
        loadingPopup?.dismiss()
    }


    /**
     * The matcher accepts every OperateItem, so this single delegate renders all items in the top
     * row with OperateViewHolder.
     */
    class TopOperateDelegate(
        @param:LayoutRes private val layoutId: Int,
    ) : ItemDelegate<OperateItem, DelegateHolder<OperateItem>>() {
        override fun createView(view: View): DelegateHolder<OperateItem> {
            return OperateViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun getMatcher(): ItemMatcher<OperateItem> {
            return object : ItemMatcher<OperateItem> {
                override fun matches(viewType: Int, item: OperateItem): Boolean {
                    return true
                }
            }
        }

        /**
         * The hash is the layout resource id, so both delegates built from item_moment_operate
         * return the same value.
         */
        override fun hashCode(): Int {
            return layoutId
        }

    }

    /**
     * The same rendering as TopOperateDelegate, registered separately for the bottom row's
     * adapter.
     */
    class BottomOperateDelegate(
        @param:LayoutRes private val layoutId: Int,
    ) : ItemDelegate<OperateItem, DelegateHolder<OperateItem>>() {
        override fun createView(view: View): DelegateHolder<OperateItem> {
            return OperateViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun getMatcher(): ItemMatcher<OperateItem> {
            return object : ItemMatcher<OperateItem> {
                override fun matches(viewType: Int, item: OperateItem): Boolean {
                    return true
                }
            }
        }

        override fun hashCode(): Int {
            return layoutId
        }

    }

    companion object {
        fun newInstance(momentItem: MomentItem): MomentOperateDialogFragment {
            // The sheet counts as the owner's view (1) only when the signed-in user's uid matches
            // the moment's author, which decides between the delete row and the report and hide
            // row.
            val operateType = if (UserDataManager.getInstance()
                    .isUidMatch(momentItem.userId)
            ) {
                1
            } else 0
            val momentId = momentItem.id
            val userId = momentItem.userId
            // SEND_TYPE is 1 when isKindTwo is set, otherwise 0; forwardMoment passes it into
            // MomentMessage.
            val type = if (momentItem.isKindTwo) {
                1
            } else 0

            return MomentOperateDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("OPERATE_TYPE", operateType)
                    putString("MOMENT_ID", momentId)
                    putString("USER_ID", userId)
                    // Filled from momentItem.itemType; onActivityCreated reads it back into
                    // position, which is later sent in every MomentOperateVo.
                    putInt("POSITION", momentItem.itemType)
                    putInt("POSITION", momentItem.itemType)
                    putInt("SEND_TYPE", type)
                    putInt("USER_AVATAR", type)
                    putString("USER_NAME", momentItem.userName)
                    putString("USER_AVATAR", momentItem.userAvatar)
                    // A null content is stored as an empty string, so forwardMoment always gets a
                    // non-null MOMENT_CONTENT when arguments exist.
                    val content = momentItem.content?.toString() ?: ""
                    putString("MOMENT_CONTENT", content)
                    momentItem.mediaList?.apply {
                        val urls = ArrayList<String>()
                        this.forEach {
                            // Null thumbnails become empty strings, so the list keeps one entry
                            // per media item: three items with one missing thumbnail give three
                            // URLs, one of them empty.
                            val thumbnailUrl = it.thumbnailUrl ?: ""
                            urls.add(thumbnailUrl)
                        }
                        putStringArrayList("MEDIA_LIST", urls)
                    }
                }
            }
        }
    }
}
