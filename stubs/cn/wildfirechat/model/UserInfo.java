// Stand-in for the IM client SDK (cn.wildfirechat.model.UserInfo): a user's profile as the client knows it.
package cn.wildfirechat.model;

public class UserInfo {
    public String uid;
    public String name;
    public String displayName;
    /** Name in the group asked about (getUserInfos with a groupId). */
    public String groupAlias;
    /** The current user's alias for this user. */
    public String friendAlias;
    public String portrait;
    /** 0 normal; the app gives 100 to service accounts and 110 to system accounts. */
    public int type;
    public long updateDt;

    public UserInfo() {
    }

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public UserInfo copy() {
        UserInfo u = new UserInfo(uid);
        u.name = name;
        u.displayName = displayName;
        u.groupAlias = groupAlias;
        u.friendAlias = friendAlias;
        u.portrait = portrait;
        u.type = type;
        u.updateDt = updateDt;
        return u;
    }

    @Override
    public String toString() {
        return "UserInfo(" + uid + ", " + displayName + ")";
    }
}
