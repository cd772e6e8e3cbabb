/*
 * Gives the views of a file list row short names that point at the app's resource ids.
 */
package filepicker;

import com.dorvolor.im.R;

/**
 * The views of a file list row.
 */
public final class IdRes {

    public static final int check_box = R.id.check_box;
    public static final int radio_button = R.id.radio_button;
    public static final int tv_name = R.id.tv_name;
    public static final int iv_icon = R.id.iv_icon;
}
