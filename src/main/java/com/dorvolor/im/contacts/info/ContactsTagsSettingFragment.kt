/*
 * Lets the user pick tags for a contact and optionally create a new one, keeping the picks in an
 * activity-scoped TagsManagerViewModel. initView loads all tags, adds one checkable chip per tag
 * to the group and pre-checks those already in the ViewModel's selected list. The toolbar button's
 * listener rebuilds that list from the checked chips, then either goes back at once or, if the
 * edit field has text, creates the tag and goes back once the request succeeds. Each chip's View
 * tag carries the tag id, which the listener reads back when building the selection.
 */
package com.dorvolor.im.contacts.info

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.dorvolor.api.entity.TagEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import app.ViewIds
import app.ApiResponse
import app.ui.ext.setVisible

class ContactsTagsSettingFragment : BaseFragment() {
    /**
     * Scoped to the activity, so the selected list outlives this fragment and is shared with the
     * activity's other fragments.
     */
    private val viewModel by activityViewModels<TagsManagerViewModel>()
    private val chipStates = arrayOf(
        intArrayOf(-android.R.attr.state_checked),
        intArrayOf(android.R.attr.state_checked)
    )
    private val chipColors = intArrayOf(
        Color.parseColor("#DADCE7"),
        Color.parseColor("#0BCADE")
    )
    private val transparentColorList = ColorStateList.valueOf(Color.TRANSPARENT)
    /**
     * ColorStateList takes the first spec that matches, so an unchecked chip gets #DADCE7 and a
     * checked one #0BCADE.
     */
    private val chipStrokeColorList = ColorStateList(
        chipStates,
        chipColors
    )


    override fun initView() {
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.setVisible()
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.text = getString(R.string.string_ok)
        // The 500 ms delay sends every click through the debounced branch of
        // TagSubmitClickListener.
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)?.findViewById<MaterialButton>(ViewIds.toolbarButton)?.setOnClickListener(TagSubmitClickListener(500,this))
        // A null list, from a failed or empty load, adds no chips.
        viewModel.getAllTags().observe(this, object : Observer<List<TagEntity>?> {
            override fun onChanged(t: List<TagEntity>?) {
                t?.forEach {entity ->
                    val chip = createTagChip(entity.tagName!!,entity.id!!)
                    // Non-null only when this tag is already in the selected list, so earlier
                    // picks come back checked.
                    val targetTagId = viewModel.getTags().firstOrNull { it.tagId == entity.id }?.tagId
                    // The chip is added before check() so the group can find it by id.
                    requireView().findViewById<ChipGroup>(ViewIds.tagsGroupList).addView(chip)
                    if (targetTagId != null) {
                        requireView().findViewById<ChipGroup>(ViewIds.tagsGroupList).check(chip.id)
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_contacts_tags_setting_layout
    }

    /**
     * The tag id goes into the View tag so the submit listener can read it back with a String
     * cast.
     */
    private fun createTagChip(tagName: String,tagId:String): Chip {
        return Chip(context, null).apply {
            chipStrokeColor = chipStrokeColorList
            chipBackgroundColor = transparentColorList
            isCheckable = true
            isCheckedIconVisible = false
            isChipIconVisible = false
            isCloseIconVisible = false
            setTextAppearanceResource(R.style.CustomChipChoice)
            setChipMinHeightResource(R.dimen.dp_20)
            setChipStrokeWidthResource(R.dimen.dp_1)
            setText(tagName)
            this.setTextSize(14f)
            tag = tagId
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Handles the toolbar confirm button; with a nonzero delay, clicks that come less than delay
     * ms after the last handled one are dropped.
     */
    class TagSubmitClickListener(private val delay:Long,private val fragment:ContactsTagsSettingFragment): View.OnClickListener {
        private var lastClickTime:Long = 0L
        override fun onClick(v: View) {
            if (delay == 0L) {
                val newTagName = (fragment.requireView().findViewById<AppCompatEditText>(ViewIds.tagEditView)).text.toString()
                // Clearing first makes the selection mirror exactly the chips checked now, so
                // unchecked tags drop out.
                fragment.viewModel.getTags().clear()
                fragment.requireView().findViewById<ChipGroup>(ViewIds.tagsGroupList).checkedChipIds.forEach { chipId->
                    val chip = fragment.requireView().findViewById<ChipGroup>(ViewIds.tagsGroupList).findViewById<Chip>(chipId)
                    fragment.viewModel.getTags().add(
                        TagsManagerViewModel.SelectedTag(
                            chip.tag as String,
                            chip.text.toString())
                    )
                }
                if (newTagName.isNotEmpty()) {
                    //创建标签
                        fragment.showLoading()
                        fragment.viewModel.createTag(newTagName).observe(fragment,CreateTagObserver(newTagName,this@TagSubmitClickListener))
                } else {
                    fragment.activity?.onBackPressed()
                }
            } else {
                // Ignore clicks that come within the delay of the last handled one
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                val newTagName = (fragment.requireView().findViewById<AppCompatEditText>(ViewIds.tagEditView)).text.toString()
                fragment.viewModel.getTags().clear()
                fragment.requireView().findViewById<ChipGroup>(ViewIds.tagsGroupList).checkedChipIds.forEach { chipId->
                    val chip = fragment.requireView().findViewById<ChipGroup>(ViewIds.tagsGroupList).findViewById<Chip>(chipId)
                    fragment.viewModel.getTags().add(
                        TagsManagerViewModel.SelectedTag(
                            chip.tag as String,
                            chip.text.toString())
                    )
                }
                // With text in the field the screen stays open until the create request answers;
                // otherwise it closes at once with only the checked chips selected.
                if (newTagName.isNotEmpty()) {
                    //创建标签
                        fragment.showLoading()
                        fragment.viewModel.createTag(newTagName).observe(fragment,CreateTagRetryObserver(newTagName, this@TagSubmitClickListener))
                } else {
                    fragment.activity?.onBackPressed()
                }
                // Only handled clicks reset the timer, so ignored clicks don't extend the wait.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
        /**
         * On success adds the created tag, with the id from the response, to the selection and
         * goes back; on failure it only hides the loading view and leaves the screen open.
         */
        class CreateTagObserver(private val newTagName: String,private val listener:TagSubmitClickListener):
            Observer<ApiResponse<TagEntity>> {
            override fun onChanged(response: ApiResponse<TagEntity>) {
                listener.fragment.hideLoading()
                if (response.isSuccessful()) {
                    listener.fragment.viewModel.getTags().add(TagsManagerViewModel.SelectedTag(
                        response.data?.id!!,
                        newTagName))
                    listener.fragment.activity?.onBackPressed()
                }
            }
        }
        /**
         * Same handling as CreateTagObserver, used by the debounced branch.
         */
        class CreateTagRetryObserver(private val newTagName: String,private val listener:TagSubmitClickListener):
            Observer<ApiResponse<TagEntity>> {
            override fun onChanged(response: ApiResponse<TagEntity>) {
                listener.fragment.hideLoading()
                if (response.isSuccessful()) {
                    listener.fragment.viewModel.getTags().add(TagsManagerViewModel.SelectedTag(
                        response.data?.id!!,
                        newTagName))
                    listener.fragment.activity?.onBackPressed()
                }
            }
        }
    }

}
