/*
 * Gives the file list's icon drawables local names that point at the app's own resources.
 */
package filepicker;

import com.dorvolor.im.R;

/**
 * The file list's icons.
 */
public final class DrawableRes {

    public static final int ic_file = R.drawable.ic_file;
    public static final int ic_folder = R.drawable.ic_folder;
}
