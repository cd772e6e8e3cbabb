// Stand-in for the IM client SDK (cn.wildfirechat.remote.OnRecallMessageListener).
package cn.wildfirechat.remote;

import cn.wildfirechat.message.Message;

public interface OnRecallMessageListener {
    void onRecallMessage(Message message);
}
