/*
 * Helpers shared by the red packet and transfer tests. fund and balance set and read money on the
 * test server under its state lock; fund also updates the app's cached account when the user is
 * the one signed in. chat, more, tap and open drive the UI from the Chats tab to a packet's detail
 * screen. sent and mail create and read the IM traffic that the app renders.
 */
package com.dorvolor.im.chat.packet

import android.app.Activity
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.crypto.CipherUtils
import com.dorvolor.api.UserDataManager
import com.dorvolor.api.entity.me.UserEntity
import com.dorvolor.im.R
import com.dorvolor.im.SignedIn
import com.dorvolor.im.TestServer
import com.dorvolor.im.chat.chat.ChatActivity
import com.dorvolor.im.chat.group.Groups
import com.dorvolor.im.main.MainActivity
import com.dorvolor.server.Money
import org.json.JSONArray
import org.json.JSONObject
import com.dorvolor.im.chat.component.MessageContentView
import com.dorvolor.server.RedPacket
import com.dorvolor.server.RedPacketEndpoints
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** What the red packet and transfer tests share: money on the server, the chat and its "more" panel. */
object Packets {
    val server get() = TestServer.server

    /** [user] holds [balance] with the payment password [password]; for the signed-in user the app knows it as its last account sync left it. */
    fun fund(user: UserEntity, balance: String, password: String = "135790") {
        synchronized(server.state) {
            val u = server.userById(user.id!!)!!
            u.balance = BigDecimal(balance).setScale(2)
            Money.setPassword(u, CipherUtils.sha256(password))
        }
        // The app reads its balance and password state from UserDataManager, so changing the
        // server alone would leave the signed-in user's screens stale.
        if (UserDataManager.getInstance().uid == user.id) UserDataManager.getInstance().run {
            setBalance(balance)
            setPayPasswordState(true)
        }
    }

    /**
     * Read under the server lock, like every server-side change in these tests.
     */
    fun balance(user: UserEntity): BigDecimal = synchronized(server.state) { server.userById(user.id!!)!!.balance }

    /** Taps the chat named [name] in the Chats tab and opens it with the Intent the app built. */
    fun chat(main: MainActivity, name: String): ChatActivity {
        // Polls until the conversation list exists and a laid-out row shows the name; a missing
        // list counts as no rows.
        val row = SignedIn.waitFor("$name's chat") {
            val list = main.findViewById<RecyclerView>(R.id.conversationListView)
            (0 until (list?.childCount ?: 0)).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.conversationNameTv).text == name }
        }
        row.findViewById<View>(R.id.conversation).performClick()
        return SignedIn.opened(ChatActivity::class.java)
    }

    /** Taps the item [title] of the chat's "more" panel; returns the screen it opened and the Intent that opened it. */
    fun <T : Activity> more(chat: ChatActivity, title: Int, type: Class<T>): T {
        SignedIn.row(chat.findViewById(R.id.chatMoreListView), chat.getString(title)).performClick()
        return SignedIn.opened(type)
    }

    /** Hands [from]'s result back to [to] as Android would, for the request that opened it. */
    fun result(from: Activity, to: Activity) {
        // from's own intent is passed as the request, so the shadow can match it to the
        // startActivityForResult that opened from; its result code and data follow.
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    /** The IM payloads of [type] waiting for [user] at the server, binaryContent decoded. */
    fun mail(user: UserEntity, type: Int): List<JSONObject> = server.imMailbox(user.id!!)
        .mapNotNull { JSONObject(it).optJSONObject("payload") }.filter { it.getInt("type") == type }
        .map { p -> p.also { if (it.has("binaryContent")) it.put("binary", JSONObject(String(Base64.decode(it.getString("binaryContent"), Base64.NO_WRAP)))) } }

    /** [from] sends a packet from their device into the chat [target] (a user, or a group with [members]). */
    fun sent(from: UserEntity, target: String, money: String, count: Int, text: String, vararg members: UserEntity): RedPacket {
        // The server creates the packet first, and the type-1001 message then refers to it by _id.
        // Recipients are the members plus the target. The conversation is type 0 for one share
        // with no members, otherwise 1. For example, sent(bob, group, "3.00", 3, …, bob, me, carl)
        // posts to [bob, me, carl, group] as type 1.
        val packet = synchronized(server.state) { RedPacketEndpoints.sendAs(server, from.id!!, target, money, count, text) }
        val body = JSONObject().put("_id", packet.id).put("text", text).put("type", packet.type).put("currencyType", 0)
        val payload = JSONObject().put("type", 1001).put("searchableContent", "[Red packet]").put("extra", "{\"v_code\":1}")
            .put("binaryContent", Base64.encodeToString(body.toString().toByteArray(), Base64.NO_WRAP))
        server.imPost(from.id!!, JSONObject().put("kind", "message").put("to", JSONArray(members.map { it.id } + target))
            .put("type", if (count == 1 && members.isEmpty()) 0 else 1).put("target", target).put("line", 0).put("payload", payload).toString())
        return packet
    }

    /** Taps the packet that shows [text] in the chat. */
    fun tap(chat: ChatActivity, text: String) {
        val row = SignedIn.row(chat.findViewById<RecyclerView>(R.id.chatMessageListView), text)
        // A depth-first search for the first MessageContentView in the row; the click goes to that
        // content view, not to the row itself.
        fun find(v: View): View? = if (v is MessageContentView) v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(row)!!.performClick()
    }

    /** Taps the one-to-one packet that shows [text] in the chat, opens it and returns its detail screen. */
    fun open(chat: ChatActivity, text: String): RedPacketDetailActivity {
        tap(chat, text)
        SignedIn.waitFor("the wait-open dialog") {
            chat.supportFragmentManager.fragments.filterIsInstance<RedPacketWaitOpenFragment>().firstOrNull()?.view
        }.also { SignedIn.pause() }.findViewById<View>(R.id.redPacketButtonBg).performClick()
        return SignedIn.opened(RedPacketDetailActivity::class.java)
    }

    /** The texts a list shows now, row by row, once it has rows. */
    fun shown(list: RecyclerView): List<String> = SignedIn.waitFor("rows") {
        // Measuring and laying out at 1080x4000 makes the RecyclerView create its rows without a
        // window. Each row becomes its texts joined by " | ", and an empty list gives null, so the
        // wait goes on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        (0 until list.childCount).map { SignedIn.texts(list.getChildAt(it)).joinToString(" | ") }.takeIf { it.isNotEmpty() }
    }
}
