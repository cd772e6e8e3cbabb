/*
 * joinChannel sets the channel, uid and communication audio mode and reports connecting, then
 * connected, on the main thread; leaveChannel undoes all of it, frees the camera and reports
 * disconnected. The local picture needs both the surface from startLocalVideo and startPreview,
 * and whichever comes last opens the camera. videoEnabled and facing decide whether a camera opens
 * and which one, and reset clears a screen's hooks without leaving the channel.
 */
package call.engine

import android.content.Context
import android.hardware.Camera
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.SurfaceHolder
import android.view.SurfaceView
import timber.log.Timber

/**
 * The device side of a call: the media channel this device is in, its camera picture and its
 * sound. Media reaches other users only through a media server, which this app does not have, so
 * no remote user ever joins and the remote listeners wait.
 */
@Suppress("DEPRECATION")
class CallControl(context: Context, val appInfo: AppInfo) {

    companion object {
        const val CONNECTION_STATE_DISCONNECTED = 1
        const val CONNECTION_STATE_CONNECTING = 2
        const val CONNECTION_STATE_CONNECTED = 3
        const val CONNECTION_CHANGED_JOIN_SUCCESS = 1
        const val CONNECTION_CHANGED_LEAVE_CHANNEL = 5
    }

    private val appContext = context.applicationContext
    /**
     * Events go through this handler, so listeners and onJoined run on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    var channelId: String? = null
        private set
    var localUid: Int = 0
        private set
    private var joinedAt = 0L

    val isInChannel: Boolean
        get() = channelId != null

    private var connectionStateListener: ((state: Int, reason: Int) -> Unit)? = null
    private var userJoinedListener: ((uid: Int, elapsed: Int) -> Unit)? = null
    private var userOfflineListener: ((uid: Int, reason: Int) -> Unit)? = null
    private var remoteVideoListener: ((view: SurfaceView) -> Unit)? = null

    private var localView: SurfaceView? = null
    private var camera: Camera? = null
    private var facing = Camera.CameraInfo.CAMERA_FACING_FRONT
    private var videoEnabled = true
    /**
     * previewWanted remembers a startPreview until a surface exists and survives camera releases;
     * only stopPreview clears it.
     */
    private var previewWanted = false

    /**
     * Joins the media channel; onJoined gets the channel, this user's numeric id and the time the
     * join took, on the main thread.
     */
    fun joinChannel(channelId: String?, uid: Int, onJoined: (channel: String, uid: Int, elapsed: Int) -> Unit) {
        // A null channel does nothing: no state changes and onJoined is never called.
        val channel = channelId ?: return
        val start = SystemClock.elapsedRealtime()
        // Set before the posts, so a leave or another join in the meantime changes it and the
        // check below drops this join.
        this.channelId = channel
        this.localUid = uid
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        // The two posts run in order on the main looper, so connecting always comes before
        // connected.
        main.post { connectionStateListener?.invoke(CONNECTION_STATE_CONNECTING, CONNECTION_CHANGED_JOIN_SUCCESS) }
        main.post {
            // Example: a join to "a" followed at once by leaveChannel runs connecting, this check,
            // then disconnected; the check finds null and returns, so onJoined is never called.
            if (this.channelId != channel) return@post
            joinedAt = SystemClock.elapsedRealtime()
            onJoined(channel, uid, (joinedAt - start).toInt())
            connectionStateListener?.invoke(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS)
        }
    }

    fun leaveChannel() {
        // Without a channel this returns at once, so a second leave sends no second disconnected
        // event.
        if (channelId == null) return
        Timber.d("leave media channel %s", channelId)
        channelId = null
        stopPreview()
        releaseCamera()
        localView = null
        audioManager.isMicrophoneMute = false
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_NORMAL
        main.post { connectionStateListener?.invoke(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL) }
    }

    /**
     * Hands over the view that shows this device's camera; the picture starts with startPreview.
     */
    fun startLocalVideo(onView: (view: SurfaceView) -> Unit) {
        // The first call makes the surface and adds its callback; later calls hand back the same
        // one until leaveChannel or reset drops it.
        val view = localView ?: SurfaceView(appContext).also { surface ->
            surface.holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    if (previewWanted) openPreview()
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    // The camera stays open and previewWanted stays set, so when the surface is
                    // created again the picture restarts.
                    camera?.stopPreview()
                }
            })
            localView = surface
        }
        onView(view)
    }

    fun setRemoteVideoListener(listener: (view: SurfaceView) -> Unit) {
        remoteVideoListener = listener
    }

    fun setConnectionStateListener(listener: (state: Int, reason: Int) -> Unit) {
        connectionStateListener = listener
    }

    fun setUserJoinedListener(listener: (uid: Int, elapsed: Int) -> Unit) {
        userJoinedListener = listener
    }

    fun setUserOfflineListener(listener: (uid: Int, reason: Int) -> Unit) {
        userOfflineListener = listener
    }

    fun startPreview() {
        previewWanted = true
        // Without a ready surface the camera opens later, in surfaceCreated.
        if (localView?.holder?.surface?.isValid == true) openPreview()
    }

    fun stopPreview() {
        previewWanted = false
        // The camera stays open here; releaseCamera is what frees it.
        camera?.stopPreview()
    }

    fun switchCamera() {
        facing = if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Camera.CameraInfo.CAMERA_FACING_BACK
        } else {
            Camera.CameraInfo.CAMERA_FACING_FRONT
        }
        // The open camera is released so openCamera runs again with the new facing; it reopens now
        // only if a preview is wanted.
        releaseCamera()
        if (previewWanted) openPreview()
    }

    fun muteLocalAudio(muted: Boolean) {
        audioManager.isMicrophoneMute = muted
    }

    fun enableLocalVideo(enabled: Boolean) {
        videoEnabled = enabled
        // Disabling releases the camera but keeps previewWanted, so enabling again reopens it if a
        // preview was wanted.
        if (enabled) {
            if (previewWanted) openPreview()
        } else {
            releaseCamera()
        }
    }

    fun setSpeakerphoneEnabled(enabled: Boolean) {
        audioManager.isSpeakerphoneOn = enabled
    }

    /**
     * Drops the listeners and the local view of the screen that set them, keeping the channel.
     */
    fun reset() {
        connectionStateListener = null
        userJoinedListener = null
        userOfflineListener = null
        remoteVideoListener = null
        stopPreview()
        releaseCamera()
        localView = null
    }

    private fun openPreview() {
        if (!videoEnabled) return
        val holder = localView?.holder ?: return
        try {
            // Reuses an open camera; openCamera gives null when the device has no camera, which
            // leaves the preview off.
            val cam = camera ?: openCamera() ?: return
            camera = cam
            cam.setPreviewDisplay(holder)
            cam.startPreview()
        } catch (e: Exception) {
            Timber.w(e, "camera preview failed")
            releaseCamera()
        }
    }

    private fun openCamera(): Camera? {
        val info = Camera.CameraInfo()
        // The first camera facing the wanted way wins. Example: a device with only a back camera
        // and facing set to front finds none and opens camera 0.
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == facing) return Camera.open(id)
        }
        return if (Camera.getNumberOfCameras() > 0) Camera.open(0) else null
    }

    private fun releaseCamera() {
        camera?.let {
            it.stopPreview()
            it.release()
        }
        camera = null
    }
}
