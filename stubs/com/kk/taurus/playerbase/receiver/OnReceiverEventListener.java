// Stand-in for PlayerBase (com.kk.taurus.playerbase): callback for events a receiver (cover) sends.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

public interface OnReceiverEventListener {
    void onReceiverEvent(int eventCode, Bundle bundle);
}
