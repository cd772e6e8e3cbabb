/*
 * Hosts the conversation list as a child fragment under a toolbar and a search bar, and overlays a
 * search-results fragment while search is open. Search text from the bar goes to a
 * SearchResultViewModel scoped to the activity, so the overlaid results fragment can share the
 * same instance. A back-press callback starts disabled, is enabled when search opens and disabled
 * when it closes, so back closes search first. The toolbar's add action opens a popup of shortcut
 * actions, and repeated taps on it are throttled.
 */
package com.dorvolor.im.chat.ui

import android.content.Intent
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.addCallback
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import app.ViewIds
import app.ui.ext.initToolbar
import app.ui.ext.requestPermission
import app.ui.ext.setUpChildFragment
import com.blankj.utilcode.constant.PermissionConstants
import com.google.android.material.appbar.MaterialToolbar
import com.dorvolor.api.UserDataManager
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseFragment
import com.dorvolor.im.chat.group.CreateNewGroupBySelectContactActivity
import com.dorvolor.im.contacts.add.ContactsAddActivity
import com.dorvolor.im.main.LoginAuthorizationActivity
import com.dorvolor.im.mine.receive.index.ReceiveMoneyActivity
import com.dorvolor.im.qr.ScanQrCodeActivity
import com.dorvolor.im.search.SearchResultViewModel
import com.dorvolor.im.search.SearchResultsFragment
import com.dorvolor.im.view.CommonSearchView
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

class MainConversationTabFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_conversation_list
    }

    /**
     * Obtained with activityViewModels, so it is the activity-wide instance shared with other
     * fragments of the same activity rather than one private to this fragment.
     */
    val mSearchResultViewModel: SearchResultViewModel by activityViewModels()

    val conversationListFragment = ConversationListFragment()

    override fun initView() {
        setUpChildFragment(
            requireView().findViewById<FragmentContainerView>(ViewIds.mainConversationContainerView),
            conversationListFragment
        )
        requireView().findViewById<MaterialToolbar>(ViewIds.toolbar).let {
            it.initToolbar(
                getString(R.string.app_name_capital),
                menuRes = R.menu.menu_tool_bar_add,
                navIcon = R.drawable.ic_app_logo,
                false
            )

            it.setNavigationOnClickListener { startActivity(Intent(requireActivity(), LoginAuthorizationActivity::class.java)) }
            // The listener is set on the menu item's action view, so it only takes effect if the
            // add item has one; with no action view the safe call skips it and nothing is
            // attached.
            it.getMenu().findItem(R.id.add)?.actionView?.setOnClickListener(ThrottledClickListener(500, this))
        }
        requireView().findViewById<CommonSearchView>(ViewIds.searchView).apply {
            this.enableSearch(true)
            this.setOnQueryTextListeners(
                object : CommonSearchView.CommonSearchViewListener {
                    override fun onSearchClick() {
                        // Enabling the callback before the results fragment is pushed means a back
                        // press while searching reaches the search view's own back handling.
                        backCallback.isEnabled = true
                        activity?.supportFragmentManager?.beginTransaction()?.apply {
                            // The results fragment is added on top of the existing content, not
                            // swapped in, and the transaction is put on the back stack so
                            // onSearchClose can remove it with popBackStack.
                            this.add(R.id.mainConversationContainerView, SearchResultsFragment::class.java, null, null)
                            this.addToBackStack(null)
                        }?.commit()

                    }

                    override fun onQueryTextSubmit(query: String?): Boolean {
                        query?.run { mSearchResultViewModel.searchMessage(this) }
                        return false
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        newText?.run { mSearchResultViewModel.searchMessage(this) }
                        return false
                    }

                    override fun onSearchClose() {
                        activity?.supportFragmentManager?.popBackStack()
                        backCallback.isEnabled = false
                    }
                }
            )
        }
        // Registered with this fragment as lifecycle owner and initially disabled. The search
        // listeners read backCallback only when they are invoked, which happens after initView has
        // assigned it.
        backCallback = dispatcher.addCallback(this, false) {
            requireView().findViewById<CommonSearchView>(ViewIds.searchView).onBackPressed()
        }

    }

    // Shows the quick panel, ignoring clicks that come within intervalMillis of the last handled one.
    class ThrottledClickListener(
        private val intervalMillis: Long,
        private val fragment: MainConversationTabFragment
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0
        override fun onClick(view: View) {
            if (intervalMillis == 0L) {
                fragment.showQuickPanel(view)
                return
            }
            // elapsedRealtime is monotonic, so changing the wall clock cannot block or release
            // clicks.
            val currentTimeMillis = SystemClock.elapsedRealtime()
            // Example with a 500 ms interval: a click at 10000 is handled and recorded, a click at
            // 10300 is dropped (300 < 500), and a click at 10600 is handled again. The initial
            // value of 0 lets the first click through once the device has been up longer than the
            // interval.
            if (currentTimeMillis - lastClickTime < intervalMillis) {
                return
            }
            fragment.showQuickPanel(view)
            // The time is taken after showQuickPanel returns, so the quiet period counts from when
            // the panel was shown.
            lastClickTime = SystemClock.elapsedRealtime()
        }


    }

    fun showQuickPanel(view: View) {
        val builder = QuickPopupBuilder.with(context)
        builder.contentView(R.layout.chat_quick_panel_custom_meun)
        builder.config(QuickPopupConfig().apply {
            // Shifting left by the anchor's width lines the popup up toward the anchor's left
            // edge, and Gravity.BOTTOM places it below the anchor.
            offsetX(-view.width)
            gravity(Gravity.BOTTOM)
            // Color 0 is fully transparent, so only the custom layout is visible around the
            // content.
            backgroundColor(0)

            withClick(R.id.newChat, {
                CreateNewGroupBySelectContactActivity.start(requireActivity(), UserDataManager.getInstance().uid)
            }, true)

            withClick(R.id.addContactsMenu, {
                startActivity(Intent(requireActivity(), ContactsAddActivity::class.java))
            }, true)

            withClick(R.id.receiveMoneyMenu, {
                // Both this entry and receiveCoinMenu open ReceiveMoneyActivity; the only
                // difference is the second argument, which is 0 here and 1 below.
                ReceiveMoneyActivity.start(requireActivity(), 0)
            }, true)

            withClick(R.id.scanQrCode, {
                // The scanner activity starts only after the camera permission request passes.
                this@MainConversationTabFragment.requestPermission(PermissionConstants.getPermissions("CAMERA")) {
                    startActivity(Intent(requireActivity(), ScanQrCodeActivity::class.java))
                }
            }, true)

            withClick(R.id.receiveCoinMenu, {
                ReceiveMoneyActivity.start(requireActivity(), 1)
            }, true)

        })
        builder.show(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lazy, so the activity's dispatcher is looked up on first use in initView, when the fragment
     * is attached and requireActivity succeeds.
     */
    val dispatcher: OnBackPressedDispatcher by lazy {
        requireActivity().onBackPressedDispatcher
    }
    lateinit var backCallback: OnBackPressedCallback
}
