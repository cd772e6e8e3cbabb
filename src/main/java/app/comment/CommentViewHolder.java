/*
 * Base list holder for comments. It finds the CommentView once, hands it the comment on each bind,
 * and turns taps on the whole item into adapter events.
 */
package app.comment;

import android.view.View;

import com.dorvolor.im.R;
import com.dorvolor.im.moments.component.CommentView;

import app.adapter.DelegateHolder;

public class CommentViewHolder extends DelegateHolder<CommentVo> {
    public final CommentView commentView;

    public CommentViewHolder(View view) {
        super(view);
        // The layout must contain a view with id commentView that is a CommentView, or this cast
        // fails.
        View commentRoot = view.findViewById(R.id.commentView);
        this.commentView = (CommentView) commentRoot;
    }

    public final CommentView getCommentView() {
        return this.commentView;
    }

    @Override
    public void bind(CommentVo comment, int position) {
        // The comment stores its adapter position before CommentView receives it.
        comment.setPosition(position);
        this.commentView.setComment(comment);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CommentViewHolder holder = CommentViewHolder.this;
                int layoutPosition = holder.getLayoutPosition();
                CommentViewHolder itemHolder = CommentViewHolder.this;
                holder.dispatchEvent(view, layoutPosition, itemHolder.getItem(itemHolder.getLayoutPosition()), false);
            }
        });
    }
}
