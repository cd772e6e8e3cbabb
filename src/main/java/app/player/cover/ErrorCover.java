/*
 * A high-level cover that shows an error or network message over the player and turns a tap on the
 * retry icon into a retry or resume request. currentState records which message is up, and
 * retryPlayback reads it to choose the request. savedPosition comes from player events and is sent
 * along as int_data. Network values arrive through onProducerData and on attach. setErrorVisible
 * keeps errorShowing, visibility, currentState and the error_show group value in step.
 */
package app.player.cover;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvolor.im.R;

import app.ViewIds;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.utils.NetworkUtils;
import app.device.orientation.ProxyManager;

public final class ErrorCover extends BaseCover {
    public boolean errorShowing;
    public int savedPosition;
    /**
     * These state codes are only compared against currentState. idleState is never assigned, so it
     * is 0, and currentState starts at 0.
     */
    public final int errorState = -1;
    public int idleState;
    public final int userNetworkState = 1;
    public final int noNetworkState = 2;
    public int currentState = idleState;

    public ErrorCover(Context context) {
        super(context);
    }

    @Override
    public int getCoverLevel() {
        return levelHigh(0);
    }

    @Override
    public View onCreateCoverView(Context context) {
        View view = View.inflate(context, R.layout.view_video_error_cover, null);
        return view;
    }

    @Override
    public void onErrorEvent(int code, Bundle bundle) {
        // The state is set even when a message is already showing, but the text is left as it is,
        // so a later retry tap still goes through requestRetry.
        currentState = errorState;
        if (!errorShowing) {
            String string = getContext().getString(R.string.string_video_play_error);
            showErrorText(string);
            setErrorVisible(true);
        }
    }

    @Override
    public void onReceiverEvent(int receiverEventCode, Bundle bundle) {

    }

    @Override
    public void onProducerData(String key, Object data) {
        super.onProducerData(key, data);
        if ("network_state".equals(key)) {
            Integer num = (Integer) data;
            int state = num.intValue();
            // Value 1 while the message is up retries from savedPosition, and handleNetworkState
            // then hides the message for the same value.
            if (state == 1) {
                if (errorShowing) {
                    Bundle bundle = BundlePool.obtain();
                    bundle.putInt("int_data", savedPosition);
                    requestRetry(bundle);
                }
            }
            handleNetworkState(num.intValue());
        }
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        View view = getView();
        AppCompatImageView imageView = view.findViewById(ViewIds.iv_retry);
        imageView.setOnClickListener(new View.OnClickListener() {
            // lastClickTime starts at 0, so the first tap passes once more than 500 ms have
            // elapsed since boot. For example, taps at 10000 ms and 10300 ms retry once.
            private final long interval = 500L;
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                if (interval == 0L) {
                    retryPlayback();
                    return;
                }
                // ignore clicks that come within the interval of the last accepted one
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                    return;
                }
                retryPlayback();
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // -99019 stores the position from int_arg1, or 0 without a bundle. -99001 starts again
        // from 0 and rechecks the network.
        if (eventCode != -99019) {
            if (eventCode == -99001) {
                savedPosition = 0;
                handleNetworkState(NetworkUtils.getNetworkState(getContext()));
            }
        } else if (bundle != null) {
            savedPosition = bundle.getInt("int_arg1");
        } else {
            savedPosition = 0;
        }
    }

    @Override
    public void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        handleNetworkState(NetworkUtils.getNetworkState(getContext()));
    }

    public final void retryPlayback() {
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_data", savedPosition);
        // In idleState nothing is requested, so a tap after the message was hidden has no effect.
        int i = currentState;
        if (i == errorState || i == noNetworkState) {
            setErrorVisible(false);
            requestRetry(bundle);
            return;
        }
        if (i == userNetworkState) {
            // The proxy flag is turned on before resuming, so handleNetworkState afterwards hides
            // the message instead of showing the user-network text again.
            ProxyManager.setProxyEnabled(true);
            setErrorVisible(false);
            requestResume(bundle);
        }
    }

    public final void handleNetworkState(int networkState) {
        // A missing network_resource value counts as true, and false turns off all network
        // handling in this cover.
        if (!getGroupValue().getBoolean("network_resource", true)) {
            return;
        }
        if (networkState < 0) {
            currentState = noNetworkState;
            String string = getContext().getString(R.string.string_video_play_no_network);
            showErrorText(string);
            setErrorVisible(true);
            return;
        }
        if (networkState == 1) {
            if (errorShowing) {
                setErrorVisible(false);
            }
            return;
        }
        // This handles any other non-negative value. With the proxy enabled the message is hidden,
        // and otherwise the user-network text is shown; for example, 2 with the proxy off sets
        // userNetworkState.
        if (ProxyManager.isProxyEnabled()) {
            setErrorVisible(false);
            return;
        }
        currentState = userNetworkState;
        String string = getContext().getString(R.string.string_video_play_user_network);
        showErrorText(string);
        setErrorVisible(true);
    }

    public final void showErrorText(String errorText) {
        View view = getView();
        TextView textView = view.findViewById(ViewIds.tv_error_info);
        textView.setText(errorText);
    }

    public final void setErrorVisible(boolean visible) {
        errorShowing = visible;
        setCoverVisibility(visible ? View.VISIBLE : View.GONE);
        // Hiding resets currentState to idle, which is why callers set the state before showing.
        // Showing sends receiver event -111, which makes LoadingCover hide and PlayerManager call
        // reset().
        if (!visible) {
            currentState = idleState;
        } else {
            notifyReceiverEvent(-111, null);
        }
        getGroupValue().putBoolean("error_show", visible);
    }
}
