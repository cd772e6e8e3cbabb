/*
 * Shared helpers for the coin tests: server access, a holding lookup by coin name, a row finder
 * that waits for list content, and the latest toast's text. row and held both go through SignedIn
 * or CoinEndpoints, so they see the same server state as the app.
 */
package com.dorvolor.im.mine.coin

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.server.CoinEndpoints
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** What the wallet-side tests (coins, receive money, split bill) share: screens the app opens, rows, taps. */
object Screens {
    /**
     * A getter, so each use reads the current TestServer.server.
     */
    val server get() = TestServer.server

    /** Coins of [coin] (a name like "DVC") that a user holds on the server. */
    fun held(userId: String, coin: String): BigDecimal = CoinEndpoints.held(server, userId, CoinEndpoints.type(server, coin)!!.id)

    /** The row of a list that shows this text, once the list shows it. */
    fun row(list: RecyclerView, text: String): View = SignedIn.waitFor("\"$text\" in the list") {
        // The list is laid out on each poll so that its children reflect the adapter. Only
        // attached children are searched, and null keeps waitFor polling.
        SignedIn.layout(list)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> SignedIn.texts(row).any { it.contains(text) } }
    }

    /** The text of the last toast (the app's ToastHelper may show it in its own view). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()
}
