/*
 * Points the two file list row layouts at the app's resources; a list picks one by whether one
 * file or several may be picked.
 */
package filepicker;

import com.dorvolor.im.R;

/**
 * The file list's rows: with a check box when several files may be picked, a radio button when one.
 */
public final class LayoutRes {

    public static final int item_multi_choice = R.layout.item_multi_choice;
    public static final int item_single_choice = R.layout.item_single_choice;
}
