/*
 * Forwards toolbar setup to ToolbarExtKt; only the title is required, icon and tint default to app
 * resources, and menu, background and theme default to 0.
 */
@file:JvmName("ToolbarExtensions")

package app.ui.ext

import androidx.appcompat.widget.Toolbar
import com.dorvolor.im.R

fun Toolbar.initToolbar(
    title: String,
    menuRes: Int = 0,
    navIcon: Int = R.drawable.ic_back_black,
    showTitle: Boolean = true,
    background: Int = 0,
    theme: Int = 0,
    iconTint: Int = R.color.toolbar_icon_color
): Toolbar = ToolbarExtKt.initToolbar(this, title, menuRes, navIcon, showTitle, background, theme, iconTint)
