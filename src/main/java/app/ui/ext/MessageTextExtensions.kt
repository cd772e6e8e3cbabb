/*
 * Extension forms of two MessageTextKt helpers: highlighting a keyword in a string, and showing a
 * call record in a text view. Both only forward their receiver and arguments.
 */
@file:JvmName("MessageTextExtensions")

package app.ui.ext

import android.content.Context
import android.text.SpannableStringBuilder
import androidx.appcompat.widget.AppCompatTextView
import com.dorvolor.im.android.sdk.message.CallRecords

fun String.highlightKeyword(context: Context, keyword: String?): SpannableStringBuilder =
    MessageTextKt.highlightKeyword(this, context, keyword)

fun CallRecords.showCallRecord(textView: AppCompatTextView, isOutgoing: Boolean, text: String?) =
    MessageTextKt.showCallRecord(this, textView, isOutgoing, text)
