/*
 * Lets the user pick an area and returns the choice to the caller. onCreate hosts the nav_area
 * graph, startForResult launches the activity, and parseResult turns the returned Intent into an
 * AreaEntity.
 */
package com.dorvolor.im.discover.area

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.dorvolor.api.entity.area.AreaEntity
import com.dorvolor.im.R
import com.dorvolor.im.base.component.BaseActivity

class AreaActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_area)
        // Runs only on first creation; after recreation the fragment manager restores the host, so
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            val id = NavHostFragment.create(R.navigation.nav_area)
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, id, "AREA_FRAGMENT")
                .commit()
        }
    }

    companion object {
        const val AREA_REQUEST_CODE = 1200
        const val AREA_RESULT_ID = "AREA_RESULT_ID"
        const val AREA_RESULT_NAME = "AREA_RESULT_NAME"
        const val AREA_CITY_LIST = "AREA_CITY_LIST"

        fun startForResult(fragment: Fragment) {
            fragment.startActivityForResult(
                Intent(fragment.activity, AreaActivity::class.java),
                AREA_REQUEST_CODE
            )
        }

        /**
         * A null intent gives null, and a missing extra becomes an empty string; for example, id
         * "12" with no name gives AreaEntity("12", "", 0).
         */
        fun parseResult(intent: Intent?): AreaEntity? {
            return intent?.let {
                AreaEntity(
                    it.getStringExtra(AreaActivity.AREA_RESULT_ID) ?: "",
                    it.getStringExtra(AreaActivity.AREA_RESULT_NAME) ?: "",
                    0
                )
            }
        }
    }
}
