/*
 * Picks action-button rows: a member matches when its role type is 1001 or 1002, whatever its
 * position.
 */
package im.group.adapter;

import com.dorvolor.im.contacts.vo.GroupMemberInfo;

import app.adapter.ItemMatcher;

public enum GroupMemberActionFilter implements ItemMatcher<GroupMemberInfo> {

    INSTANCE {
        @Override
        public boolean matches(int position, GroupMemberInfo groupMemberInfo) {
            return groupMemberInfo.getRoleType() == 1001 || groupMemberInfo.getRoleType() == 1002;
        }
    };
}
