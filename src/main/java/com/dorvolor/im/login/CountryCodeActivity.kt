/*
 * Shows a picker of calling codes for every region that libphonenumber supports, and returns the
 * chosen one to the caller as an activity result. onCreate builds the adapter first. It then adds
 * a sticky-header decoration and a side index bar, which both read that adapter back, and only
 * then loads the list. That order matters because adapter is lateinit. The list is built on the IO
 * dispatcher, sorted by the upper-cased first character of ccs2Pinyin for each name, and submitted
 * on the main thread. Tapping a row puts its code and name in the result Intent and finishes.
 */
package com.dorvolor.im.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.ui.ext.initToolbar
import app.adapter.ItemEventListener
import app.adapter.MultiTypeAdapter as SimpleCellDelegateAdapter
import app.utils.PinyinUtils
import app.core.util.RegionUtils
import com.google.android.material.appbar.MaterialToolbar
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dorvolor.api.entity.login.CountryEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import com.dorvolor.im.style.widget.SideIndexBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CountryCodeActivity : BaseActivity() {

    companion object {
        /**
         * Callers must read the result in their own onActivityResult, matching
         * REQUEST_COUNTRY_CODE and then reading the three RESPONSE_ extras.
         */
        fun start(
            context: Activity
        ) {
            val starter =
                Intent(context, CountryCodeActivity::class.java)
            context.startActivityForResult(starter, REQUEST_COUNTRY_CODE)
        }

        /**
         * The result goes to the fragment's onActivityResult rather than the host activity's;
         * fragment.activity only serves as the Intent's context.
         */
        fun startFromFragment(
            fragment: Fragment
        ) {
            val starter =
                Intent(fragment.activity, CountryCodeActivity::class.java)
            fragment.startActivityForResult(starter, REQUEST_COUNTRY_CODE)
        }

        /**
         * Both starters use this request code, so a caller can tell this picker's result apart
         * from other results.
         */
        const val REQUEST_COUNTRY_CODE = 1400
        const val RESPONSE_COUNTRY_CODE_STRING = "RESPONSE_COUNTRY_CODE_STRING"
        const val RESPONSE_COUNTRY_CODE = "RESPONSE_COUNTRY_CODE"
        const val RESPONSE_COUNTRY_NAME = "RESPONSE_COUNTRY_NAME"
    }

    /**
     * Assigned in onCreate before anything reads it. CountryIndexDecoration and the index listener
     * reach it through this activity, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: SimpleCellDelegateAdapter
    fun requestCountryCodeList() {
        // Runs in lifecycleScope, so if the activity is destroyed before loading ends, the
        // coroutine is cancelled and submitList is never reached.
        lifecycleScope.launch {
            // Build and sort the country list off the main thread
            val countryEntities = withContext(Dispatchers.IO) {
                val supportedRegions = PhoneNumberUtil.getInstance().supportedRegions
                val countries = supportedRegions.asSequence().map {
                    val countryName = RegionUtils.getCountryName(it)
                    // For example, region FR gives 33, which is stored both as the string "33" and
                    // as the number 33.
                    val countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(it)
                    CountryEntity(countryCode.toString(), countryName, countryCode)
                }
                    .toList()
                // The comparator looks only at the first letter, the same key getGroupName uses,
                // so each letter forms one contiguous block. Because sortedWith is stable, entries
                // sharing a letter keep the order in which the region set produced them.
                countries
                    .sortedWith { o1, o2 ->
                        val firstSpell =
                            PinyinUtils.ccs2Pinyin(o1!!.name).first().uppercaseChar()
                                .toString()
                        val secondSpell =
                            PinyinUtils.ccs2Pinyin(o2!!.name).first().uppercaseChar()
                                .toString()
                        firstSpell.compareTo(secondSpell)
                    }
            }
            // Runs back on the main thread once withContext returns.
            adapter.submitList(countryEntities)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_code)
        findViewById<MaterialToolbar>(ViewIds.toolbar).initToolbar("")
        findViewById<MaterialToolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        val builder = SimpleCellDelegateAdapter.Builder()
        builder.register(
            CountryItemDelegate(R.layout.item_country_code),
            object : ItemEventListener<CountryEntity> {
                // view, eventType and viewType are ignored, so any event from a row selects that
                // row.
                override fun onItemEvent(
                    view: View?,
                    eventType: Int,
                    item: CountryEntity?,
                    viewType: Boolean
                ) {
                    val result = Intent().apply {
                        putExtra(RESPONSE_COUNTRY_CODE, item!!.code)
                        putExtra(RESPONSE_COUNTRY_CODE_STRING, item.countryCode)
                        putExtra(RESPONSE_COUNTRY_NAME, item.name)
                    }
                    // setResult must come before finish so the caller receives RESULT_OK together
                    // with these extras.
                    setResult(Activity.RESULT_OK, result)
                    finish()
                }

            }
        )
        adapter = builder.build()
        val dividerHeaderBackgroundColor = ContextCompat.getColor(this, R.color.divider_decoration_block)
        val dividerHeaderTextColor = ContextCompat.getColor(this, R.color.text_A2A8C3)
        val dividerColor = ContextCompat.getColor(this, R.color.divider_ECEDF2)
        val decoration = CountryIndexDecoration(
            this,
            headerHeight = resources.getDimensionPixelSize(R.dimen.dp_32),
            headerPadding = resources.getDimensionPixelSize(R.dimen.dp_20),
            headerTextSize = resources.getDimensionPixelSize(R.dimen.sp_14),
            headerTextColor = dividerHeaderTextColor,
            headerBgColor = dividerHeaderBackgroundColor,
            dividerColor = dividerColor,
            dividerHeight = resources.getDimensionPixelSize(R.dimen.dp_0_5),
            headPadding = resources.getDimensionPixelSize(R.dimen.dp_20),
            tailPadding = resources.getDimensionPixelSize(R.dimen.dp_20),
        ).apply {
            this.setBackgroundColor(dividerHeaderBackgroundColor)
        }
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // relayout of its parent.
        findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.recyclerView).addItemDecoration(decoration)

        findViewById<SideIndexBar>(
            ViewIds.sideIndexBar
        ).setOnIndexChangedListener(object : SideIndexBar.OnIndexChangedListener {
            override fun onIndexChanged(index: String?, position: Int) {
                // Jump to the first item whose group letter matches the touched index
                for (itemIndex in 0 until adapter.items.size) {
                    if (index == decoration.getGroupName(itemIndex)) {
                        (findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager as LinearLayoutManager)
                            .scrollToPositionWithOffset(itemIndex, 0)
                        break
                    }
                }
            }
        })

        // Called last, after adapter and decoration are set, because the coroutine submits into
        // adapter.
        requestCountryCodeList()
    }
}
