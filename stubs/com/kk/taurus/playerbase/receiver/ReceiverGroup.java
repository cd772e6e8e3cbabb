// Stand-in for PlayerBase (com.kk.taurus.playerbase): the receivers of one video view, in the order they were added.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceiverGroup implements IReceiverGroup {
    private final Map<String, IReceiver> mReceivers = new LinkedHashMap<>();
    private final List<OnReceiverGroupChangeListener> mListeners = new ArrayList<>();
    private final GroupValue mGroupValue;

    public ReceiverGroup() {
        this(null);
    }

    public ReceiverGroup(GroupValue groupValue) {
        mGroupValue = groupValue != null ? groupValue : new GroupValue();
    }

    @Override
    public void addReceiver(String key, IReceiver receiver) {
        if (receiver instanceof BaseReceiver) {
            ((BaseReceiver) receiver).setKey(key);
        }
        receiver.bindGroup(mGroupValue);
        IReceiver old = mReceivers.put(key, receiver);
        if (old != null && old != receiver) {
            notifyRemove(key, old);
        }
        receiver.onReceiverBind();
        for (OnReceiverGroupChangeListener l : new ArrayList<>(mListeners)) {
            l.onReceiverAdd(key, receiver);
        }
    }

    @Override
    public void removeReceiver(String key) {
        IReceiver receiver = mReceivers.remove(key);
        if (receiver != null) {
            notifyRemove(key, receiver);
        }
    }

    private void notifyRemove(String key, IReceiver receiver) {
        for (OnReceiverGroupChangeListener l : new ArrayList<>(mListeners)) {
            l.onReceiverRemove(key, receiver);
        }
        receiver.onReceiverUnBind();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IReceiver> T getReceiver(String key) {
        return (T) mReceivers.get(key);
    }

    @Override
    public void forEach(OnLoopListener listener) {
        for (IReceiver receiver : new ArrayList<>(mReceivers.values())) {
            listener.onEach(receiver);
        }
    }

    @Override
    public GroupValue getGroupValue() {
        return mGroupValue;
    }

    @Override
    public void addOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    @Override
    public void removeOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void clearReceivers() {
        for (String key : new ArrayList<>(mReceivers.keySet())) {
            removeReceiver(key);
        }
    }
}
