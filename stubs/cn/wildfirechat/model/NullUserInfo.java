// Stand-in for the IM client SDK (cn.wildfirechat.model.NullUserInfo): what getUserInfo gives for a user the client does not know.
package cn.wildfirechat.model;

public class NullUserInfo extends UserInfo {
    public NullUserInfo(String uid) {
        super(uid);
        this.name = "<" + uid + ">";
        this.displayName = this.name;
    }
}
