/*
 * Shows a share sheet for one news item on top of BaseShareFragment. newInstance packs the url,
 * title and cover into the arguments, and onActivityCreated copies them into fields, using empty
 * strings when they are missing. loadData builds three operate items with ids 1 to 3 and submits
 * them to mTopAdapter. onPrimaryOperate turns the stored fields into a channel news message and
 * opens the forward screen with it. onTertiaryOperate opens the system chooser with a fixed share
 * text.
 */
package com.dorvolor.im.main

import android.content.Intent
import android.os.Bundle
import com.dorvolor.im.R
import com.dorvolor.im.base.app.TmmApplication
import com.dorvolor.im.chat.ui.forward.ForwardMessageToSomeBodyActivity
import com.dorvolor.im.share.BaseShareFragment
import com.blankj.utilcode.util.IntentUtils
import moments.operate.OperateItem

class NewsOperateDialogFragment : BaseShareFragment() {

    private var mNewsUrl: String = ""
    private var mNewsTitle: String = ""
    private var mNewsCover: String = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onPrimaryOperate reads these fields, so it depends on this having run first.
        mNewsUrl = arguments?.getString(NEWS_URL) ?: ""
        mNewsTitle = arguments?.getString(NEWS_TITLE) ?: ""
        mNewsCover = arguments?.getString(NEWS_COVER) ?: ""
    }

    override fun onPrimaryOperate() {
        val message = TmmApplication.createChannelNewsMessage(mNewsUrl, mNewsTitle, mNewsCover)
        ForwardMessageToSomeBodyActivity.start(requireActivity(), arrayListOf(message))
    }

    override fun loadData() {
        // Items are listed in id order 1, 2, 3; the third item's label comes from the gender_other
        // string resource.
        val list = arrayListOf<OperateItem>()
        list.add(
            OperateItem(
                1,
                R.drawable.ic_operate_send_to_friends,
                getString(R.string.share_send_to_friends)
            )
        )
        list.add(
            OperateItem(
                2,
                R.drawable.ic_operate_link,
                getString(R.string.share_copy_link)
            )
        )
        list.add(
            OperateItem(
                3,
                R.drawable.ic_operate_more,
                getString(R.string.gender_other)
            )
        )
        mTopAdapter.submitList(list)
    }

    override fun onTertiaryOperate() {
        // The shared text is a fixed string resource, not the news url or title; the chooser title
        // is empty.
        val intent = Intent.createChooser(IntentUtils.getShareTextIntent(requireContext().getString(R.string.string_share_with_content)), "")
        startActivity(intent)
    }

    companion object Factory {

        private const val NEWS_URL = "NEWS_URL"
        private const val NEWS_TITLE = "NEWS_TITLE"
        private const val NEWS_COVER = "NEWS_COVER"

        /**
         * Arguments are the only way the values reach the fragment, so they survive the fragment
         * being recreated.
         */
        fun newInstance(url: String, title: String, cover: String): NewsOperateDialogFragment {
            val bundle = Bundle()
            bundle.putString(NEWS_URL, url)
            bundle.putString(NEWS_TITLE, title)
            bundle.putString(NEWS_COVER, cover)
            val fragment = NewsOperateDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
