/*
 * Binds location rows in a delegate-based list. Every location item maps to item_location. Each
 * bound row shows the place as a title with the address as a subtitle, and a check icon only for
 * the selected entry. Clicks are forwarded to the holder's event dispatch at most once per 500 ms.
 * The matcher is one shared instance, while a holder is created per inflated view, re-bound as
 * rows are reused, and given a new click listener on every bind.
 */
package app.contacts.picker;

import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.ui.ext.SpanTextKt;
import com.dorvolor.im.R;
import com.dorvolor.im.moments.post.LocationVo;

public final class LocationAdapter extends ItemDelegate<LocationVo, LocationAdapter.LocationHolder> {
    @Override
    public ItemMatcher<LocationVo> getMatcher() {
        // The matcher holds no state, so one static instance can be returned on every call.
        return LocationAdapter.LocationFilter.INSTANCE;
    }

    @Override
    public LocationAdapter.LocationHolder createView(View view) {
        return new LocationAdapter.LocationHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_location;
    }

    // Accepts every location item.
    public static final class LocationFilter<MODEL> implements ItemMatcher<LocationVo> {
        public static final LocationAdapter.LocationFilter INSTANCE;

        @Override
        public final boolean matches(int position, LocationVo location) {
            return true;
        }

        static {
            LocationAdapter.LocationFilter filter = new LocationAdapter.LocationFilter();
            INSTANCE = filter;
        }
    }

    public final class LocationHolder extends DelegateHolder<LocationVo> {
        @Override
        public void bind(LocationVo location, int position) {
            AppCompatTextView nameView = (AppCompatTextView) itemView.findViewById(ViewIds.locationName);
            String place = location.getPlace();
            // address starts empty and also serves as the fallback for a null place, so a missing
            // place or address is shown as an empty string rather than null.
            String address = "";
            if (place == null) {
                place = address;
            }

            String locationAddress = location.getAddress();
            if (locationAddress != null) {
                address = locationAddress;
            }

            SpanTextKt.setTitleWithSubtitle(nameView, place, address);
            AppCompatImageView selectView = (AppCompatImageView) itemView.findViewById(ViewIds.locationSelect);
            // 0 and 8 are View.VISIBLE and View.GONE; a gone check icon takes no layout space in
            // unselected rows.
            byte visibility;
            if (location.isSelected()) {
                visibility = 0;
            } else {
                visibility = 8;
            }

            selectView.setVisibility(visibility);
            // A new listener is made on each bind, so its last-click time starts at zero for every
            // bound item; 500 is the throttle interval in milliseconds of
            // SystemClock.elapsedRealtime.
            itemView.setOnClickListener(new LocationClickListener(
                    500L,
                    this
            ));
        }

        public LocationHolder(View view) {
            super(view);
        }


        // Ignores clicks that arrive within the interval after the last handled one.
        public final class LocationClickListener implements View.OnClickListener {
            public final long interval;
            public final LocationHolder holder;
            /**
             * Elapsed-realtime milliseconds of the last dispatched click, 0 until the first one.
             */
            public long lastClickTime;

            @Override
            public void onClick(View view) {
                // An interval of 0 turns throttling off and dispatches every click.
                if (interval == 0L) {
                    LocationAdapter.LocationHolder target = holder;
                    // Position and item are read when the click happens, not at bind time, so a
                    // row that has moved reports where it is now.
                    target.dispatchEvent(view, target.getLayoutPosition(), target.getItem(target.getLayoutPosition()), false);
                } else {
                    long now = SystemClock.elapsedRealtime();
                    long last = lastClickTime;
                    // Example with 500 ms: a click handled at 1000, then one at 1300 gives 300 <
                    // 500 and is dropped, and one at 1600 gives 600 and is dispatched.
                    if (!((now - last) < interval)) {
                        LocationAdapter.LocationHolder target = holder;
                        target.dispatchEvent(view, target.getLayoutPosition(), target.getItem(target.getLayoutPosition()), false);
                        // Only dispatched clicks advance the stamp, and it is taken after
                        // dispatch, so dropped clicks don't extend the wait.
                        lastClickTime = SystemClock.elapsedRealtime();
                    }
                }
            }

            public LocationClickListener(long interval, LocationAdapter.LocationHolder holder) {
                this.interval = interval;
                this.holder = holder;
            }
        }
    }
}
