package com.dorvolor.im.mine.coin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.server.CoinEndpoints
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.time.Duration

/** What the wallet-side tests (coins, receive money, split bill) share: screens the app opens, rows, taps. */
object Screens {
    val server get() = TestServer.server

    /** Coins of [coin] (a name like "DVC") that a user holds on the server. */
    fun held(userId: String, coin: String): BigDecimal = CoinEndpoints.held(server, userId, CoinEndpoints.type(server, coin)!!.id)

    /** A person reads a screen a moment before tapping (the app ignores taps within 500 ms). */
    fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    fun next(): Intent = SignedIn.waitFor("a screen to open") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    /** The screen the app started last (or [intent]), created and shown. */
    fun <T : Activity> opened(type: Class<T>, intent: Intent = next()): T {
        check(intent.component!!.className == type.name) { "opened ${intent.component!!.className}" }
        return Robolectric.buildActivity(type, intent).setup().get().also { pause() }
    }

    /** The row of a list that shows this text, once the list shows it. */
    fun row(list: RecyclerView, text: String): View = SignedIn.waitFor("\"$text\" in the list") {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).any { it.contains(text) } }
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The text of the last toast (the app's ToastHelper may show it in its own view). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()
}
