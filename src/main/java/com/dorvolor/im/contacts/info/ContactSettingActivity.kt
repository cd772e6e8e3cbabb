/*
 * Hosts the contact settings screens in a navigation graph and keeps the toolbar in step with the
 * current screen. start packs navigationId, contactInfo and uid into the intent. onCreate inflates
 * the layout and sets up the nav host and toolbar. onStart points the graph's start destination at
 * navigationId, which defaults to the base settings fragment. While the activity is resumed, a
 * destination listener shows each screen's label as the title.
 */
package com.dorvolor.im.contacts.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import app.ui.ext.initToolbar
import app.ui.ext.pointStartDestination
import app.ui.ext.setGone
import app.ui.ext.setUpNavHost
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.dorvolor.api.entity.ContactsInfoEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import androidx.appcompat.widget.AppCompatTextView

class ContactSettingActivity : BaseActivity() {

    companion object {
        /**
         * navigationId selects the first screen, for example R.id.contactsEditSettingFragment to
         * open straight into editing. contactInfo and uid may be null.
         */
        fun start(
            context: Context,
            uid: String?,
            contactInfo: ContactsInfoEntity? = null,
            navigationId: Int = R.id.contactsBaseSettingFragment
        ) {
            val intent = Intent(context, ContactSettingActivity::class.java)
            intent.putExtras(
                bundleOf(
                    Pair("navigationId", navigationId),
                    Pair("contactInfo", contactInfo),
                    Pair("uid", uid),
                )
            )
            ContextCompat.startActivity(context, intent, null)
        }
    }

    /**
     * This sets the title view to the destination label. On every destination except
     * contactsEditSettingFragment it hides the toolbar's right button.
     */
    private val destinationListener = { _: NavController,
                                        destination: NavDestination,
                                        _: Bundle? ->
        val toolbarTitle = findViewById<MaterialToolbar>(R.id.toolbar).findViewById<AppCompatTextView>(
            R.id.titleView
        )
        toolbarTitle.text = destination.label
        if (destination.id != R.id.contactsEditSettingFragment) {
            findViewById<MaterialToolbar>(R.id.toolbar).findViewById<MaterialButton>(
                R.id.toolbarRightBtn
            ).setGone()
        }
    }

    /**
     * Back first pops the nav back stack. The activity only falls back to the default back
     * handling when there is nothing left to pop.
     */
    override fun onBackPressed() {
        if (!findViewById<FragmentContainerView>(R.id.contactSettingNavHost).findNavController()
                .popBackStack()
        ) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_setting_layout)
        findViewById<FragmentContainerView>(R.id.contactSettingNavHost)
            .setUpNavHost(this, R.navigation.nav_contacts_setting)

        findViewById<MaterialToolbar>(R.id.toolbar).initToolbar("")
        // The toolbar's navigation icon reuses the same back logic, so it steps back through
        // screens before closing.
        findViewById<MaterialToolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                onBackPressed()
            }
    }

    override fun onStart() {
        super.onStart()
        // This is read again on every onStart, not only on creation.
        val id = intent.getIntExtra("navigationId", R.id.contactsBaseSettingFragment)
        findViewById<FragmentContainerView>(R.id.contactSettingNavHost).pointStartDestination(id)
    }

    override fun onResume() {
        super.onResume()
        // Adding the listener in onResume and removing it in onPause keeps it registered once at a
        // time. Adding it also reports the current destination at once, so the title is refreshed
        // on each resume.
        findViewById<FragmentContainerView>(R.id.contactSettingNavHost).findNavController()
            .addOnDestinationChangedListener(destinationListener)
    }

    override fun onPause() {
        super.onPause()
        findViewById<FragmentContainerView>(R.id.contactSettingNavHost).findNavController()
            .removeOnDestinationChangedListener(destinationListener)
    }

}
