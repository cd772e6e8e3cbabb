/*
 * TextView extensions forwarding to SpanTextKt: views and comments with a colour id, or a title
 * with a description or a subtitle.
 */
@file:JvmName("SpanTextExtensions")

package app.ui.ext

import android.widget.TextView

fun TextView.setViewsAndComments(views: String, comments: String, colorId: Int) =
    SpanTextKt.setViewsAndComments(this, views, comments, colorId)

fun TextView.setTitleWithDescription(title: String, description: String) =
    SpanTextKt.setTitleWithDescription(this, title, description)

fun TextView.setTitleWithSubtitle(title: String, description: String) =
    SpanTextKt.setTitleWithSubtitle(this, title, description)
