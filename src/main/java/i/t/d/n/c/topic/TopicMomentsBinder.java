/*
 * Adapter delegate for topic list rows, using the item_moments_topic layout, and its matcher
 * accepts every TopicEntity. Binding shows or hides the hot icon, sets the name and display text,
 * and attaches a 500 ms throttled listener. That listener reports clicks through the holder's
 * dispatchEvent.
 */
package i.t.d.n.c.topic;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.moments.TopicEntity;
import com.dorvolor.im.R;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.ui.ext.ViewExtKt;

/**
 * des:话题
 */
public final class TopicMomentsBinder extends ItemDelegate<TopicEntity, TopicMomentsBinder.TopicHolder> {

    @Override
    public TopicHolder createView(View view) {
        return new TopicHolder(view);
    }

    public final class TopicHolder extends DelegateHolder<TopicEntity> {

        public TopicHolder(View view) {
            super(view);
        }

        @Override
        public void bind(TopicEntity topic, int position) {
            // Only a hot value of exactly 1 shows the icon; any other value hides it as gone, so
            // it takes no space.
            if (topic.isHot() == 1) {
                AppCompatImageView appCompatImageView = itemView.findViewById(ViewIds.topicHot);
                ViewExtKt.setVisible(appCompatImageView);
            } else {
                AppCompatImageView appCompatImageView = itemView.findViewById(ViewIds.topicHot);
                ViewExtKt.setGone(appCompatImageView);
            }
            AppCompatTextView appCompatTitleText = itemView.findViewById(ViewIds.topicTitle);
            // The plain name is set here, with no spans added, unlike the header title.
            appCompatTitleText.setText(topic.getTopicName());


            AppCompatTextView appCompatScanText = itemView.findViewById(ViewIds.topicScan);
            appCompatScanText.setText(topic.getDisplay());

            // A new listener is made on every bind, so the throttle stamp restarts at 0 when the
            // row is rebound.
            itemView.setOnClickListener(new TopicClickListener(500, this));
        }
    }

    @Override
    public ItemMatcher<TopicEntity> getMatcher() {
        return AcceptAllFilter.INSTANCE;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_moments_topic;
    }
}
