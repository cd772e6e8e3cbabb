// Stand-in for the IM client SDK (cn.wildfirechat.model.GroupInfo).
package cn.wildfirechat.model;

public class GroupInfo {

    /**
     * Only Normal and Free here; the SDK also has Restricted.
     */
    public enum GroupType {
        Normal(0),
        Free(1);

        public final int value;

        GroupType(int value) {
            this.value = value;
        }
    }

    /** The group id. */
    public String target;
    public String name;
    public String portrait;
    public String owner;
    public GroupType type = GroupType.Normal;
    public int memberCount;
    public String extra;
    public long updateDt;

    public GroupInfo() {
    }

    public GroupInfo(String groupId) {
        this.target = groupId;
    }

    @Override
    public String toString() {
        return "GroupInfo(" + target + ", " + name + ", members=" + memberCount + ")";
    }
}
