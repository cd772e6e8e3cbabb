/*
 * Custom input bar that switches between typing and a hold-to-talk button and reports through two
 * callbacks: a send lambda for text and a RecorderListener for voice. A press on the record button
 * checks the microphone permission and starts a MediaRecorder into the cache directory. Moves
 * change the hint by finger position, and release or cancel stops the recorder and chooses between
 * cancelled and finished. recorder, recordFile and recordStart are shared by startRecording and
 * stopRecording, and each stop clears them.
 */
package com.dorvolor.im.chat.component

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dorvolor.im.R
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import com.vanniktech.emoji.emoji.Emoji
import java.io.File

/**
 * Chat input bar: a text field with a send button, a hold-to-talk voice recorder, and the emoji
 * and more buttons that the panel switcher uses as triggers.
 */
class ChatInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * onRecorderCancelled also comes when the recorder fails to start, with no onRecorderStarted
     * before it.
     */
    interface RecorderListener {
        fun onRecorderStarted()

        /**
         * needReTranslate is true when the finger was released after sliding sideways off the
         * record button: the recording is then offered for speech-to-text before sending.
         */
        fun onRecorderFinished(elapsedTime: Long, file: File, needReTranslate: Boolean)
        fun onRecorderCancelled()
        /**
         * Fired on a press without RECORD_AUDIO granted; no recording starts for that press.
         */
        fun onRecorderPermissionRequired()
    }

    private val editText: EmojiEditText
    private val sendBtn: View
    private val recordBtn: AppCompatTextView
    private var sendListener: ((CharSequence) -> Unit)? = null
    private var recorderListener: RecorderListener? = null

    /**
     * Set only by a successful start and cleared by the next stop or detach; a null here makes
     * stopRecording return at once.
     */
    private var recorder: MediaRecorder? = null
    private var recordFile: File? = null
    private var recordStart = 0L

    init {
        // EmojiEditText needs a provider as soon as it is inflated; ChatActivity installs the same one later.
        EmojiManager.install(GoogleEmojiProvider())
        LayoutInflater.from(context).inflate(R.layout.chat_input_view, this, true)
        editText = findViewById(R.id.chatInputEt)
        sendBtn = findViewById(R.id.chatSend)
        recordBtn = findViewById(R.id.chatRecordBtn)
        sendBtn.visibility = View.GONE
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Send replaces the more button while there is text to send.
                val hasText = !s.isNullOrBlank()
                sendBtn.visibility = if (hasText) View.VISIBLE else View.GONE
                findViewById<View>(R.id.chatMore).visibility = if (hasText) View.GONE else View.VISIBLE
            }
        })
        sendBtn.setOnClickListener {
            val text = editText.text
            // Whitespace-only text is neither sent nor cleared.
            if (!text.isNullOrBlank()) {
                sendListener?.invoke(text.toString())
                // Clearing fires the watcher, which hides send and brings back the more button.
                editText.setText("")
            }
        }
        // The voice button toggles between typing and hold-to-talk.
        findViewById<AppCompatImageView>(R.id.chatVoice).setOnClickListener {
            // Voice mode is entered whenever the record button is not currently visible; the
            // icon's selected state follows the mode.
            val voiceMode = recordBtn.visibility != View.VISIBLE
            it.isSelected = voiceMode
            recordBtn.visibility = if (voiceMode) View.VISIBLE else View.GONE
            editText.visibility = if (voiceMode) View.GONE else View.VISIBLE
        }
        setupRecordButton()
    }

    fun input(emoji: Emoji) {
        editText.input(emoji)
    }

    fun backspace() {
        editText.backspace()
    }

    fun setOnChatSendListener(listener: (CharSequence) -> Unit) {
        sendListener = listener
    }

    fun setListener(listener: RecorderListener) {
        recorderListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecordButton() {
        recordBtn.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        recorderListener?.onRecorderPermissionRequired()
                        // Returning false leaves the press unconsumed, so this listener gets no
                        // MOVE or UP for that gesture and stopRecording is not reached.
                        return@setOnTouchListener false
                    }
                    v.isPressed = true
                    // If starting throws, no new recorder is stored and the listener has already
                    // heard cancelled.
                    startRecording()
                }
                MotionEvent.ACTION_MOVE -> {
                    recordBtn.setText(
                        when {
                            // x and y are relative to the button, and upward wins over sideways:
                            // on a 200 px wide button, y = -5 shows cancel even at x = 250, while
                            // y = 20 with x = -10 or 230 shows translate.
                            event.y < 0 -> R.string.chat_record_release_to_cancel
                            event.x < 0 || event.x > v.width -> R.string.chat_record_release_to_translate
                            else -> R.string.chat_record_release_to_send
                        }
                    )
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.isPressed = false
                    recordBtn.setText(R.string.chat_record_hold_to_talk)
                    // Sliding up cancels; sliding sideways asks for speech-to-text.
                    val cancel = event.action == MotionEvent.ACTION_CANCEL || event.y < 0
                    // translate is worked out even when cancel is true, but stopRecording checks
                    // cancel first, so a cancelled recording never reaches onRecorderFinished.
                    val translate = event.x < 0 || event.x > v.width
                    stopRecording(cancel, translate)
                }
            }
            true
        }
    }

    private fun startRecording() {
        // A new file in the app cache for each recording, named by the current time in
        // milliseconds.
        val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        try {
            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // output file, then prepare before start.
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            recorder?.release()
            recorder = null
            recorderListener?.onRecorderCancelled()
            return
        }
        recordFile = file
        recordStart = SystemClock.elapsedRealtime()
        recordBtn.setText(R.string.chat_record_release_to_send)
        recorderListener?.onRecorderStarted()
    }

    private fun stopRecording(cancel: Boolean, translate: Boolean) {
        val current = recorder ?: return
        // Cleared before stopping, so a second stop for the same gesture returns at once.
        recorder = null
        val elapsed = SystemClock.elapsedRealtime() - recordStart
        // stop() throws when nothing was captured, which happens for very short presses.
        val stopped = try {
            current.stop()
            true
        } catch (e: RuntimeException) {
            false
        } finally {
            current.release()
        }
        // The file is taken and cleared before the decision: the listener owns it on success, and
        // otherwise it is deleted here.
        val file = recordFile
        recordFile = null
        // Recordings under a second are dropped like a cancel.
        if (cancel || !stopped || file == null || elapsed < 1000L) {
            // For example, a 600 ms press is deleted and reported as cancelled even when released
            // in place, while a 1500 ms press released in place reaches onRecorderFinished.
            file?.delete()
            recorderListener?.onRecorderCancelled()
        } else {
            recorderListener?.onRecorderFinished(elapsed, file, translate)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A recording still running at detach is released without stop and without any listener
        // call.
        recorder?.release()
        recorder = null
    }
}
