/*
 * Accepts every group entity, whatever its position, so GroupSaveAdapter takes all items it is
 * offered.
 */
package im.group.adapter;

import com.dorvolor.api.entity.GroupInfoEntity;

import app.adapter.ItemMatcher;

public enum GroupSaveAcceptFilter implements ItemMatcher<GroupInfoEntity> {

    INSTANCE {
        @Override
        public boolean matches(int position, GroupInfoEntity groupInfoEntity) {
            return true;
        }
    };
}
