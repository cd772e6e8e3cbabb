// Stand-in for the IM client SDK (cn.wildfirechat.model.GroupMember).
package cn.wildfirechat.model;

public class GroupMember {

    public enum GroupMemberType {
        Normal,
        Manager,
        Owner,
        Silent,
        Removed,
        Allowed
    }

    public String groupId;
    public String memberId;
    public String alias;
    public GroupMemberType type = GroupMemberType.Normal;
    public long updateDt;
    public long createDt;

    public GroupMember() {
    }

    public GroupMember(String groupId, String memberId, GroupMemberType type, long createDt) {
        this.groupId = groupId;
        this.memberId = memberId;
        this.type = type;
        this.createDt = createDt;
        this.updateDt = createDt;
    }
}
