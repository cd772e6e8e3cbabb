/*
 * Checks sending a location from a chat's more panel and opening a received one on the map. fixAt
 * sets the device's fix through Discover, gives DeviceGeocoder.places one address or none, and
 * grants the location and storage permissions. picker opens MapLocationActivity from the chat's
 * result request. With an address, the picker's OK button is enabled and sends a message whose
 * attachment carries the address, coordinates and a snapshot url centred on the fix. Bob sending
 * that message back makes an incoming row that opens MapDisplayActivity at the same point. With no
 * address, a location_error toast shows and OK stays disabled.
 */
package com.dorvolor.im.chat.media

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import com.dorvolor.im.DeviceGeocoder
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.SignedIn.says
import com.dorvolor.im.TestServer
import com.dorvolor.im.WorkManagerReset
import com.dorvolor.im.chat.actions.ChatScreen
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.discover.Discover
import com.dorvolor.im.map.MapLocationActivity
import com.dorvolor.map.impl.MapDisplayActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/**
 * J39: "Location" in a chat's more panel picks the place around the device's fix, sends it, and the
 * location message opens on the map. The map's tiles never load here (Google's MapView is a device's):
 * the screens run their own paths around it (fix, address, snapshot url, the point the map is given).
 */
@RunWith(RobolectricTestRunner::class)
class ChatLocationTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.server
    }

    @After
    fun tearDown() = WorkManagerReset.reset()

    /** The device's fix, and what its geocoder knows of the place ([street] null: nothing). */
    private fun fixAt(lat: Double, lon: Double, street: String?) {
        Discover.fixAt(lat, lon)
        // A null street leaves places empty, so the geocoder knows nothing of the place; the
        // second test uses this.
        DeviceGeocoder.places = listOfNotNull(street?.let { s ->
            Address(Locale.getDefault()).apply { setAddressLine(0, s); latitude = lat; longitude = lon } })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Taps "Location" in the chat's more panel: the picker the chat opens for its result. */
    private fun picker(chat: ChatActivity): Pair<Intent, MapLocationActivity> {
        MediaChat.more(chat, "Location")
        // The picker is started for a result, so the wait reads the chat's started-for-result
        // queue.
        val pick = SignedIn.waitFor("the location picker") { shadowOf(chat).nextStartedActivityForResult }
        assertEquals(MapLocationActivity::class.java.name, pick.intent.component!!.className)
        // The request intent comes back as well, so the picker's result can be handed to the chat
        // against that same request.
        return pick.intent to Robolectric.buildActivity(MapLocationActivity::class.java, pick.intent).setup().get()
    }

    /**
     * OK is the right button inside the toolbar, looked up through the toolbar view.
     */
    private fun ok(screen: MapLocationActivity) = screen.findViewById<View>(ViewIds.toolbar).findViewById<View>(ViewIds.toolbarRightBtn)

    @Test
    fun aPickedPlaceIsSentAndTheLocationMessageOpensOnTheMap() {
        val me = SignedIn.user("5553401", "Ann")
        val bob = SignedIn.user("5553402", "Bob", store = false)
        says(bob, me, "Where are you?")
        fixAt(41.0082, 28.9784, "1 Old Square")
        val chat = ChatScreen.open(SignedIn.main(), "Bob")

        val (intent, screen) = picker(chat)
        // The address label fills in from the geocoder's place after the screen opens, so the wait
        // polls until it reads the street given to fixAt.
        SignedIn.waitFor("the address of the fix") { screen.findViewById<TextView>(ViewIds.addressTv).text.takeIf { it == "1 Old Square" } }
        assertTrue(ok(screen).isEnabled)
        ok(screen).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The chat gets the picker's result by hand, as a return would give it.
        shadowOf(chat).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

        val sent = SignedIn.waitFor("the location at Bob's") { ChatScreen.mailbox(bob).firstOrNull { it.getInt("type") == 1012 } }
        val place = MediaChat.attachments(bob, 1012).single()
        assertEquals("1 Old Square", place.getString("address"))
        // Coordinates are compared within 1e-9, so they must come through essentially unchanged.
        assertEquals(41.0082, place.getDouble("latitude"), 1e-9)
        assertEquals(28.9784, place.getDouble("longitude"), 1e-9)
        // The snapshot url prints the centre with six decimals: 41.0082 becomes 41.008200 and
        // 28.9784 becomes 28.978400.
        assertTrue(place.toString(), place.getString("thumbnailUrl").contains("center=41.008200,28.978400"))

        // the message as Bob's device gets it, back to Ann from Bob: tapping it opens the map at the point
        SignedIn.sends(bob, me, sent.toString())
        // Picks the incoming type 1012 row by its adapter index; the view holder is null until
        // that row is laid out, so the wait keeps retrying.
        val row = SignedIn.waitFor("Bob's location row") {
            val i = ChatScreen.items(chat).indexOfFirst { it.messageType == 1012 && !it.isOutMessage }
            chat.findViewById<RecyclerView>(R.id.chatMessageListView).findViewHolderForAdapterPosition(i)?.itemView
        }
        row.findViewById<View>(R.id.messageContainerView).performClick()
        val open = SignedIn.waitFor("the map") { shadowOf(chat).nextStartedActivity }
        val map = Robolectric.buildActivity(MapDisplayActivity::class.java, open).setup().get()
        // The map screen is given the same point the message carried.
        assertEquals(listOf(41.0082, 28.9784), listOf(map.mLat, map.mLng))
    }

    @Test
    fun aFixWithNoKnownAddressCannotBeSent() {
        val me = SignedIn.user("5553411", "Ann")
        val bob = SignedIn.user("5553412", "Bob", store = false)
        says(bob, me, "Where are you?")
        // A fix with no street, so the geocoder holds no place for it.
        fixAt(0.5, -30.0, null)
        val chat = ChatScreen.open(SignedIn.main(), "Bob")
        val (_, screen) = picker(chat)
        // The picker reports it has no address through the location_error toast.
        assertEquals(screen.getString(R.string.location_error), ChatScreen.toast())
        // With no address, OK stays disabled, so nothing can be sent.
        assertFalse(ok(screen).isEnabled)
    }
}
