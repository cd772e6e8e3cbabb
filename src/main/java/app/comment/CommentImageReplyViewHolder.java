/*
 * Comment holder that, after the shared binding, adds the comment's images and then its reply
 * preview.
 */
package app.comment;

import android.view.View;

public final class CommentImageReplyViewHolder extends CommentViewHolder {
    public CommentImageReplyViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(CommentVo comment, int position) {
        super.bind(comment, position);
        getCommentView().bindCommentImage(comment);
        getCommentView().bindCommentReplay(comment);
    }
}
