/*
 * Adapter delegate for the today row of the my-moments list. It uses the item_my_moments_camera
 * layout and accepts every TodayItem through CameraAcceptFilter. Each bind shows the today text
 * and wires the camera image to open the post-moment screen through CameraClickListener.
 */
package app.moments.ui.base;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.R;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;

/**
 * des:今天
 */
public final class MyMomentsCameraBinder extends ItemDelegate<TodayItem, MyMomentsCameraBinder.CameraHolder> {

    @Override
    public CameraHolder createView(View view) {
        return new CameraHolder(view);
    }

    public final class CameraHolder extends DelegateHolder<TodayItem> {

        public CameraHolder(View view) {
            super(view);
        }

        @Override
        public void bind(TodayItem today, int position) {
            AppCompatTextView todayText = itemView.findViewById(ViewIds.momentToday);
            todayText.setText(today.getToday());

            AppCompatImageView cameraImage = itemView.findViewById(ViewIds.momentCamera);
            // A new listener with a 500 ms throttle is set on each bind, so its click stamp
            // restarts at 0 whenever the row rebinds.
            cameraImage.setOnClickListener(new CameraClickListener(500L));
        }
    }

    @Override
    public ItemMatcher<TodayItem> getMatcher() {
        return CameraAcceptFilter.INSTANCE;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_my_moments_camera;
    }
}
