/*
 * Builds the floating bubble for a minimized call. It picks its background from night mode and its
 * icon from the stored call message. A tap either re-broadcasts that message or, when none is
 * stored, closes the window. It also registers a user-offline listener on the current call that
 * hangs up, resets the call and closes the window.
 */
package com.dorvolor.im.chat.call

import app.call.control.CallStateStore
import app.call.control.createCallControl
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import com.dorvolor.av.lib.CallManager
import com.dorvolor.im.R
import core.common.widget.floating.window.FloatWindowManager

class FloatView : FrameLayout , View.OnClickListener{

    constructor(context: Context) : this(context, null)
    /**
     * Each constructor runs initView once; the one-argument form goes through this one.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)  {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.voice_view_float_window, this)
        setOnClickListener(this)
        val ivOpen=findViewById<AppCompatImageView>(R.id.view_float_open)

        // Only an explicit MODE_NIGHT_YES default gets the dark background; follow-system and
        // every other mode get the light one.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            ivOpen.setBackgroundResource(R.drawable.shape_round_voip_float_bg)
        }else{
            ivOpen.setBackgroundResource(R.drawable.shape_round_voip_float_ffffff_bg)
        }


        val callMessage=CallStateStore.getCallMessage()
        callMessage?.let {
            when(it.isVoiceCall){
                  true->{
                      ivOpen.setImageResource(R.drawable.ic_float_voice_call)
                  }
                  false->{
                      ivOpen.setImageResource(R.drawable.ic_float_video_call)
                  }
            }
        }
        val callManager= CallManager.instance.currentCall
        // The listener uses the call message captured at init, not a fresh read, and channelId
        // must be non-null or !! throws.
        callManager?.setUserOfflineListener { uid, reason ->
                callMessage?.let {
                       createCallControl(it,context,it.callAction).hangup(true,it.channelId!!)
                }
                callManager.reset()
                // post defers the close to the view's message queue instead of running it inside
                // the callback.
                post { FloatWindowManager.close() }
        }
    }

    override fun onClick(v: View) {
        val callMessage = CallStateStore.getCallMessage()
        if (callMessage != null) {
            CallEventMessageBroadcast.notifyCall(context,callMessage,"")
        } else {
            FloatWindowManager.close()
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }
}
