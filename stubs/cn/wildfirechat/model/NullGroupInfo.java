// Stand-in for the IM client SDK (cn.wildfirechat.model.NullGroupInfo): what getGroupInfo gives for a group the client does not know.
package cn.wildfirechat.model;

public class NullGroupInfo extends GroupInfo {
    public NullGroupInfo(String groupId) {
        super(groupId);
        this.name = "<" + groupId + ">";
    }
}
