/*
 * Callbacks for call-screen actions; four of them return a boolean result to the caller.
 */
package app.call.control;

public interface CallEventListener {
    void onAnswerCall();

    void onCallHangUp();

    void onDenyCall();

    boolean onSmall();

    boolean onToggleMic();

    boolean onToggleSpeaker();

    boolean onToggleVideo();

    void onCameraSwitch();
}
