/*
 * Comment holder that uses the shared CommentViewHolder binding unchanged.
 */
package app.comment;

import android.view.View;

public final class CommentPlainViewHolder extends CommentViewHolder {
    public CommentPlainViewHolder(View view) {
        super(view);
    }
}
