/*
 * An edit text that colours @mentions and #topics with ForegroundColorSpans while the user types,
 * pastes or deletes. The two colours are read from styled attributes at construction. The text
 * watcher is only attached in onFinishInflate, so only instances inflated from XML get the
 * colouring. After each insertion, pattern re-matches the affected stretch of text. Deleting a
 * single character inside or at the end of a coloured span removes that whole span's text and
 * reports it to the listener.
 */
package com.dorvolor.im.moments.post

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.dorvolor.im.R
import com.vanniktech.emoji.emoji.Emoji

import app.lib.module.MomentStyleable

import java.util.regex.Pattern

class MomentEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.appcompat.widget.AppCompatEditText(context, attrs) {

    /**
     * Matches @ followed by CJK ideographs in U+4E00–U+9FA5, word characters or hyphens. The match
     * stops at any other character, such as a space. topicPattern does the same for #.
     */
    private val mentionPattern = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+")
    private val topicPattern = Pattern.compile("#[\\u4e00-\\u9fa5\\w\\-]+")

    private var mentionColor = 0
    private var topicColor = 0

    private var mMomentTextChangeListener: MomentTextChangeListener? = null

    /**
     * Replaces the current selection with the emoji's text, and min/max lets a selection made
     * backwards work too. A negative selection start means there is no cursor, so the emoji is
     * appended to the end instead.
     */
    fun inputEmotion(emoji: Emoji?) {
        emoji?.apply {
            var start = selectionStart
            var end = selectionEnd
            if (start < 0) {
                append(unicode)
            } else {
                text?.apply {
                    replace(
                        start.coerceAtMost(end),
                        start.coerceAtLeast(end),
                        unicode, 0, unicode.length
                    )
                }
            }
        }
    }

    init {
        // Index 0 is the mention colour and index 1 the topic colour, with the theme's blue and
        // yellow as defaults. Recycling in finally returns the TypedArray even if a lookup throws.
        val ta = context.obtainStyledAttributes(attrs, MomentStyleable.momentEditText)
        try {
            mentionColor = ta.getColor(
                0, ContextCompat.getColor(
                    context, R.color.theme_color_blue
                )
            )
            topicColor = ta.getColor(
                1, ContextCompat.getColor(
                    context, R.color.theme_color_yellow
                )
            )
        } finally {
            ta.recycle()
        }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The listener hears about every change, including the change to empty text,
                // before any span handling runs.
                if (mMomentTextChangeListener != null) {
                    mMomentTextChangeListener!!.onTextChanged2(s)
                }

                if (s == null || s.isEmpty()) {
                    return
                }

                // This branch handles pure insertion, where nothing is replaced. Only the first
                // span that matches is handled before the method returns.
                if (count > 0 && before == 0) {
                    //新增内容
                    val textSpans = editableText.getSpans(
                        0,
                        editableText.length, ForegroundColorSpan::class.java
                    )
                    for (i in textSpans.indices.reversed()) {
                        val span: ForegroundColorSpan = textSpans[i]
                        val spanStart = editableText.getSpanStart(span)
                        val spanEnd = editableText.getSpanEnd(span)
                        val spanText = editableText.subSequence(spanStart, spanEnd).toString()
                        // Spans are INCLUSIVE_EXCLUSIVE, so text typed at a span's end does not
                        // extend it. For example, with "@bob" spanning 0..4, typing "x" at start=4
                        // gives newSpanEnd=5, and pattern("@bobx", 0) re-colours the longer match.
                        if (start == spanEnd) {
                            //插入在span末尾
                            var newSpanEnd = spanEnd + count
                            //选择到输入最顶部的情况
                            if (newSpanEnd >= editableText.length) {
                                newSpanEnd = editableText.length
                            }
                            //清除之前的span，重新设置新的结束位置
                            editableText.removeSpan(textSpans[i])
                            val newText = editableText.subSequence(spanStart, newSpanEnd).toString()
                            pattern(newText, spanStart)
                            return
                        } else if (spanStart + 1 <= start && spanEnd >= start) {
                            //插入在span中间
                            editableText.removeSpan(textSpans[i])
                            // Text inserted inside a span is already covered by that span, so the
                            // span's current text is re-matched. This may shorten the span or
                            // split it in two.
                            val newText = editableText.subSequence(spanStart, spanEnd).toString()
                            pattern(newText, spanStart)
                            return
                        }
                    }

                    // More than one character inserted at once, as in a paste. Only the pasted
                    // text is matched, and its offsets are shifted by start.
                    if (count > 1) {
                        //复制粘贴情况
                        val pasted = editableText.subSequence(start, start + count).toString()
                        if (pasted.contains("@") || pasted.contains("#")) {
                            pattern(pasted, start)
                            return
                        }
                    }

                    //输入@或#情况
                    if (start - 1 >= 0 && (editableText[start - 1] == '@' || editableText[start - 1] == '#')) {
                        // A character typed right after @ or # starts a new match. For example,
                        // "#" at index 3 followed by "a" at start=4 gives pattern("#a", 3).
                        val pos = start - 1
                        pattern(editableText.subSequence(pos, start + count).toString(), pos)
                        return
                    }
                } else if (before > 0 && count == 0 && before == 1) {
                    //删除内容
                    val spans =
                        editableText.getSpans(0, s.length, ForegroundColorSpan::class.java)
                    // A single-character delete that lands inside a span, or at its end, removes
                    // the rest of that span. The listener receives the text left after the
                    // character was removed: backspacing the last "b" of "@bob" reports "@bo". The
                    // follow-up delete fires onTextChanged with before>1, so this branch does not
                    // run again.
                    for (span in spans) {
                        val spanStart = editableText.getSpanStart(span)
                        val spanEnd = editableText.getSpanEnd(span)
                        if (spanStart <= start && spanEnd >= start) {
                            val spanText = editableText.subSequence(spanStart, spanEnd).toString()
                            editableText.removeSpan(span)
                            editableText.delete(spanStart, spanEnd)
                            mMomentTextChangeListener?.onSpanDeleted(spanText)
                            return
                        }
                    }
                }
            }

        })
    }

    fun setMomentTextChangeListener(listener: MomentTextChangeListener) {
        this.mMomentTextChangeListener = listener
    }

    /**
     * Match offsets are relative to textTemp, so adding start maps them to positions in the
     * editable. Existing spans in the range are not removed here, so each caller removes the old
     * span first.
     */
    fun pattern(textTemp: String, start: Int) {
        val atMatcher = mentionPattern.matcher(textTemp)
        while (atMatcher.find()) {
            val atStart = atMatcher.start() + start
            val atEnd = atMatcher.end() + start
            val span = ForegroundColorSpan(mentionColor)
            editableText.setSpan(span, atStart, atEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        val jingMatcher = topicPattern.matcher(textTemp)
        while (jingMatcher.find()) {
            val jingStart = jingMatcher.start() + start
            val jingEnd = jingMatcher.end() + start
            val span = ForegroundColorSpan(topicColor)
            editableText.setSpan(span, jingStart, jingEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * onTextChanged2 fires on every edit, and onSpanDeleted fires with the text of a mention or
     * topic that was removed as a whole.
     */
    interface MomentTextChangeListener {
        fun onTextChanged2(s: CharSequence?)

        fun onSpanDeleted(text: String)
    }
}
