// Stand-in for the IM client SDK (cn.wildfirechat.remote.GeneralCallback2): a callback whose success carries a string (a new group's id).
package cn.wildfirechat.remote;

public interface GeneralCallback2 {
    void onSuccess(String result);

    void onFail(int errorCode);
}
