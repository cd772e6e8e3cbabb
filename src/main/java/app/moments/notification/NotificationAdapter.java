/*
 * Binds moment notification rows. Each row shows the sender's avatar, then a styled block of
 * sender name, notification body and formatted time, then either a rounded cover image or the
 * moment's text, depending on whether the notification has an image. The holder resolves its color
 * and two text sizes once at construction and reuses them on every bind. Clicks are forwarded to
 * the holder's event dispatch at most once per 500 ms.
 */
package app.moments.notification;

import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.res.ids.DateFormats;
import app.ui.ext.ImageLoaderKt;
import com.blankj.utilcode.util.SpanUtils;
import com.dorvolor.api.entity.moments.NotificationEntity;
import com.dorvolor.im.R;

import java.util.Date;

public final class NotificationAdapter extends ItemDelegate<NotificationEntity, NotificationAdapter.NotificationHolder> {
    @Override
    public ItemMatcher<NotificationEntity> getMatcher() {
        // The matcher holds no state, so one static instance is returned on every call.
        return NotificationAdapter.NotificationFilter.INSTANCE;
    }

    @Override
    public NotificationAdapter.NotificationHolder createView(View view) {
        return new NotificationAdapter.NotificationHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_my_moments_notification;
    }

    // Accepts every notification item.
    public static final class NotificationFilter<MODEL> implements ItemMatcher<NotificationEntity> {
        public static final NotificationAdapter.NotificationFilter INSTANCE;

        @Override
        public final boolean matches(int position, NotificationEntity notification) {
            return true;
        }

        static {
            NotificationAdapter.NotificationFilter filter = new NotificationAdapter.NotificationFilter();
            INSTANCE = filter;
        }
    }

    public final class NotificationHolder extends DelegateHolder<NotificationEntity> {
        /**
         * Pixel sizes from R.dimen.sp_12 and sp_15 and the color R.color.text_A2A8C3, all resolved
         * in the constructor.
         */
        public final int bodyTextSize;
        public final int textColor;
        public final int timeTextSize;

        public final SpannableStringBuilder buildSpannedText(NotificationEntity notification) {
            // getITime is treated as seconds and scaled by 1000 to the milliseconds Date expects,
            // then formatted with DateFormats.timeFormat.
            String timeString = DateFormats.format(new Date(notification.getITime() * 1000), DateFormats.timeFormat);
            // SpanUtils applies each setter to the text appended just before it: the name is bold,
            // the body gets timeTextSize (sp_15), and the time gets textColor and bodyTextSize
            // (sp_12); appendLine puts each part on its own line.
            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append(notification.getUserName());
            spanUtils.setBold();
            spanUtils.appendLine();
            spanUtils.append(notification.getBody());
            spanUtils.setFontSize(this.timeTextSize);
            spanUtils.appendLine();
            spanUtils.append(timeString);
            spanUtils.setForegroundColor(this.textColor);
            spanUtils.setFontSize(this.bodyTextSize);
            SpannableStringBuilder spannable = spanUtils.create();
            return spannable;
        }

        @Override
        public void bind(NotificationEntity notification, int position) {
            ImageLoaderKt.loadAvatar((AppCompatImageView) itemView.findViewById(ViewIds.notifyUserAvatar), notification.getUserAvatar());
            ((AppCompatTextView) itemView.findViewById(ViewIds.notifyUserName)).setText(this.buildSpannedText(notification));
            // Exactly one of cover and moment text is made visible on every bind, so a recycled
            // row doesn't keep the other mode's view showing.
            if (notification.hasImage()) {
                ((AppCompatImageView) itemView.findViewById(ViewIds.notifyMomentCover)).setVisibility(View.VISIBLE);
                ((AppCompatTextView) itemView.findViewById(ViewIds.notifyMomentContent)).setVisibility(View.GONE);
                String image = notification.getImage();
                if (image != null) {
                    ImageLoaderKt.loadRoundImageWithPlaceholder$default((AppCompatImageView) itemView.findViewById(ViewIds.notifyMomentCover), image, 0, 0, 6, null);
                }
            } else {
                ((AppCompatTextView) itemView.findViewById(ViewIds.notifyMomentContent)).setVisibility(View.VISIBLE);
                ((AppCompatImageView) itemView.findViewById(ViewIds.notifyMomentCover)).setVisibility(View.GONE);
                // The text is set directly, so a null body clears the view.
                String momentsBody = notification.getMomentsBody();
                ((AppCompatTextView) itemView.findViewById(ViewIds.notifyMomentContent)).setText(momentsBody);
            }

            // Recreated on each bind, so the throttle's last-click time starts at zero for each
            // newly bound item.
            itemView.setOnClickListener(new ThrottledClickListener(
                    500L,
                    this
            ));
        }

        public NotificationHolder(View view) {
            super(view);
            this.textColor = ContextCompat.getColor(view.getContext(), R.color.text_A2A8C3);
            // getDimensionPixelSize converts the sp dimensions to whole pixels for the current
            // display.
            this.bodyTextSize = view.getResources().getDimensionPixelSize(R.dimen.sp_12);
            this.timeTextSize = view.getResources().getDimensionPixelSize(R.dimen.sp_15);
        }


        // Ignores clicks that arrive within the interval after the last handled one.
        public final class ThrottledClickListener implements View.OnClickListener {
            public final long interval;
            public final NotificationHolder holder;
            public long lastClickTime;

            @Override
            public void onClick(View view) {
                // With a zero interval every click is dispatched at once.
                if (interval == 0L) {
                    NotificationAdapter.NotificationHolder target = holder;
                    // Position and item are read at click time, so a row that has moved since
                    // binding reports its current place.
                    target.dispatchEvent(view, target.getLayoutPosition(), target.getItem(target.getLayoutPosition()), false);
                } else {
                    long now = SystemClock.elapsedRealtime();
                    long last = lastClickTime;
                    // Example with 500 ms: a click handled at 2000, then one at 2400 gives 400 <
                    // 500 and is dropped, and one at 2550 gives 550 and is dispatched.
                    if (!((now - last) < interval)) {
                        NotificationAdapter.NotificationHolder target = holder;
                        target.dispatchEvent(view, target.getLayoutPosition(), target.getItem(target.getLayoutPosition()), false);
                        // Only dispatched clicks advance the stamp, so dropped clicks don't extend
                        // the wait.
                        lastClickTime = SystemClock.elapsedRealtime();
                    }
                }
            }

            public ThrottledClickListener(long interval, NotificationAdapter.NotificationHolder holder) {
                this.interval = interval;
                this.holder = holder;
            }
        }
    }
}
