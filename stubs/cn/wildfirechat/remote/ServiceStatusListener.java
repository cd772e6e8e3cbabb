// Stand-in for the IM client SDK's service status listener: hears when the client's link to the IM server starts (connecting or connected) and when it ends.
package cn.wildfirechat.remote;

public interface ServiceStatusListener {
    void onServiceConnected();

    void onServiceDisconnected();
}
