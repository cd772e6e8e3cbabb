/*
 * Matches each member whose role type is neither 1001 nor 1002. This is the exact complement of
 * GroupMemberActionFilter, so each member goes to exactly one of the two delegates.
 */
package im.group.adapter;

import com.dorvolor.im.contacts.vo.GroupMemberInfo;

import app.adapter.ItemMatcher;

public enum GroupMemberHeaderFilter implements ItemMatcher<GroupMemberInfo> {

    INSTANCE {
        @Override
        public boolean matches(int position, GroupMemberInfo groupMemberInfo) {
            return groupMemberInfo.getRoleType() != 1001 && groupMemberInfo.getRoleType() != 1002;
        }
    };
}
