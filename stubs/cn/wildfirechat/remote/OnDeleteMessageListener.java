// Stand-in for the IM client SDK (cn.wildfirechat.remote.OnDeleteMessageListener).
package cn.wildfirechat.remote;

import cn.wildfirechat.message.Message;

public interface OnDeleteMessageListener {
    void onDeleteMessage(Message message);
}
