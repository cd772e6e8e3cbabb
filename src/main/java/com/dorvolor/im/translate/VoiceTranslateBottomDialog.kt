/*
 * Bottom sheet that runs speech recognition on an audio file and lets the user send either the
 * voice or the edited recognized text. newInstance stores the path in arguments and shows the
 * sheet; onActivityCreated starts recognition through init and wires the close, send-voice and
 * send-text buttons, each with a 500 ms throttle. Results leave only through voiceCallback, which
 * is given an empty string, and textCallback.
 */
package com.dorvolor.im.translate

import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.dorvolor.im.R
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.utils.ToastHelper
import com.dorvolor.im.utils.helper.AppConfigHelper
import com.dorvolor.im.utils.upload.MediaUploadHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 语音转文字底部弹窗
 */
class VoiceTranslateBottomDialog : BottomSheetDialogFragment() {

    /**
     * When null, the send-voice button still dismisses the sheet.
     */
    private var voiceCallback: ((prefix: String) -> Unit)? = null
    /**
     * Read by SendTextClickListener, which passes it the edit field's text.
     */
    internal var textCallback: ((text: String) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_voice_translate_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Outside taps no longer close the sheet.
        dialog?.setCanceledOnTouchOutside(false)
        init()
        requireView().findViewById<AppCompatImageView>(R.id.closeBtn).setOnClickListener(
            ThrottledClickListener(500, dialog = this)
        )

        requireView().findViewById<MaterialButton>(R.id.sendVoiceBtn)
            .setOnClickListener(object : ThrottledClickListener(500, dialog = this) {
                override fun onClick(v: View) {
                    if (intervalMillis == 0L) {
                        // Unlike the send-text path, the callback and dismiss run inside a
                        // coroutine on the fragment's lifecycleScope.
                        lifecycleScope.launch {
                            voiceCallback?.invoke("")
                            dismiss()
                        }
                        return
                    }
                    val currentTime = SystemClock.elapsedRealtime()
                    // Same throttle as the base class, using its protected fields; with 500, a
                    // second tap 200 ms later is ignored.
                    if (currentTime - lastClickTime < intervalMillis) return
                    lifecycleScope.launch {
                        voiceCallback?.invoke("")
                        dismiss()
                    }
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            })

        requireView().findViewById<MaterialButton>(R.id.sendTextBtn).setOnClickListener(
            SendTextClickListener(500, dialog = this)
        )
        // Disabled until the watcher below sees non-blank text, so blank text cannot be sent
        // through this button.
        requireView().findViewById<MaterialButton>(R.id.sendTextBtn).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.translateContentTv)
           .addTextChangedListener(object : TextWatcher {
               override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
               override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
               override fun afterTextChanged(text: Editable?) {
                   // A whitespace-only entry such as "  " counts as blank and keeps the button
                   // off.
                   requireView().findViewById<MaterialButton>(R.id.sendTextBtn).isEnabled = text.toString().isNotBlank()
               }
           })
    }

    fun init() {
        // Only newInstance sets this; the filePath!! below throws if the argument is absent.
        val filePath = arguments?.getString("filePath")
        val mediaUploader = MediaUploadHelper()
        val translateTextContentTv =
            requireView().findViewById<AppCompatEditText>(R.id.translateContentTv)
        translateTextContentTv.isEnabled = false
        requireView().findViewById<View>(R.id.loadingView)?.setVisible()
        // Tied to the view lifecycle, so the job is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // Recognition runs off the main thread; the result is handled back on the scope's main
            // dispatcher.
            val resultText = withContext(Dispatchers.Default) {
                mediaUploader.recognizeSpeech(
                    filePath!!,
                    AppConfigHelper.getInstance().getLanguageTag()
                )
            }
            // An empty result shows an error toast, yet the field is still unlocked for manual
            // typing.
            if (resultText.isNullOrEmpty()) {
                ToastHelper.showToastText(getString(R.string.string_translate_error))
            }
            requireView().findViewById<View>(R.id.loadingView)?.setGone()
            translateTextContentTv.isEnabled = true
            if (!resultText.isNullOrEmpty()) {
                translateTextContentTv.setText(resultText)
            }
        }
    }

    /**
     * Returns this so it can chain off newInstance, unlike setTextCallback.
     */
    fun setVoiceCallback(complete: (voice: String) -> Unit): VoiceTranslateBottomDialog {
        this.voiceCallback = complete
        return this
    }

    fun setTextCallback(complete: (text: String) -> Unit) {
        this.textCallback = complete
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<View>(R.id.loadingView)?.setGone()
    }

    companion object {
        /**
         * Shows the sheet at once; callbacks set afterward on the returned instance are read only
         * when a button is clicked.
         */
        fun newInstance(
            fragmentManager: FragmentManager,
            filePath: String,
        ): VoiceTranslateBottomDialog {
            return VoiceTranslateBottomDialog().apply {
                val args = Bundle()
                args.putString("filePath", filePath)
                arguments = args
                show(fragmentManager, "VoiceTranslateBottomDialog")
            }
        }
    }
}
