/*
 * An adapter delegate that inflates the given layout for a CountryEntity and binds it through
 * CountryViewHolder. Its matcher accepts every item, so in the picker's adapter this delegate
 * handles all rows.
 */
package com.dorvolor.im.login

import android.view.View
import app.adapter.ItemDelegate
import app.adapter.DelegateHolder
import app.adapter.ItemMatcher
import app.login.country.CountryViewHolder
import com.dorvolor.api.entity.login.CountryEntity

class CountryItemDelegate(
    private val layoutId: Int
) : ItemDelegate<CountryEntity, DelegateHolder<CountryEntity>>() {
    override fun getLayoutId2() = layoutId

    override fun getMatcher(): ItemMatcher<CountryEntity> {
        // Every item of this list is a country
        return object : ItemMatcher<CountryEntity> {
            override fun matches(viewType: Int, item: CountryEntity): Boolean {
                return true
            }
        }
    }

    override fun createView(itemView: View): DelegateHolder<CountryEntity> {
        return CountryViewHolder(itemView)
    }

    /**
     * The hash is the layout resource id, so delegates built with the same layout hash alike.
     */
    override fun hashCode() = layoutId
}
