/*
 * Adapter delegate for the topic header, using the item_topic_head layout. Its matcher accepts
 * every TopicEntity. Binding shows a title that CommentSpans builds from the topic name and hot
 * flag, plus the topic's display text. No click listener is attached, unlike the topic list rows.
 */
package i.t.d.n.c.topic;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.moments.TopicEntity;
import com.dorvolor.im.R;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.text.tag.CommentSpans;

/**
 * des:话题
 */
public final class TopicHeadBinder extends ItemDelegate<TopicEntity, TopicHeadBinder.TopicHeadHolder> {

    @Override
    public TopicHeadHolder createView(View view) {
        return new TopicHeadHolder(view);
    }

    public final class TopicHeadHolder extends DelegateHolder<TopicEntity> {

        public TopicHeadHolder(View view) {
            super(view);
        }

        @Override
        public void bind(TopicEntity topic, int position) {
            AppCompatTextView appCompatTitleText = itemView.findViewById(ViewIds.topicTitle);
            // The hot flag is passed into the title builder rather than toggling a separate icon
            // as the list row does.
            appCompatTitleText.setText(CommentSpans.INSTANCE.buildTopicText(topic.getTopicName(), topic.isHot()));

            AppCompatTextView appCompatScanText = itemView.findViewById(ViewIds.topicScan);
            // The display value goes into the scan text view as is.
            appCompatScanText.setText(topic.getDisplay());
        }
    }

    @Override
    public ItemMatcher<TopicEntity> getMatcher() {
        return AcceptAllHeadFilter.INSTANCE;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_topic_head;
    }
}
