// Stand-in for PlayerBase (com.kk.taurus.playerbase): player error callback and its error codes.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnErrorEventListener {
    int ERROR_EVENT_DATA_PROVIDER_ERROR = -88000;
    int ERROR_EVENT_COMMON = -88011;
    int ERROR_EVENT_UNKNOWN = -88012;
    int ERROR_EVENT_SERVER_DIED = -88013;
    int ERROR_EVENT_IO = -88015;
    int ERROR_EVENT_TIMED_OUT = -88017;

    void onErrorEvent(int eventCode, Bundle bundle);
}
