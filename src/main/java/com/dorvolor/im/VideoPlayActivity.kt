/*
 * Plays the video url passed by start in a BaseVideoView, routing it through ProxyManager's proxy
 * url. OrientationHelper reports sensor rotation, and the screen follows it only while the player
 * is in a playback state. The lifecycle callbacks pause, resume and stop the player, and
 * OrientationHelper listens only between onStart and onStop. isLandscape is updated only in
 * onConfigurationChanged, and both back handling and toggleScreen depend on it.
 */
package com.dorvolor.im

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.ViewIds
import app.status.VideoPlayerListener
import app.device.orientation.OrientationHelper
import app.device.orientation.ProxyManager
import app.player.manager.PlayerFactory
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.widget.BaseVideoView
import com.dorvolor.im.base.component.BaseActivity
import com.kk.taurus.playerbase.event.OnPlayerEventListener

class VideoPlayActivity : BaseActivity(), OnPlayerEventListener {
  private var isLandscape = false

  companion object {
    fun start(context: Context, url: String, goOnPlay: Boolean = false) {
      val intent = Intent(context, VideoPlayActivity::class.java)
      intent.putExtra("PLAY_URL", url)
      intent.putExtra("GO_ON_PLAY", goOnPlay)
      ContextCompat.startActivity(context, intent, null)
    }
  }

  var playerHelper: OrientationHelper? = null

  private val orientationListener =
    object : OrientationHelper.OrientationListener {

      override fun onPortrait(orientation: Int) {
        // Rotation is ignored while the player is idle or stopped, so turning the device then does
        // not rotate the screen.
        if (findViewById<BaseVideoView>(ViewIds.videoView).isInPlaybackState) {
          requestedOrientation = orientation
        }
      }

      override fun onLandscape(orientation: Int) {
        if (findViewById<BaseVideoView>(ViewIds.videoView).isInPlaybackState) {
          requestedOrientation = orientation
        }
      }
    }

  fun setupPlayer() {
    // A missing url becomes an empty string and is still passed to the proxy and the player.
    val url = intent.getStringExtra("PLAY_URL") ?: ""
    // Created in onCreate, before onStart calls startListening on it.
    playerHelper = OrientationHelper(this, orientationListener)
    val videoView = findViewById<BaseVideoView>(ViewIds.videoView)
    videoView.setReceiverGroup(
      PlayerFactory.getInstance().createDefaultGroup(this)
    )
    videoView.setOnPlayerEventListener(this)
    videoView.setEventHandler(VideoPlayerListener(object :
      VideoPlayerListener.PlaybackCallback {
      override fun onPlaybackError() {
      }

      override fun onPlaybackStopped() {
        // Stopping playback also stops the view, while a playback error is left unhandled here.
        findViewById<BaseVideoView>(ViewIds.videoView).stop()
      }
    }))
    videoView.setDataSource(
      DataSource(ProxyManager.getProxyUrl(url))
    )
    videoView.start()
  }

  override fun onBackPressed() {
    // In landscape, back rotates to portrait instead of leaving; the next back press, once the
    // portrait configuration has arrived, closes the screen.
    if (isLandscape) {
      toggleScreen()
    } else {
      super.onBackPressed()
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Any orientation other than landscape, including undefined, counts as portrait.
    isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_video_play_layout)
    setupPlayer()
  }

  override fun onDestroy() {
    findViewById<BaseVideoView>(ViewIds.videoView).stopPlayback()
    playerHelper?.stopListening()
    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()
    val videoView = findViewById<BaseVideoView>(ViewIds.videoView)
    // A player in state 6 is left as it is
    if (videoView.state == 6) {
      return
    }
    // A player that is playing is paused so onResume can continue it, and any other state is
    // stopped.
    if (videoView.isInPlaybackState) {
      videoView.pause()
    } else {
      videoView.stop()
    }
  }

  override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
    // Event -99016 restarts playback from the beginning
    when (eventCode) {
      -99016 -> findViewById<BaseVideoView>(ViewIds.videoView).rePlay(0)
    }
  }

  override fun onResume() {
    super.onResume()
    val videoView = findViewById<BaseVideoView>(ViewIds.videoView)
    if (videoView.state == 6) return
    // Only a player still in a playback state is resumed, so one stopped in onPause stays stopped.
    if (videoView.isInPlaybackState) {
      videoView.resume()
    }
  }

  override fun onStart() {
    super.onStart()
    // Paired with stopListening in onStop, so sensor events arrive only while the activity is
    // visible.
    playerHelper?.startListening()
  }

  override fun onStop() {
    super.onStop()
    playerHelper?.stopListening()
  }

  fun toggleScreen() {
    // Requests the opposite of the current isLandscape value; the flag itself changes only when
    // the new configuration arrives.
    requestedOrientation =
      if (isLandscape) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
  }
}
