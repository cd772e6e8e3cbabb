/*
 * Builds receiver groups for the player. The default group holds loading, complete and error
 * covers, and the gesture group adds the gesture cover before the error cover. Each call creates
 * new cover instances for the given context, so groups never share covers. The variants without a
 * listener pass a null GroupValue.
 */
package app.player.manager;

import android.content.Context;

import app.player.cover.CompleteCover;
import app.player.cover.ErrorCover;
import app.player.cover.GestureCover;
import app.player.cover.LoadingCover;

import com.kk.taurus.playerbase.receiver.GroupValue;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

public class PlayerFactory {
    /**
     * Lazily created singleton that uses double-checked locking on the class.
     */
    public static PlayerFactory instance;

    public static PlayerFactory getInstance() {
        if (instance == null) {
            synchronized (PlayerFactory.class) {
                if (instance == null) {
                    instance = new PlayerFactory();
                }
            }
        }
        return instance;
    }

    public ReceiverGroup createDefaultGroup(Context context) {
        return createGroupWithListener(context, null);
    }

    public ReceiverGroup createGroupWithListener(Context context, GroupValue listener) {
        ReceiverGroup receiverGroup = new ReceiverGroup(listener);
        // The string keys name each cover within its group, and both builders use the same keys
        // for the covers they share.
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    public ReceiverGroup createGestureGroup(Context context) {
        return createGestureGroupWithListener(context, null);
    }

    public ReceiverGroup createGestureGroupWithListener(Context context, GroupValue listener) {
        ReceiverGroup receiverGroup = new ReceiverGroup(listener);
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("gesture_cover", new GestureCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }
}
