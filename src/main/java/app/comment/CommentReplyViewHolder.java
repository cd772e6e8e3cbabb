/*
 * Comment holder that adds the reply preview after the shared binding done by CommentViewHolder.
 */
package app.comment;

import android.view.View;

public final class CommentReplyViewHolder extends CommentViewHolder {
    @Override
    public void bind(CommentVo comment, int position) {
        super.bind(comment, position);
        getCommentView().bindCommentReplay(comment);
    }

    public CommentReplyViewHolder(View view) {
        super(view);
    }
}
