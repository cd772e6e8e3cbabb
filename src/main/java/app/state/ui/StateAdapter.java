/*
 * Fills a list row from R.layout.item_state with an AppStatePageModel's icon, title, description
 * and an action button that appears only when the model has a button title. The matcher accepts
 * every index and model, and createView wraps each row view in a StateViewHolder. Button clicks
 * reach dispatchEvent with the row's current position and item, at most one per 500 ms per
 * listener.
 */
package app.state.ui;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.dorvolor.im.R;
import com.dorvolor.im.state.AppStatePageModel;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.ui.ext.ViewExtKt;

public final class StateAdapter extends ItemDelegate<AppStatePageModel, StateAdapter.StateViewHolder> {

  @Override
  public int getLayoutId2() {
    // The layout must contain the four ids that bind looks up; if one is missing, findViewById
    // returns null and the next call on it throws.
    return R.layout.item_state;
  }

  @Override
  public ItemMatcher<AppStatePageModel> getMatcher() {
    return AllowAllFilter.INSTANCE;
  }

  @Override
  public StateViewHolder createView(View view) {
      return new StateViewHolder(view);
  }

    public final class StateViewHolder extends DelegateHolder<AppStatePageModel> {
        public StateViewHolder(View view) {
            super(view);
        }

        /**
         * The icon, title and description are overwritten on every call and the button is either
         * retitled or hidden, so a reused row shows nothing left from its previous item; position
         * is not read.
         */
        @Override
        public void bind(AppStatePageModel appStatePageModel, int position) {
            ((AppCompatImageView)this.itemView.findViewById(ViewIds.stateIcon)).setImageResource(appStatePageModel.getErrorIcon());
            ((AppCompatTextView)this.itemView.findViewById(ViewIds.stateTitle)).setText(appStatePageModel.getErrorTitle());
            ((AppCompatTextView)this.itemView.findViewById(ViewIds.stateDescription)).setText(appStatePageModel.getErrorContent());
            if (TextUtils.isEmpty(appStatePageModel.getBtnTitle())) {
                MaterialButton materialButton = (MaterialButton)this.itemView.findViewById(ViewIds.stateOperate);
                ViewExtKt.setGone(materialButton);
            } else {
                // This branch also makes the button visible, undoing a setGone that an earlier
                // bind of the same row may have applied.
                MaterialButton materialButton = (MaterialButton)this.itemView.findViewById(ViewIds.stateOperate);
                materialButton.setText(appStatePageModel.getBtnTitle());
                MaterialButton materialButton2 = (MaterialButton)this.itemView.findViewById(ViewIds.stateOperate);
                ViewExtKt.setVisible(materialButton2);
            }
            // Clicks arriving within 500 ms of the last handled one are ignored.
            ((MaterialButton)this.itemView.findViewById(ViewIds.stateOperate)).setOnClickListener(new View.OnClickListener() {
                 // Starts at 0 and belongs to this listener, which every bind replaces, so
                 // rebinding resets the throttle. Example: a click at elapsedRealtime 10,000 is
                 // dispatched and stored, one at 10,300 is dropped (300 < 500), and one at 10,600
                 // passes.
                 private long lastClickTime;
                 @Override
                 public void onClick(View v) {
                        long time = 500L;
                        if (time == 0L) {
                            StateViewHolder.this.dispatchEvent(v, StateViewHolder.this.getLayoutPosition(), StateViewHolder.this.getItem(StateViewHolder.this.getLayoutPosition()), false);
                            return;
                        }
                        if (SystemClock.elapsedRealtime() - lastClickTime < time) {
                            return;
                        }
                        // The position is read at click time, not taken from bind, so a row that
                        // has moved since binding reports where it is now.
                        StateViewHolder.this.dispatchEvent(v, StateViewHolder.this.getLayoutPosition(), StateViewHolder.this.getItem(StateViewHolder.this.getLayoutPosition()), false);
                        // The time is recorded after dispatchEvent returns, so if that call
                        // throws, the next click is not throttled.
                        lastClickTime = SystemClock.elapsedRealtime();
                     }
            });
        }
    }

    public static final class AllowAllFilter<MODEL> implements ItemMatcher<AppStatePageModel> {
        public static final AllowAllFilter INSTANCE = new AllowAllFilter<>();
        @Override
        public final boolean matches(int index, AppStatePageModel model) {
            return true;
        }
    }
}
