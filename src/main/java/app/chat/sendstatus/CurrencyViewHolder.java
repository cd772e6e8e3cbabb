/*
 * Binds a Currency into a list row by putting its name and description into two text views and its
 * selected flag onto the selection icon. Row clicks go through a ThrottledClickListener that sends
 * them back to this holder's event dispatch.
 */
package app.chat.sendstatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.DelegateHolder;
import app.ViewIds;

public final class CurrencyViewHolder extends DelegateHolder<Currency> {

    public CurrencyViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(Currency currency, int index) {
        View itemView = this.itemView;
        TextView view = itemView.findViewById(ViewIds.tvCurrencyName);
        view.setText(currency.getCurrencyName());
        itemView = this.itemView;
        view = itemView.findViewById(ViewIds.tvCurrencyDesc);
        view.setText(currency.getCurrencyDesc());
        itemView = this.itemView;
        ImageView selectView = itemView.findViewById(ViewIds.ivSelectStatus);
        selectView.setSelected(currency.isSelected());
        itemView = this.itemView;
        // A new listener is attached on every bind, so its 500 ms window starts fresh whenever the
        // row is rebound.
        itemView.setOnClickListener(new ThrottledClickListener(500L, this));
    }

}
