// Stand-in for the IM client SDK (cn.wildfirechat.remote.OnFriendUpdateListener).
package cn.wildfirechat.remote;

import java.util.List;

public interface OnFriendUpdateListener {
    void onFriendListUpdate(List<String> updateFriendList);

    /** A friend request came in; getUnreadFriendRequestStatus() gives the count. */
    void onFriendRequestUpdate();
}
