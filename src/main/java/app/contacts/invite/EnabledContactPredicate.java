/*
 * Accepts a contact only when its isTypeZero() returns true, ignoring the position; the single
 * INSTANCE is shared by every caller.
 */
package app.contacts.invite;

import androidx.annotation.NonNull;

import com.dorvolor.im.contacts.list.ContactsVo;

import app.adapter.ItemMatcher;

public final class EnabledContactPredicate<MODEL> implements ItemMatcher<ContactsVo> {
    public static final EnabledContactPredicate INSTANCE = new EnabledContactPredicate();

    @Override
    public final boolean matches(int position, @NonNull ContactsVo vo) {
        return vo.isTypeZero();
    }
}
