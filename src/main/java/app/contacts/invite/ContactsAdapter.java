/*
 * Renders one selectable contact row and keeps a shared set of selected contacts in step with
 * taps. bind draws the name and avatar. Unless mode is 2, it then works out the checkbox's
 * checked, enabled and clickable state from alreadyMembers, then selected, then the contact's own
 * isEnable flag, and each later step overrides the earlier ones. A tap on the row, or on the
 * checkbox, which forwards to the row, is debounced and calls toggleSelection while the row is
 * enabled. toggleSelection adds or removes the contact in selected within limit, redraws the row
 * and dispatches an event.
 */
package app.contacts.invite;

import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.dorvolor.im.R;
import com.dorvolor.im.contacts.list.ContactsVo;

import app.ViewIds;
import app.adapter.DelegateHolder;
import app.adapter.ItemDelegate;
import app.adapter.ItemMatcher;
import app.ui.ext.ImageLoaderKt;
import app.ui.ext.ViewExtKt;
import app.utils.ToastHelper;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

/**
 * 选择联系人适配器
 */
public final class ContactsAdapter extends ItemDelegate<ContactsVo, ContactsAdapter.ContactsViewHolder> {
    /**
     * Contacts already in the group, matched in bind by equals on the whole object; any match
     * disables the row and makes its checkbox unclickable.
     */
    public final Set<ContactsVo> alreadyMembers;
    /**
     * Cap on the size of selected, checked only when adding. For example, with limit 3 and three
     * selected, tapping a fourth contact shows the limit toast, while tapping one of the three
     * unticks it.
     */
    public final int limit;
    /**
     * When 2, bind hides the checkbox and skips all checked and enabled handling, but the row
     * click listener is still installed.
     */
    public final int mode;

    /**
     * Mutable set of picked contacts that toggleSelection changes in place, so whoever passed it
     * in sees each change; membership is judged by uid, not equals.
     */
    public Set<ContactsVo> selected;


    /**
     * Keeps both sets by reference; nothing is copied here.
     */
    public ContactsAdapter(Set<ContactsVo> checkMembers, Set<ContactsVo> checkAlreadyMembers, int limit, int mode) {
        this.selected = checkMembers;
        this.alreadyMembers = checkAlreadyMembers;
        this.limit = limit;
        this.mode = mode;
    }

    /**
     * Supplies the shared EnabledContactPredicate, which accepts a contact only when its
     * isTypeZero() is true.
     */
    @Override
    public ItemMatcher<ContactsVo> getMatcher() {
        return EnabledContactPredicate.INSTANCE;
    }

    @Override
    public ContactsViewHolder createView(@NonNull View view) {
        return new ContactsViewHolder(view);
    }

    public final Set<ContactsVo> getSelected() {
        return selected;
    }

    /**
     * 多选的联系人
     */
    public final void setSelected(Set<ContactsVo> list) {
        // Swaps the reference without redrawing anything; bind and toggleSelection read the field
        // on every call, so each uses the new set from its next run.
        this.selected = list;
    }

    @LayoutRes
    @Override
    public int getLayoutId2() {
        return R.layout.item_contacts_invite;
    }

    /**
     * One contact row; its listeners capture the bind-time position and use the outer adapter's
     * selected, limit and mode.
     */
    public final class ContactsViewHolder extends DelegateHolder<ContactsVo> {
        public ContactsViewHolder(@NonNull View view) {
            super(view);
        }

        /**
         * Looks up the item by the holder's current layout position and scans selected for an
         * entry with the same uid. If one is found it is removed; otherwise the item is added
         * unless the limit is reached. The checkbox is set directly for immediate feedback before
         * the row is redrawn.
         */
        public final void toggleSelection(View v, int position) {
            ContactsVo item = getItem2(getLayoutPosition());
            ContactsVo mContacts = null;

            // The scan is by uid, so a different ContactsVo instance with the same uid counts as
            // selected and is the instance that gets removed.
            Iterator<ContactsVo> iterator = selected.iterator();
            while (iterator.hasNext()) {
                ContactsVo it = iterator.next();
                if (Objects.equals(item.getUid(), it.getUid())) {
                    mContacts = it;
                    break;
                }
            }
            // -1 means there is no limit on the number of selected contacts
            if (limit != -1 && limit <= selected.size() && mContacts == null) {
                ToastHelper.instance.showToastText(v.getContext().getString(R.string.contact_choose_limit, limit));
                return;
            }
            // Not yet selected: add it; the check above has already returned if the set was full.
            if (mContacts == null) {
                Set<ContactsVo> set = selected;
                set.add(item);
                View mItemView = this.itemView;
                CheckBox mCheckBox = mItemView.findViewById(ViewIds.check);
                mCheckBox.setChecked(true);
            } else {
                // Removes the stored instance found by the scan, which may be a different object
                // from the tapped item.
                View mItemView = this.itemView;
                CheckBox mCheckBox = mItemView.findViewById(ViewIds.check);
                mCheckBox.setChecked(false);
                selected.remove(mContacts);
            }
            // The redraw uses the position captured at bind time, while the dispatched event
            // carries the current layout position and the item read from it.
            adapter.notifyItemChanged(position);
            this.dispatchEvent(v, getLayoutPosition(), item, false);
        }

        /**
         * Builds the checkbox state through a fixed sequence of overrides, then installs fresh row
         * and checkbox listeners, so each bind restarts their debounce timers.
         */
        @Override
        public void bind(@NonNull ContactsVo itemData, final int position) {
            View mItemView = this.itemView;
            TextView mName = mItemView.findViewById(ViewIds.name);
            mName.setText(itemData.getAliasName());
            View mItemView2 = this.itemView;
            AppCompatImageView mAvatar = mItemView2.findViewById(ViewIds.avatar);
            ImageLoaderKt.loadDefaultAvatarIfNeed$default(mAvatar, itemData.getAvatar(), itemData.getAliasName(), null, 4, null);

            // Set to true only if a selected entry shares this contact's uid; null means the
            // contact is not selected.
            Boolean hint = null;

            if (ContactsAdapter.this.mode == 2) {

                View mItemView4 = this.itemView;
                MaterialCheckBox mCheck = mItemView4.findViewById(ViewIds.check);
                ViewExtKt.setGone(mCheck);
            } else {
                View mItemView3 = this.itemView;
                MaterialCheckBox mCheck = mItemView3.findViewById(ViewIds.check);
                ViewExtKt.setVisible(mCheck);
                ContactsVo contactsVoAlready = null;
                // Row state is touched here only when already-members exist. A match disables the
                // row and checkbox. A non-match resets the checkbox to unchecked and enabled, and
                // the selected check below may tick it again.
                if (!alreadyMembers.isEmpty()) {

                    Set<ContactsVo> set = alreadyMembers;
                    Iterator<ContactsVo> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        ContactsVo it = iterator.next();
                        if (Objects.equals(itemData, it)) {
                            contactsVoAlready = it;
                            break;
                        }
                    }
                    View mItemView4 = this.itemView;
                    mItemView4.setEnabled(contactsVoAlready == null);
                    View mItemView5 = this.itemView;
                    MaterialCheckBox checkBox = mItemView5.findViewById(ViewIds.check);
                    checkBox.setClickable(contactsVoAlready == null);
                    if (contactsVoAlready != null) {

                        View mItemView7 = this.itemView;
                        MaterialCheckBox mCheck2 = mItemView7.findViewById(ViewIds.check);
                        mCheck2.setEnabled(false);
                    } else {

                        View mItemView6 = this.itemView;
                        MaterialCheckBox mCheck3 = mItemView6.findViewById(ViewIds.check);
                        mCheck3.setChecked(false);
                        View mItemView7 = this.itemView;
                        MaterialCheckBox mCheck2 = mItemView7.findViewById(ViewIds.check);
                        mCheck2.setEnabled(true);
                    }
                }
                // Ticks the checkbox when any selected entry shares the uid. With no
                // already-members, the row and checkbox are also re-enabled, so a reused view does
                // not keep a disabled state.
                if (!selected.isEmpty()) {
                    View mItemView9 = this.itemView;
                    MaterialCheckBox mCheckBox = mItemView9.findViewById(ViewIds.check);
                    Set<ContactsVo> set = ContactsAdapter.this.getSelected();
                    Iterator<ContactsVo> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        ContactsVo it = iterator.next();
                        if (Objects.equals(it.getUid(), itemData.getUid())) {
                            hint = true;
                            break;
                        }
                    }
                    mCheckBox.setChecked(hint != null);
                    if (alreadyMembers.isEmpty()) {
                        this.itemView.setEnabled(true);
                        mCheckBox.setEnabled(true);
                        mCheckBox.setClickable(true);
                    }
                }
                // With both sets empty, the checkbox is reset to unchecked, everything is enabled,
                // and the checkbox gets a debounced listener that toggles directly.
                if (alreadyMembers.isEmpty() && selected.isEmpty()) {

                    View mItemView10 = this.itemView;
                    MaterialCheckBox mCheck4 = mItemView10.findViewById(ViewIds.check);
                    mCheck4.setChecked(false);
                    View mItemView11 = this.itemView;
                    mItemView11.setEnabled(true);
                    View mItemView12 = this.itemView;
                    MaterialCheckBox mCheck5 = mItemView12.findViewById(ViewIds.check);
                    mCheck5.setEnabled(true);
                    View mItemView13 = this.itemView;
                    MaterialCheckBox mCheck6 = mItemView13.findViewById(ViewIds.check);
                    mCheck6.setClickable(true);
                    View mItemView14 = this.itemView;
                    MaterialCheckBox mCheckY = mItemView14.findViewById(ViewIds.check);
                    mCheckY.setOnClickListener(new View.OnClickListener() {
                        private final long interval = 500L;
                        private long lastClickTime;

                        @Override
                        public void onClick(View v) {
                            if (interval == 0L) {
                                toggleSelection(v, position);
                                return;
                            }
                            // ignore clicks that come within the interval of the last handled one
                            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                                return;
                            }
                            toggleSelection(v, position);
                            lastClickTime = SystemClock.elapsedRealtime();
                        }
                    });
                }
                // Runs last, so a contact whose isEnable() is true always ends with the row
                // disabled and the checkbox disabled and unclickable, whatever the earlier steps
                // set.
                if (itemData.isEnable()) {

                    View mItemView15 = this.itemView;
                    mItemView15.setEnabled(false);
                    View mItemView16 = this.itemView;
                    MaterialCheckBox mCheck2 = mItemView16.findViewById(ViewIds.check);
                    mCheck2.setClickable(false);
                    View mItemView17 = this.itemView;
                    MaterialCheckBox mCheck3 = mItemView17.findViewById(ViewIds.check);
                    mCheck3.setEnabled(false);
                }
            }
            View mItemView18 = this.itemView;
            mItemView18.setOnClickListener(new View.OnClickListener() {
                // Debounce window in milliseconds. With a click handled at 1000, one at 1300 is
                // dropped and one at 1600 is handled. lastClickTime starts at 0, so the first
                // click passes once the clock is past 500.
                private final long interval = 500L;
                private long lastClickTime;

                @Override
                public void onClick(View v) {
                    if (interval == 0L) {
                        View mItemView = ContactsViewHolder.this.itemView;
                        if (mItemView.isEnabled()) {
                            toggleSelection(v, position);
                        }
                        return;
                    }
                    // ignore clicks that come within the interval of the last handled one
                    if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                        return;
                    }
                    View mItemView = ContactsViewHolder.this.itemView;
                    // Only an enabled row toggles, which is how already-member and isEnable() rows
                    // ignore taps; lastClickTime still advances for an ignored tap.
                    if (mItemView.isEnabled()) {
                        toggleSelection(v, position);
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                }
            });
            View mItemView19 = this.itemView;
            MaterialCheckBox mCheckBox = mItemView19.findViewById(ViewIds.check);
            // Checkbox taps go through the row's click path, so they share its enabled check and
            // its debounce.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                private final long interval = 500L;
                private long lastClickTime;

                @Override
                public void onClick(View v) {
                    if (interval == 0L) {
                        itemView.performClick();
                        return;
                    }
                    // ignore clicks that come within the interval of the last handled one
                    if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                        return;
                    }
                    itemView.performClick();
                    lastClickTime = SystemClock.elapsedRealtime();
                }
            });
        }
    }
}
