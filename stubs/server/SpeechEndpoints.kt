// Stands in for the speech-to-text service that MediaUploadHelper.recognizeSpeech posts a recording to (no package of it is served).
package com.dorvolor.server

/**
 * J22 voice to text: POST speech/recognition/conversation/cognitiveservices/v1?language=..&format=detailed
 * with the recording as the body and the subscription key in the header "Ocp-Apim-Subscription-Key".
 * There is no recognizer here: the words are what the recording carries as text (what the device's
 * microphone stand-in captured). The answer is the service's JSON: RecognitionStatus "Success" with
 * DisplayText (the words, as a sentence) and NBest, or "NoMatch" when the recording holds no words;
 * HTTP 401 without a key, 400 without a language.
 */
object SpeechEndpoints {
    fun register(routes: Routes) {
        routes.post("speech/recognition/conversation/cognitiveservices/v1", needsUser = false, signed = false, handler = ::recognize)
    }

    private fun recognize(call: Call): Reply {
        if (call.header("Ocp-Apim-Subscription-Key").isNullOrBlank()) return Reply.status(401, "Missing subscription key")
        val language = call.param("language")?.trim()
        if (language.isNullOrEmpty()) return Reply.status(400, "Missing language")
        // The speech service transcribes the audio, but this stub takes the body's UTF-8 text as
        // the words.
        val words = heard(call.body)
        if (words.isEmpty()) return Reply.Plain(linkedMapOf("RecognitionStatus" to "NoMatch", "Offset" to 0, "Duration" to 0))
        val display = words.replaceFirstChar { it.uppercase() }.let { if (it.last() in ".?!") it else "$it." }
        // Here Offset is always 0, Confidence always 0.9 and Duration is counted from words, where
        // the service measures them from the audio.
        return Reply.Plain(
            linkedMapOf(
                "RecognitionStatus" to "Success",
                "Offset" to 0,
                "Duration" to words.split(' ').size * 4_000_000L,
                "DisplayText" to display,
                "NBest" to listOf(linkedMapOf("Confidence" to 0.9, "Lexical" to words.lowercase(), "Display" to display))
            )
        )
    }

    /** The words a recording carries: its printable text, spaces folded; none for binary sound. */
    private fun heard(audio: ByteArray): String {
        val text = String(audio, Charsets.UTF_8)
        if (text.any { it == '\uFFFD' || (it.isISOControl() && !it.isWhitespace()) }) return ""
        return text.trim().replace(Regex("\\s+"), " ")
    }
}
