// Stand-in for the IM client SDK (cn.wildfirechat.remote.OnClearMessageListener).
package cn.wildfirechat.remote;

import cn.wildfirechat.model.Conversation;

public interface OnClearMessageListener {
    void onClearMessage(Conversation conversation);
}
