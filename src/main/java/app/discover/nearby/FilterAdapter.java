/*
 * Renders filter choices as checkable text rows. The delegate uses an accept-all matcher and the
 * item_discover_nearby_filter layout. Each holder shows the filter's name and selected state, then
 * forwards clicks.
 */
package app.discover.nearby;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.dorvolor.api.entity.discover.FilterEntity;
import com.dorvolor.im.R;

import org.jetbrains.annotations.NotNull;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;

public final class FilterAdapter extends ItemDelegate<FilterEntity, FilterAdapter.FilterHolder> {

    @NotNull
    @Override
    public ItemMatcher<FilterEntity> getMatcher() {
        return FilterAcceptAll.INSTANCE;
    }

    @NotNull
    @Override
    public FilterHolder createView(@NotNull View view) {
        return new FilterHolder(view);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.item_discover_nearby_filter;
    }

    /**
     * Being static, it keeps no reference to the enclosing adapter.
     */
    public static final class FilterHolder extends DelegateHolder<FilterEntity> {

        public FilterHolder(@NotNull View view) {
            super(view);
        }

        /**
         * setChecked runs on every bind with the entity's flag, so a recycled row drops the check
         * mark of its earlier item. The click lambda looks up the position only when the click
         * happens.
         */
        @Override
        public void bind(@NotNull FilterEntity filter, int position) {
            ((AppCompatCheckedTextView)itemView.findViewById(ViewIds.filterText)).setText(filter.getName());
            ((AppCompatCheckedTextView)itemView.findViewById(ViewIds.filterText)).setChecked(filter.isSelected());

            // 点击事件
            itemView.setOnClickListener(view -> // -> dispatcher
                    dispatchEvent(view, getLayoutPosition(), getItem2(getLayoutPosition()), false));
        }
    }
}
