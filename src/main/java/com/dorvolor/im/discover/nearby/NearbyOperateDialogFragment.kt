/*
 * Builds a share dialog for one nearby place. newInstance copies the entity's id, name, address,
 * coordinates and photo list into the fragment arguments, and the overridden hooks read them back
 * later. onActivityCreated caches the id, loadData fills the top action row, onPrimaryOperate
 * turns the stored fields into a forwardable message and opens the forward screen, and
 * onTertiaryOperate opens the system share chooser. The arguments bundle is the only state passed
 * from creation to the hooks, so the keys written here and read below must stay identical.
 */
package com.dorvolor.im.discover.nearby

import android.content.Intent
import android.os.Bundle
import com.dorvolor.api.entity.discover.NearbyEntity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.NearbyMessage
import com.dorvolor.im.base.app.TmmApplication
import com.dorvolor.im.chat.ui.forward.ForwardMessageToSomeBodyActivity
import com.dorvolor.im.share.BaseShareFragment
import com.blankj.utilcode.util.IntentUtils
import moments.operate.OperateItem

class NearbyOperateDialogFragment : BaseShareFragment() {

    /**
     * Empty until onActivityCreated runs, and onPrimaryOperate sends whatever this holds at the
     * time.
     */
    private var nearbyId = ""

    companion object {
        fun newInstance(nearby: NearbyEntity): NearbyOperateDialogFragment {
            val fragment = NearbyOperateDialogFragment()

            val arguments = Bundle()
            arguments.putString("NEARBY_ID", nearby.id)
            arguments.putString("NEARBY_NAME", nearby.name)
            arguments.putString("NEARBY_ADDRESS", nearby.address)

            // location is read as [latitude, longitude]. When it is null, both coordinates become
            // 0.0, so a place with no location is stored as (0.0, 0.0).
            val latitude = nearby.location?.get(0) ?: 0.0
            arguments.putDouble("NEARBY_LAT", latitude)
            val longitude = nearby.location?.get(1) ?: 0.0
            arguments.putDouble("NEARBY_LNG", longitude)
            // Bundle stores string lists only as ArrayList, hence the copy. When photos is null
            // the key is left out, and onPrimaryOperate then reads an empty list.
            nearby.photos?.let {
                arguments.putStringArrayList("NEARBY_IMAGES", ArrayList(it))
            }
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no arguments the id stays an empty string rather than null.
        nearbyId = arguments?.getString("NEARBY_ID") ?: ""
    }

    override fun loadData() {
        // The first number of each OperateItem is its id, and the labels are fixed English text
        // rather than string resources.
        mTopAdapter.submitList(
            listOf(
                OperateItem(
                    1,
                    R.drawable.ic_operate_send_to_friends,
                    "Send To Friends",
                ),
                OperateItem(2, R.drawable.ic_operate_link, "Copy Link"),
                OperateItem(3, R.drawable.ic_operate_more, "Other")
            )
        )
    }

    override fun onPrimaryOperate() {
        // Missing keys fall back to empty strings or an empty list, so a NearbyMessage can be
        // built even from incomplete arguments.
        val name = arguments?.getString("NEARBY_NAME") ?: ""
        val address = arguments?.getString("NEARBY_ADDRESS") ?: ""
        val images = arguments?.getStringArrayList("NEARBY_IMAGES") ?: arrayListOf()

        val nearbyMessage = NearbyMessage(nearbyId, name, address, images)
        // The application class converts the message, and the forward screen receives it as a
        // one-item list.
        val forwardMessage = TmmApplication.createNearbyMessage(nearbyMessage)
        val context = requireActivity()
        ForwardMessageToSomeBodyActivity.start(context, listOf(forwardMessage))
    }

    override fun onTertiaryOperate() {
        // Only the fixed string resource is shared here, not the place's name, address or images.
        startActivity(
            Intent.createChooser(
                IntentUtils.getShareTextIntent(requireContext().getString(R.string.string_share_with_content)),
                ""
            )
        )
    }
}
