// Stand-in for the IM client SDK (cn.wildfirechat.remote.GeneralCallback).
package cn.wildfirechat.remote;

public interface GeneralCallback {
    void onSuccess();

    void onFail(int errorCode);
}
