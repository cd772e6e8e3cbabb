// Stand-in for the IM client SDK (cn.wildfirechat.remote.OnMessageUpdateListener).
package cn.wildfirechat.remote;

import cn.wildfirechat.message.Message;

public interface OnMessageUpdateListener {
    void onMessageUpdate(Message message);
}
