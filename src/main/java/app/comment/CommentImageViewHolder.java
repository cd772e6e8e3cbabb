/*
 * Comment holder that adds the comment's images after the shared binding done by
 * CommentViewHolder.
 */
package app.comment;

import android.view.View;

public final class CommentImageViewHolder extends CommentViewHolder {
    @Override
    public void bind(CommentVo comment, int position) {
        super.bind(comment, position);
        getCommentView().bindCommentImage(comment);
    }

    public CommentImageViewHolder(View view) {
        super(view);
    }
}
