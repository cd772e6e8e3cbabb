/*
 * Binds one conversation to a swipeable list row and wires its three tap targets. Binding fills
 * the conversation view, hides the more button for service and system accounts, and forces the
 * swipe panel closed. It also links the panel to actionListener, which receives every open/closed
 * change and answers whether a slide may start. The row tap looks up its item by position at tap
 * time, while the delete and more taps carry the conversation bound here.
 */
package app.main.ui.feature.conversation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import app.adapter.DelegateHolder;
import app.slide.SlideLayoutList;
import app.ui.ext.ViewExtKt;

import com.dorvolor.im.android.sdk.core.StChatManager;
import com.dorvolor.im.chat.component.ConversationView;
import com.dorvolor.im.sdk.message.TmmConversation;
import com.dorvolor.im.style.widget.slide.SlideLayout;

import app.ViewIds;

public final class ConversationViewHolder extends DelegateHolder<TmmConversation> {

    /**
     * This is given by the creator of the holder. It receives this row's state through setTracked,
     * and its closeOthers result answers onStartSlide.
     */
    public final SlideLayoutList actionListener;

    public ConversationViewHolder(View view, SlideLayoutList actionListener) {
        super(view);
        this.actionListener = actionListener;
    }


    /**
     * Each call replaces all three click listeners with new 500 ms throttled ones, so their
     * lastClickTime restarts at 0 on every bind.
     */
    @Override
    public void bind(@NonNull TmmConversation tmmConversation, int position) {
        ((ConversationView) itemView.findViewById(ViewIds.conversation)).setConversation(position, tmmConversation);
        // Both checks use the conversation id. If either matches, the more button is hidden;
        // otherwise it is made visible again, because the same view may have been hidden by an
        // earlier bind.
        if (StChatManager.INSTANCE.isServiceAccount(tmmConversation.getConversationId()) || StChatManager.INSTANCE.isSystemAccount(tmmConversation.getConversationId())) {
            ViewExtKt.setGone(((AppCompatTextView) itemView.findViewById(ViewIds.conversationItemMoreBtn)));
        } else {
            ViewExtKt.setVisible(((AppCompatTextView) itemView.findViewById(ViewIds.conversationItemMoreBtn)));
        }
        SlideLayout view = itemView.findViewById(ViewIds.conversationItemSwipeView);
        // Every bind starts with the panel closed, so an open state the view had before does not
        // carry over to this conversation.
        view.setOpen(false, true);
        view.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onStateChanged(SlideLayout layout, boolean isOpen) {
                actionListener.setTracked(layout, isOpen);
            }

            @Override
            public boolean onStartSlide(SlideLayout layout) {
                // The boolean from closeOthers is returned unchanged to the SlideLayout, so the
                // tracker decides whether this slide proceeds.
                return actionListener.closeOthers(layout);
            }
        });

        ((ConversationView)itemView.findViewById(ViewIds.conversation)).setOnClickListener(new ConversationClickListener(500, ConversationViewHolder.this));


        ((AppCompatTextView)itemView.findViewById(ViewIds.conversationItemDeleteBtn)).setOnClickListener(new DeleteClickListener(500, ConversationViewHolder.this, tmmConversation));


        ((AppCompatTextView)itemView.findViewById(ViewIds.conversationItemMoreBtn)).setOnClickListener(new MoreClickListener(500, ConversationViewHolder.this, tmmConversation));
    }
}
