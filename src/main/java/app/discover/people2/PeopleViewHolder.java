/*
 * Binds a people entry into a list row: its header view shows the entity, and the whole row
 * forwards taps through a 500 ms throttle.
 */
package app.discover.people2;

import android.view.View;

import com.dorvolor.api.entity.discover.PeopleEntity;
import com.dorvolor.im.widget.UserHeaderView;

import app.ViewIds;
import app.adapter.DelegateHolder;

public final class PeopleViewHolder extends DelegateHolder<PeopleEntity> {

    public PeopleViewHolder(View view)
    {
        super(view);
    }

    @Override
    public void bind(PeopleEntity people, int position) {
        View itemView = this.itemView;
        View userHeaderView = itemView.findViewById(ViewIds.userHeaderView);
        ((UserHeaderView) userHeaderView).setShakeUser(people);

        // Each bind sets a new listener, so the throttle restarts whenever the row is bound again.
        itemView.setOnClickListener(new PeopleClickListener(500, this));
    }
}
