/*
 * Hosts the nearby screens in a navigation host built from the nav_nearby graph. start() passes an
 * id as the NEARBY_ID extra, and onCreate copies it into the NavHostFragment's start arguments.
 * Back presses pop the graph's back stack first.
 */
package com.dorvolor.im.discover.nearby

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

class NearbyActivity : BaseActivity() {

    companion object {
        fun start(context: Context, id:String) {
            val intent = Intent(context, NearbyActivity::class.java)
            intent.putExtra("NEARBY_ID", id)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // popBackStack returns false once the graph is at its start destination, and only then
        // does the activity handle back itself.
        if (!Navigation.findNavController(this, R.id.fragmentContainer).popBackStack()) {
            super.onBackPressed();
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby)
        val bundle = Bundle()
        val nearbyId = intent.getStringExtra("NEARBY_ID")
        bundle.putString("NEARBY_ID", nearbyId)
        // The host is added only on first creation. After recreation the fragment manager restores
        // the existing host, and adding another would stack a second one.
        if (savedInstanceState == null) {
            val navHostFragment = NavHostFragment.create(R.navigation.nav_nearby, bundle)
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, navHostFragment, "NearbyFragment")
                .commit()
        }
    }
}
