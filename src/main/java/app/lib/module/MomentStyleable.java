/*
 * Re-exports four styleable attribute arrays from the R class as static fields, ready to pass to
 * obtainStyledAttributes. The private constructor keeps the class from being instantiated.
 */
package app.lib.module;

import com.dorvolor.im.R;

/**
 * The styleable attribute arrays of the moment widgets.
 */
public final class MomentStyleable {
    public static final int[] momentEditText = R.styleable.momentEditText;
    public static final int[] CommentView = R.styleable.CommentView;
    public static final int[] UserHeaderView = R.styleable.UserHeaderView;
    public static final int[] MessageItemView = R.styleable.MessageItemView;

    private MomentStyleable() {
    }
}
