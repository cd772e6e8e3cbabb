/*
 * Checks that a RedPacketEntity written to an Android Parcel and read back through its CREATOR
 * equals the original, including a nested RedPacketEntity and a PayInfoEntity; Robolectric
 * supplies a working Parcel on the JVM.
 */
package com.dorvolor.api.entity

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RedPacketEntityTest {

    /**
     * Builds packets that differ only in the nested record and pay info, so the test's equality
     * turns on how those two survive the parcel.
     */
    private fun packet(recInfo: RedPacketEntity?, payInfo: PayInfoEntity?) = RedPacketEntity(
        2, "id1", "10.00", "hi", "t1", 1, "u1", "u2", null, 5L, "a.png", "Ann", "4.00", 1, 1, 1,
        "6.00", recInfo, payInfo, null, 9L, "c1", "USD", null
    )

    @Test
    fun nestedRecordAndPayInfoSurviveAParcel() {
        val mine = packet(null, null)
        val sent = packet(mine, PayInfoEntity("pay://x", "e"))
        val parcel = Parcel.obtain()
        sent.writeToParcel(parcel, 0)
        // Writing leaves the position at the end; it must return to 0 before reading.
        parcel.setDataPosition(0)
        val back = RedPacketEntity.CREATOR.createFromParcel(parcel)
        // Recycled only after createFromParcel has read from it.
        parcel.recycle()
        assertEquals(sent, back)
        // The nested record was built without pay info, so that null must come back as null too.
        assertNull(back.recInfo!!.payInfo)
    }
}
