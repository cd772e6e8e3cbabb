/*
 * Fills a country row with the entity's name and code, then makes a tap on the row reach the
 * holder's event dispatch, at most once per 500 ms.
 */
package app.login.country;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvolor.api.entity.login.CountryEntity;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class CountryViewHolder extends DelegateHolder<CountryEntity> {

    public CountryViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(CountryEntity country, int position) {
        View itemView = this.itemView;
        View text = itemView.findViewById(ViewIds.countryName);
        ((AppCompatTextView) text).setText(country.getName());
        // The same variable is reused for the code view; both lookups are cast to
        // AppCompatTextView, so a view of another type under either id throws ClassCastException.
        text = itemView.findViewById(ViewIds.countryCode);
        ((AppCompatTextView) text).setText(country.getCountryCode());

        itemView.setOnClickListener(new CountryClickListener(500, this));
    }
}
