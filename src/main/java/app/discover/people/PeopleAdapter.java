/*
 * Builds list rows for PeopleEntity items. The delegate matches every entity and inflates
 * item_people_nearby. Each holder binds the avatar, name, distance and gender. It then shows or
 * hides the signature and the moment indicator from the entity's flags and forwards clicks.
 */
package app.discover.people;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.discover.PeopleEntity;
import com.dorvolor.im.R;

import org.jetbrains.annotations.NotNull;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.ui.ext.ImageLoaderKt;
import app.utils.Resources2;

/**
 * 附近用户
 */
public final class PeopleAdapter extends ItemDelegate<PeopleEntity, PeopleAdapter.PeopleHolder> {

    @NotNull
    @Override
    public ItemMatcher<PeopleEntity> getMatcher() {
        return PeopleAcceptAll.INSTANCE;
    }

    @NotNull
    @Override
    public PeopleHolder createView(@NotNull View view) {
        return new PeopleHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_people_nearby;
    }

    public final class PeopleHolder extends DelegateHolder<PeopleEntity> {

        public PeopleHolder(@NotNull View view) {
            super(view);
        }

        @Override
        public void bind(@NotNull PeopleEntity peopleEntity, int position) {
            String avatar = peopleEntity.getAvatar();
            // Only a null avatar falls back to the entry at index 5 of Resources2.sampleImageUrls.
            // A non-null value goes to loadAvatar as it is.
            String meAvatar = null != avatar ? avatar : Resources2.sampleImageUrls[5];
            ImageLoaderKt.loadAvatar(itemView.findViewById(ViewIds.peopleAvatar), meAvatar);
            ((AppCompatTextView) itemView.findViewById(ViewIds.peopleName)).setText(peopleEntity.getName());
            ((AppCompatTextView) itemView.findViewById(ViewIds.peopleDistance)).setText(peopleEntity.getDistanceText());
            // The gender value goes to loadGender as it is, with no mapping here.
            ImageLoaderKt.loadGender(itemView.findViewById(ViewIds.peopleGender), peopleEntity.getGender());

            // INVISIBLE keeps the signature's space in the layout. The moment indicator below uses
            // GONE and gives up its space instead.
            if (peopleEntity.isShowBio()) {
                ((AppCompatTextView) itemView.findViewById(ViewIds.peopleSign)).setText(peopleEntity.getSignature());  // 签名
                itemView.findViewById(ViewIds.peopleSign).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(ViewIds.peopleSign).setVisibility(View.INVISIBLE);
            }
            itemView.findViewById(ViewIds.peopleMomentStatus).setVisibility(peopleEntity.isShowMoments() ? View.VISIBLE : View.GONE);

            // This replaces the listener from any previous bind. The position and item are read
            // when the click happens.
            itemView.setOnClickListener(view -> // -> dispatcher
                    dispatchEvent(view, getLayoutPosition(), getItem2(getLayoutPosition()), false));
        }
    }
}
