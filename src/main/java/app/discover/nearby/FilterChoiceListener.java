/*
 * Callback that hands a chosen FilterEntity back to its listener.
 */
package app.discover.nearby;

import com.dorvolor.api.entity.discover.FilterEntity;

public interface FilterChoiceListener {

    void onFilterChosen(FilterEntity filterEntity);
}
