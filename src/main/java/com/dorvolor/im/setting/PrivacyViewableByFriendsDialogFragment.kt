/*
 * Shows a single-choice list of viewable-duration options for friends and saves the choice.
 * initView wires a RecyclerView whose rows come from appSettingMomentsViewDuration, while
 * appSettingConfigs sets which row starts checked. Row and radio-button taps write the shared
 * selectedPosition and refresh the list. The commit button sends the chosen entity's key through
 * setViewDuration only when it differs from originalPosition, then dismisses. The selected row is
 * found by its list position, so the config's key and the list order must stay aligned.
 */
package com.dorvolor.im.setting

import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.ui.ext.addLinearItemDecoration
import app.ui.ext.setupAdapter
import com.google.android.material.radiobutton.MaterialRadioButton
import com.dorvolor.api.entity.AppSettingConfigEntity
import com.dorvolor.api.entity.ViewableDurationEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseDialogFragment
import com.dorvolor.im.setting.vm.AppSettingViewModel

class PrivacyViewableByFriendsDialogFragment: BaseDialogFragment() {


    /**
     * Index into the adapter list of the checked row; -1 means none, and commit does nothing while
     * it stays negative.
     */
    private var selectedPosition = -1
    /**
     * Row index matching the saved setting; commit sends a request only when selectedPosition
     * differs from this.
     */
    private var originalPosition = -1
    private val viewModel: AppSettingViewModel by activityViewModels()
    /**
     * Latest config from the view model, kept so a successful commit can write the new key back
     * into it.
     */
    private var config: AppSettingConfigEntity? = null

    override fun initView() {
        val contentListView = requireView().findViewById<RecyclerView>(R.id.contentListView)
        contentListView.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.contentListView)
            .addLinearItemDecoration()
        val adapter = requireView().findViewById<RecyclerView>(R.id.contentListView)
            .setupAdapter(ViewableDurationAdapterDelegate(R.layout.privacy_view_by_friends_item_view))
        requireView().findViewById<AppCompatTextView>(R.id.commitBtn).setOnClickListener(
            CommitClickListener(500, adapter)
        )
        // Each new config resets both positions, which drops any unsaved choice, and rebinds every
        // row so the radio buttons match; for example, a viewDuration of 2 checks the second row.
        viewModel.appSettingConfigs.observe(this) {
            config = it
            // The list position is the view duration key minus one; 4 is used when no value is set
            selectedPosition = (config?.viewDuration ?: 4) - 1
            originalPosition = (config?.viewDuration ?: 4) - 1
            adapter.notifyDataSetChanged()
        }
        // A null list is ignored, so the adapter keeps the items it already has.
        viewModel.appSettingMomentsViewDuration.observe(this, ViewableDurationListObserver(adapter))
    }

    class ViewableDurationListObserver(private val adapter: MultiTypeAdapter): Observer<List<ViewableDurationEntity>?> {
        override fun onChanged(t: List<ViewableDurationEntity>?) {
            t?.let {
                adapter.submitList(it)
            }
        }

    }

    // Ignores clicks that come within delay ms of the last handled one
    private inner class CommitClickListener(private val delay: Long, private val adapter: MultiTypeAdapter) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            // A delay of zero turns the tap throttle off.
            if (delay == 0L) {
                if (originalPosition != selectedPosition && selectedPosition >= 0) {
                    showLoading()
                    // The cast relies on the item at selectedPosition being a
                    // ViewableDurationEntity.
                    val selected = adapter.getItem(selectedPosition) as ViewableDurationEntity
                    // The returned LiveData emits a Boolean. The dialog closes on any result, but
                    // the config and the shared title change only on true.
                    viewModel.setViewDuration(selected.key).observe(this@PrivacyViewableByFriendsDialogFragment, {
                        hideLoading()
                        if (it) {
                            config?.viewDuration = selected.key
                            viewModel.viewDurationTitle.value = selected.title
                        }
                        dismiss()
                    })
                }
            } else {
                // With a delay of 500, a second tap 300 ms after the last handled tap returns here
                // and sends no request.
                if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                    return
                }
                if (originalPosition != selectedPosition && selectedPosition >= 0) {
                    showLoading()
                    val selected = adapter.getItem(selectedPosition) as ViewableDurationEntity
                    viewModel.setViewDuration(selected.key).observe(this@PrivacyViewableByFriendsDialogFragment, {
                        hideLoading()
                        if (it) {
                            config?.viewDuration = selected.key
                            viewModel.viewDurationTitle.value = selected.title
                        }
                        dismiss()
                    })
                }
                // The time is recorded even when nothing was sent, so a tap on an unchanged
                // selection also starts a new window.
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

    }

    /**
     * Every item uses the given layout, because the matcher accepts every position.
     */
    private inner class ViewableDurationAdapterDelegate(private val layoutId: Int)
        : ItemDelegate<ViewableDurationEntity, DelegateHolder<ViewableDurationEntity>>() {
        override fun createView(view: View): DelegateHolder<ViewableDurationEntity> {
            return ViewableDurationViewHolder(view)
        }

        override fun getLayoutId2(): Int {
            return layoutId
        }

        override fun getMatcher(): ItemMatcher<ViewableDurationEntity> {
            return object : ItemMatcher<ViewableDurationEntity> {
                override fun matches(position: Int, data: ViewableDurationEntity): Boolean {
                    return true
                }
            }
        }

        /**
         * The hash is the layout id, so two of these delegates with the same layout hash the same.
         */
        override fun hashCode(): Int {
            return layoutId
        }
    }


    /**
     * An inner class, so bind and the listeners can read and write the fragment's
     * selectedPosition.
     */
    inner class ViewableDurationViewHolder(view: View): DelegateHolder<ViewableDurationEntity>(view) {

        override fun bind(data: ViewableDurationEntity, position: Int) {
            itemView.findViewById<TextView>(R.id.titleView).text = data.title

            // Only the row whose position equals selectedPosition is checked, which keeps the
            // choice to one row after each full refresh.
            itemView.findViewById<MaterialRadioButton>(R.id.checkbox).isChecked = selectedPosition == position
            // New listener objects are made on every bind, so each lastClickTime starts at zero
            // and a throttle only covers taps on the same binding.
            itemView.findViewById<MaterialRadioButton>(R.id.checkbox).setOnClickListener (
                    SelectionClickListener(500)
            )
            itemView.setOnClickListener(
                    RowClickListener(500)
            )
        }

        private inner class SelectionClickListener(private val delay: Long) : View.OnClickListener {
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                if (delay == 0L) {
                    // layoutPosition, the row's current place in the laid-out list, becomes the
                    // new selection.
                    selectedPosition = layoutPosition
                    // Refreshing every row unchecks the row that was selected before.
                    adapter.notifyDataSetChanged()
                } else {
                    if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                        return
                    }
                    selectedPosition = layoutPosition
                    adapter.notifyDataSetChanged()
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }

        }

        /**
         * A tap anywhere on the row selects it the same way a tap on its radio button does.
         */
        private inner class RowClickListener(private val delay: Long) : View.OnClickListener {
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                if (delay == 0L) {
                    selectedPosition = layoutPosition
                    adapter.notifyDataSetChanged()
                } else {
                    if (SystemClock.elapsedRealtime() - lastClickTime < delay) {
                        return
                    }
                    selectedPosition = layoutPosition
                    adapter.notifyDataSetChanged()
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }

        }

    }

    /**
     * The base class uses this layout for the dialog's content, which must hold contentListView
     * and commitBtn.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_privacy_view_by_friends
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Places the dialog in the middle of the screen.
     */
    override fun getGravity(): Int {
        return Gravity.CENTER
    }
}
