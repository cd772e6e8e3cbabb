/*
 * Drives the area picker under Robolectric against the test server. Each test signs a user in,
 * builds AreaActivity, taps rows by name in the country, province and city lists, and checks the
 * result the activity sets. picker runs after SignedIn.user, and pick waits for each list to
 * appear before tapping a row in it.
 */
package com.dorvolor.im.discover.area

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.discover.Discover
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J86: the region picker walks the server's countries, provinces and cities and returns the one picked. */
@RunWith(RobolectricTestRunner::class)
class AreaPickerTest {

    @Before
    fun setUp() {
        // Reads Discover.server only so that its getter runs before any screen is built.
        Discover.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** AreaActivity as AreaActivity.startForResult opens it. */
    private fun picker(): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AreaActivity::class.java)
        // setup() takes the activity through create, start and resume, so its first list can load
        // before pick looks for it.
        return Robolectric.buildActivity(AreaActivity::class.java, intent).setup().get().also { SignedIn.pause() }
    }

    private fun pick(area: Activity, listId: Int, name: String) {
        val list = SignedIn.waitFor("the list $name is in") { area.findViewById<RecyclerView>(listId) }
        SignedIn.row(list, name).performClick()
        SignedIn.pause()
    }

    @Test
    fun aCityIsPickedThroughItsCountryAndProvince() {
        SignedIn.user("5557200", "Ann")
        val area = picker()

        pick(area, R.id.countryListView, "China")
        pick(area, R.id.provinceListView, "Guangdong")
        pick(area, R.id.cityListView, "Shenzhen")
        assertEquals(Activity.RESULT_OK, shadowOf(area).resultCode)
        // The returned id joins the three levels: China, Guangdong and Shenzhen give CN-GD-SZ.
        assertEquals("CN-GD-SZ", shadowOf(area).resultIntent.getStringExtra(AreaActivity.AREA_RESULT_ID))
        assertEquals("Shenzhen", AreaActivity.parseResult(shadowOf(area).resultIntent)!!.name)
    }

    @Test
    fun aCountryWithoutProvincesIsReturnedAtOnce() {
        SignedIn.user("5557201", "Bob")
        val area = picker()

        pick(area, R.id.countryListView, "Germany")
        // One tap on a country without provinces finishes the activity, so no province list is
        // ever waited for.
        assertEquals(true, area.isFinishing)
        assertEquals("DE", shadowOf(area).resultIntent.getStringExtra(AreaActivity.AREA_RESULT_ID))
    }
}
