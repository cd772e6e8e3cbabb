/*
 * Shows the available languages, lets the user pick one and saves it. onActivityCreated reads the
 * saved language id, builds the list on the IO dispatcher and submits it to the adapter. Tapping a
 * row calls selectPosition, which marks that item selected and enables the save button only when
 * the pick differs from the saved id. Save calls applyLanguage, which sends the pick to the view
 * model and, on a true result, stores the id and applies the locale. The adapter is lateinit, so
 * initView must run before the list is submitted.
 */
package com.dorvolor.im.setting

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.language.LanguageHelper
import app.language.LanguageViewHolder
import app.ui.ext.observeWithOwner
import app.adapter.ItemDelegate
import app.adapter.DelegateHolder
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.setting.vm.AppSettingViewModel
import com.dorvolor.im.utils.helper.AppConfigHelper
import com.blankj.utilcode.util.LanguageUtils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppSettingLanguageFragment : BaseFragment() {

    private val viewModel by activityViewModels<AppSettingViewModel>()
    /**
     * Holds the loaded items; applyLanguage scans these for the selected one.
     */
    private val languages = mutableListOf<LanguageVo>()
    private lateinit var adapter: SimpleCellDelegateAdapter

    /**
     * The id saved before this screen opened; empty until onActivityCreated reads it.
     */
    private var selectedLanguageId: String = ""

    override fun initView() {

        activity?.findViewById<MaterialToolbar?>(R.id.toolbar)
            ?.findViewById<MaterialButton>(R.id.toolbarRightBtn)
            ?.setText(getString(R.string.name_save))

        adapter = SimpleCellDelegateAdapter.Builder()
            .apply {
                // A row click passes its adapter index to selectPosition.
                register(LanguageCellDelegate(R.layout.item_language_choose)) { _, index, _, _ ->
                    selectPosition(index)
                }
            }
            .build()
        requireView().findViewById<RecyclerView>(R.id.rvLanguage)
            .layoutManager = LinearLayoutManager(requireActivity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvLanguage)
            .adapter = adapter

        // Save stays disabled until a language other than the saved one is picked.
        activity?.findViewById<MaterialToolbar?>(R.id.toolbar)
            ?.findViewById<MaterialButton>(R.id.toolbarRightBtn)
            ?.isEnabled = false
        activity?.findViewById<MaterialToolbar?>(R.id.toolbar)
            ?.findViewById<MaterialButton>(R.id.toolbarRightBtn)
            ?.setOnClickListener(object : View.OnClickListener {
                private val interval = 500L
                private var lastClickTime = 0L

                // Ignores clicks that come within the interval of the last handled one.
                override fun onClick(v: View) {
                    if (interval == 0L) {
                        applyLanguage()
                        return
                    }
                    // With the 500 ms interval, a click at 1000 ms is handled, one at 1300 ms is
                    // dropped (300 < 500), and one at 1600 ms is handled again.
                    if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                        return
                    }
                    applyLanguage()
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            })
    }

    private fun applyLanguage() {
        var lg: LanguageVo? = null
        showLoadingView()
        // The first item marked selected is the one applied.
        for (vo in languages) {
            if (vo.isSelected) {
                lg = vo
                break
            }
        }
        if (lg != null) {
            // The id sent to the view model is remapped: "in" becomes "id", "zh" becomes
            // "zh-Hans", "no" becomes "nb", and "zh-HK" and "zh-TW" both become "zh-Hant". Other
            // ids pass through unchanged.
            viewModel.setLanguage(when (lg.id) {
                "in" -> "id"
                "zh" -> "zh-Hans"
                "no" -> "nb"
                "zh-HK", "zh-TW" -> "zh-Hant"
                else -> lg.id
            }).observeWithOwner(viewLifecycleOwner) {
                setOnSucceed {
                    hiddenLoadingView()
                    // Only a result of exactly true saves the choice; false or null just hides the
                    // loading view.
                    if (it != true) return@setOnSucceed
                    // The unmapped id is stored, matching the form that selectedLanguageId is
                    // compared in.
                    AppConfigHelper.getInstance().setAppLanguage(lg.id)
                    when (lg.id) {
                        "1" -> {
                            // Id "1" follows the system language rather than a fixed locale.
                            LanguageUtils.applySystemLanguage(true)
                        }
                        else -> {
                            // The region comes from lg.country, so "zh-TW" gives Locale("zh",
                            // lg.country).
                            val language = when (lg.id) {
                                "zh-HK", "zh-TW" -> "zh"
                                else -> lg.id
                            }
                            LanguageUtils.applyLanguage(Locale(language, lg.country), true)
                        }
                    }
                }
                setOnError {
                    hiddenLoadingView()
                }
            }
        }
    }

    private fun selectPosition(position: Int) {
        // Out-of-range positions are ignored and selection stays as it was.
        if (position < 0 || position >= adapter.itemCount) {
            return
        }
        // The index counts every adapter item, not just LanguageVo items, so it lines up with
        // adapter positions.
        var index = 0
        adapter.getItems()
            ?.forEach { item ->
                if (item is LanguageVo) {
                    item.isSelected = index == position
                    if (item.isSelected) {
                        activity?.findViewById<MaterialToolbar?>(R.id.toolbar)
                            ?.findViewById<MaterialButton>(R.id.toolbarRightBtn)
                            ?.isEnabled = item.id != selectedLanguageId
                    }
                }
                ++index
            }
        // A full refresh redraws both the newly selected row and the previously selected one.
        adapter.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This id must be read before loading, because getLanguages receives it and selectPosition
        // compares against it.
        selectedLanguageId = AppConfigHelper.getInstance().getLanguageSetting()
        // The job runs in the view lifecycle scope, so it is cancelled if the view is destroyed
        // before loading finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            val languageList = withContext(Dispatchers.IO) {
                LanguageHelper.INSTANCE.getLanguages(selectedLanguageId)
            }
            languages.clear()
            languages.addAll(languageList)
            adapter.submitList(languages)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_app_settings_language_layout

    /**
     * The matcher accepts every LanguageVo, so all rows share one layout, and hashCode is simply
     * that layout id.
     */
    private class LanguageCellDelegate(private val layoutId: Int) : ItemDelegate<LanguageVo, DelegateHolder<LanguageVo>>() {
        override fun getMatcher(): ItemMatcher<LanguageVo> = object : ItemMatcher<LanguageVo> {
            override fun matches(position: Int, item: LanguageVo): Boolean = true
        }

        override fun getLayoutId2(): Int = layoutId

        override fun createView(view: View): DelegateHolder<LanguageVo> = LanguageViewHolder(view)

        override fun hashCode(): Int {
            return layoutId
        }
    }

}
