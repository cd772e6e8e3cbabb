/*
 * Hosts TransactionDetailFragment for one record. launch puts the recordId, which may be null,
 * into the intent, and the fragment reads it from this activity's intent in its own onCreate.
 */
package com.dorvolor.im.mine.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity
import app.ui.ext.setUpSupportFragment

class TransactionDetailActivity : BaseActivity() {

    companion object {
        fun launch(context: Context, recordId: String?) {
            ContextCompat.startActivity(context, Intent(context, TransactionDetailActivity::class.java).apply {
                putExtra("recordId", recordId)
            }, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container_no_toolbar_layout)

        val mRoot = findViewById<FragmentContainerView>(R.id.fragmentContainerView)
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding it again would stack a duplicate.
        if (savedInstanceState == null) setUpSupportFragment(mRoot, TransactionDetailFragment())
    }
}
