/*
 * Single-method callback through which a chosen FilterEntity is handed to whatever implements it.
 */
package wallet.transaction.ui;

import com.dorvolor.api.entity.discover.FilterEntity;

public interface FilterCallback {
    void onFilterSelected(FilterEntity filter);
}
