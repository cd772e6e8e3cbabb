// Stand-in for PlayerBase (com.kk.taurus.playerbase): base of every receiver.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseReceiver implements IReceiver {
    private final Context mContext;
    private GroupValue mGroupValue;
    private OnReceiverEventListener mOnReceiverEventListener;
    private PlayerStateGetter mStateGetter;
    private String mKey;

    public BaseReceiver(Context context) {
        mContext = context;
    }

    void setKey(String key) {
        mKey = key;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public final void bindGroup(GroupValue groupValue) {
        mGroupValue = groupValue;
    }

    @Override
    public final void bindReceiverEventListener(OnReceiverEventListener listener) {
        mOnReceiverEventListener = listener;
    }

    @Override
    public final void bindStateGetter(PlayerStateGetter stateGetter) {
        mStateGetter = stateGetter;
    }

    protected final GroupValue getGroupValue() {
        return mGroupValue;
    }

    protected final PlayerStateGetter getPlayerStateGetter() {
        return mStateGetter;
    }

    protected final Context getContext() {
        return mContext;
    }

    @Override
    public void onReceiverBind() {
    }

    @Override
    public void onReceiverUnBind() {
    }

    @Override
    public void onProducerData(String key, Object data) {
    }

    /**
     * Sends an event to the video view that holds this receiver, and from there to the group's
     * other receivers.
     */
    protected final void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (mOnReceiverEventListener != null) {
            mOnReceiverEventListener.onReceiverEvent(eventCode, bundle);
        }
    }
}
