/*
 * Sets up a Toolbar in one call and returns the same toolbar. It can apply a theme, a navigation
 * icon with tint, a menu, a title and a background; each of these is skipped when its resource id
 * is 0. The title goes either into the custom view with id ViewIds.toolbarTitle or into the
 * toolbar's own title, never both. initToolbar$default is the Kotlin default-argument entry. Mask
 * bits replace parameters with defaults before it delegates: no menu, black back icon, custom
 * title shown, no background or theme, and tint R.color.toolbar_icon_color.
 */
package app.ui.ext;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ViewIds;

import com.dorvolor.im.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * description 工具条
 */
public final class ToolbarExtKt {
    @SuppressWarnings("SameParameterValue")
    public static final Toolbar initToolbar(@NotNull Toolbar receiver, @NotNull String title, int menuRes,
                                      int navIcon, boolean showTitle, int background, int theme, int iconTint) {
        Intrinsics.checkNotNullParameter(receiver, "$this$initToolbar");
        Intrinsics.checkNotNullParameter(title, "title");
        // Applied first, so the color and drawable lookups below go through the context after its
        // theme has been set.
        if (theme != 0) {
            receiver.getContext().setTheme(theme);
        }

        if (navIcon != 0) {
            receiver.setNavigationIcon(navIcon);
            if (iconTint != 0) {
                Drawable navigationIcon = receiver.getNavigationIcon();
                if (navigationIcon != null) {
                    // iconTint is a color resource id, resolved through the context, not a raw
                    // color value.
                    navigationIcon.setTint(ContextCompat.getColor(receiver.getContext(), iconTint));
                }
            }

            // Only the two back icons clear the toolbar's padding; any other icon keeps it.
            if (navIcon == R.drawable.ic_back_black || navIcon == R.drawable.ic_back_white) {
                receiver.setPadding(0, 0, 0, 0);
            }
            // With the white back icon the custom title text takes iconTint, or white when
            // iconTint is 0. This happens even when showTitle is false and that view is later
            // hidden.
            if (navIcon == R.drawable.ic_back_white) {
                if (iconTint != 0) {
                    ((AppCompatTextView) receiver.findViewById(ViewIds.toolbarTitle)).setTextColor(ContextCompat.getColor(receiver.getContext(), iconTint));
                } else {
                    ((AppCompatTextView) receiver.findViewById(ViewIds.toolbarTitle)).setTextColor(ContextCompat.getColor(receiver.getContext(), R.color.white));
                }

            }
        }

        if (menuRes != 0) {
            // Cleared first because inflateMenu adds to the existing items, so repeated calls
            // would stack duplicates.
            receiver.getMenu().clear();
            receiver.inflateMenu(menuRes);
        }

        if (showTitle) {
            // The built-in title is emptied so the text appears only in the custom view.
            receiver.setTitle("");
            TextView titleView = (AppCompatTextView) receiver.findViewById(ViewIds.toolbarTitle);
            Intrinsics.checkNotNullExpressionValue(titleView, "titleView");
            titleView.setText(title);
            titleView = (AppCompatTextView) receiver.findViewById(ViewIds.toolbarTitle);
            Intrinsics.checkNotNullExpressionValue(titleView, "titleView");
            titleView.setVisibility(View.VISIBLE);
        } else {
            // The custom view is hidden so the title does not show twice.
            receiver.setTitle(title);
            TextView titleView = (AppCompatTextView) receiver.findViewById(ViewIds.toolbarTitle);
            Intrinsics.checkNotNullExpressionValue(titleView, "titleView");
            titleView.setVisibility(View.GONE);
        }

        if (background != 0) {
            receiver.setBackground(ContextCompat.getDrawable(receiver.getContext(), background));
        }

        return receiver;
    }

    /** @param menuRes menu 资源
     * @param navIcon 导航图标
     * @param showTitle 显示自定义标题
     * @param background 背景
     * @param theme 主题样式
     * @param iconTint 图标着色 (navIcon 和标题)
     */
    public static Toolbar initToolbar$default(Toolbar receiver, String title, int menuRes, int navIcon,
                                      boolean showTitle, int background, int theme, int iconTint,
                                      int i, Object obj) {
        // Example: mask 10 (2 + 8) resets menuRes to 0 and showTitle to true, and keeps the other
        // arguments as passed.
        if ((i & 2) != 0) {
            menuRes = 0;
        }

        if ((i & 4) != 0) {
            // The default black back icon also makes initToolbar zero the padding.
            navIcon = R.drawable.ic_back_black;
        }

        if ((i & 8) != 0) {
            showTitle = true;
        }

        if ((i & 16) != 0) {
            background = 0;
        }

        if ((i & 32) != 0) {
            theme = 0;
        }

        if ((i & 64) != 0) {
            // The default tint is nonzero, so the navigation icon is tinted unless the caller
            // passes its own iconTint and leaves bit 64 clear.
            iconTint = R.color.toolbar_icon_color;
        }

        return initToolbar(receiver, title, menuRes, navIcon, showTitle, background, theme, iconTint);
    }
}
