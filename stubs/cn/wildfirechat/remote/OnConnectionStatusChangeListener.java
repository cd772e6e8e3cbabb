// Stand-in for the IM client SDK (cn.wildfirechat.remote.OnConnectionStatusChangeListener).
package cn.wildfirechat.remote;

public interface OnConnectionStatusChangeListener {
    /** See ChatManager.STATUS_* for the codes. */
    void onConnectionStatusChange(int status);
}
