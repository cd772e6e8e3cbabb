/*
 * Binds an Authorization row by putting its description into the tvAuthorizationDesc text view. It
 * sets no click or long-click listener, and the position argument is unused.
 */
package i.t.d.i.authorization;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class AuthorizationViewHolder extends DelegateHolder<Authorization> {
    public AuthorizationViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(Authorization authorization, int position) {
        TextView tvAuthorizationDesc = (AppCompatTextView) this.itemView.findViewById(ViewIds.tvAuthorizationDesc);
        tvAuthorizationDesc.setText(authorization.getDesc());
    }
}
