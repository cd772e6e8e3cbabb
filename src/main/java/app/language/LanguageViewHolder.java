package app.language;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.im.R;
import app.adapter.DelegateHolder;
import app.ui.ext.ViewExtKt;

import com.dorvolor.im.setting.LanguageVo;

import kotlin.jvm.internal.Intrinsics;

import android.os.SystemClock;

/**
 * List row for one language choice. bind puts the language name into its text view, shows the
 * status icon only when the language is selected, and sets a new click listener. Each click is
 * dispatched with the row's layout position at that moment and the item there, unless it follows
 * the last handled click too closely.
 */
public final class LanguageViewHolder extends DelegateHolder<LanguageVo> {
    public LanguageViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
    }

    @Override
    public void bind(LanguageVo languageVo, int position) {
        Intrinsics.checkNotNullParameter(languageVo, "language");
        View view = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        // Lookups by id run on each bind, and the casts throw if those ids hold other view types.
        TextView textView = (AppCompatTextView) view.findViewById(R.id.tvLanguageName);
        Intrinsics.checkNotNullExpressionValue(textView, "itemView.tvLanguageName");
        textView.setText(languageVo.getName());
        // The icon is set in both branches, so rebinding a row never leaves it showing its
        // previous item's state.
        if (languageVo.isSelected()) {
            View view2 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view2, "itemView");
            AppCompatImageView appCompatImageView = (AppCompatImageView) view2.findViewById(R.id.ivLanguageStatus);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView, "itemView.ivLanguageStatus");
            ViewExtKt.setVisible(appCompatImageView);
        } else {
            View view3 = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view3, "itemView");
            AppCompatImageView appCompatImageView2 = (AppCompatImageView) view3.findViewById(R.id.ivLanguageStatus);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView2, "itemView.ivLanguageStatus");
            ViewExtKt.setGone(appCompatImageView2);
        }
        View view4 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view4, "itemView");
        // The listener is created anew on each bind, so its last-click time restarts at 0 and
        // throttling only applies to clicks between two binds.
        view4.setOnClickListener(new View.OnClickListener() {
            // Clicks arriving within the interval after the last handled one are ignored.
            public long lastClickTime;

            @Override
            public void onClick(View view) {
                Intrinsics.checkNotNullParameter(view, "v");
                long interval = 500;
                if (interval == 0) {
                    LanguageViewHolder delegateHolder = LanguageViewHolder.this;
                    int layoutPosition = delegateHolder.getLayoutPosition();
                    LanguageViewHolder delegateHolder2 = LanguageViewHolder.this;
                    delegateHolder.dispatchEvent(view, layoutPosition, delegateHolder2.getItem(delegateHolder2.getLayoutPosition()), false);
                } else if (!(SystemClock.elapsedRealtime() - this.lastClickTime < interval)) {
                    LanguageViewHolder delegateHolder3 = LanguageViewHolder.this;
                    int layoutPosition2 = delegateHolder3.getLayoutPosition();
                    LanguageViewHolder delegateHolder4 = LanguageViewHolder.this;
                    delegateHolder3.dispatchEvent(view, layoutPosition2, delegateHolder4.getItem(delegateHolder4.getLayoutPosition()), false);
                    // The time is stored only after a dispatch, so dropped clicks do not push the
                    // window forward.
                    this.lastClickTime = SystemClock.elapsedRealtime();
                }
            }
        });
    }
}
