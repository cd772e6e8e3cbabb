/*
 * Shows an on/off dark-mode picker in a RecyclerView and uses the toolbar's right button as a save
 * action. initView builds the adapter, wires the save button through a debounce and disables it;
 * onActivityCreated reads the stored mode, fills mItemList with one pre-selected row and submits
 * it. Tapping a row runs updateSelection, which moves the selected flag and enables save only when
 * the choice differs from the stored mode. Saving applies the mode, stores it and relaunches the
 * launcher activity in a cleared task.
 */
package com.dorvolor.im.setting

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemEventListener
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.language.DarkModeOption
import app.language.DarkModeViewHolder
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils

class AppSettingDarkModeFragment : BaseFragment() {

    /**
     * Stored mode read in onActivityCreated; stays null until then and is the baseline that
     * decides whether save is enabled.
     */
    private var selectedMode: Int? = null
    /**
     * applyTheme looks for the selected row in this list, so it must hold the same options the
     * adapter shows.
     */
    private val mItemList: MutableList<DarkModeOption> = mutableListOf()
    private lateinit var adapter: MultiTypeAdapter

    /**
     * Wraps the save button so repeated taps within delayMillis trigger applyTheme only once.
     */
    class DebouncedClickListener(
        private val delayMillis: Long, // 防抖延迟时间
        private val listener: AppSettingDarkModeFragment
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0L

        override fun onClick(v: View) {
            if (delayMillis == 0L) {
                // 如果 delayMillis 为 0，直接执行点击事件
                listener.applyTheme()

            } else {
                val currentTime = SystemClock.elapsedRealtime()

                // Example with 500 ms: a run that ended at 1000 blocks a tap at 1300 (gap 300),
                // while a tap at 1600 runs again.
                if (currentTime - lastClickTime < delayMillis) {
                    return  // 防抖，忽略多次点击
                }
                listener.applyTheme()
                // The time is taken after applyTheme returns, so the quiet window counts from when
                // the work finished.
                lastClickTime = SystemClock.elapsedRealtime()
            }

        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_app_settings_dark_mode_layout


    override fun initView() {
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
            ?.findViewById<MaterialButton>(ViewIds.toolbarRightBtn)?.apply {
            this.text = getString(R.string.name_save)
            // 设置防抖处理，防抖延迟时间设为500ms
            setOnClickListener(DebouncedClickListener(500, this@AppSettingDarkModeFragment))
        }

        // Item 选择监听
        adapter = MultiTypeAdapter.Builder()
            .register(
                ChooseItemDelegate(R.layout.item_dark_mode_choose),
                object : ItemEventListener<DarkModeOption> {
                    override fun onItemEvent(
                        view: View,
                        position: Int,
                        item: DarkModeOption,
                        eventType: Boolean
                    ) {
                        updateSelection(position)
                    }
                }
            )
            .build()

        requireView().findViewById<RecyclerView>(ViewIds.rvDarkMode).apply {
            // requireActivity is used here as the layout manager's context.
            layoutManager = LinearLayoutManager(requireActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@AppSettingDarkModeFragment.adapter
            setHasFixedSize(true)
        }
        activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
            ?.findViewById<MaterialButton>(ViewIds.toolbarRightBtn)?.apply {
                // Save starts disabled and is only enabled by updateSelection once a different
                // mode is picked.
                isEnabled = false
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        selectedMode = AppSettingPreference.getInstance().getAppDarkMode()
        // If the stored mode is neither MODE_NIGHT_YES nor MODE_NIGHT_NO, no row starts selected
        // and saving does nothing until one is tapped.
        mItemList += listOf(
            DarkModeOption(
                id = AppCompatDelegate.MODE_NIGHT_YES,
                label = getString(R.string.string_on),
                selected = selectedMode == AppCompatDelegate.MODE_NIGHT_YES
            ),
            DarkModeOption(
                id = AppCompatDelegate.MODE_NIGHT_NO,
                label = getString(R.string.string_off),
                selected = selectedMode == AppCompatDelegate.MODE_NIGHT_NO
            )
        )
        // adapter is lateinit, so initView must have run before this point or this call throws.
        adapter.submitList(mItemList)
    }

    // 应用设置
    private fun applyTheme() {
        // Only the first selected row is applied; with none selected the whole block is skipped.
        mItemList.find { it.selected }?.let {
            AppCompatDelegate.setDefaultNightMode(it.id)
            // 保存到SP
            AppSettingPreference.getInstance().setAppDarkMode(it.id, it.label)
            // 重启应用
            Intent().apply {
                component = ComponentName(
                    Utils.getApp(),
                    ActivityUtils.getLauncherActivity()
                )
                // Clearing the task forces every screen to be recreated under the new night mode.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }.also {
                Utils.getApp().startActivity(it)
            }
        }
    }

    // 更新选择状态
    private fun updateSelection(position: Int) {
        // Rejects positions outside the adapter's current item count.
        if (position < 0 || position >= adapter.itemCount) return
        adapter.items?.forEachIndexed { index, item ->
            if (item is DarkModeOption) {
                item.selected = index == position
                if (item.selected){
                    activity?.findViewById<MaterialToolbar>(ViewIds.toolbar)
                        ?.findViewById<MaterialButton>(ViewIds.toolbarRightBtn)?.apply {
                            // With stored NO, picking the YES row gives YES != NO, so save is
                            // enabled; picking NO again disables it; a null stored mode makes let
                            // return null, and null != false enables save.
                            isEnabled = selectedMode?.let {  item.id != it } != false
                        }
                }
            }
        }
        // Every row's flag may have changed, so all rows are redrawn.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Binds every DarkModeOption row, since its matcher accepts any item and position.
     */
    private class ChooseItemDelegate(layoutId: Int) :
        ItemDelegate<DarkModeOption, DelegateHolder<DarkModeOption>>() {
        override fun createView(view: View) = DarkModeViewHolder(view)
        private val layoutId = layoutId
        override fun getLayoutId2() = layoutId
        override fun getMatcher() = object : ItemMatcher<DarkModeOption> {
            override fun matches(position: Int, item: DarkModeOption) = true
        }

        /**
         * Two delegates built with the same layout id produce the same hash.
         */
        override fun hashCode() = layoutId
    }
}
