// Stands in for the app's server's translation (translate.json, a machine translation service that cannot be had here).
package com.dorvolor.server

/**
 * J25: translate.json (text, target): the text word by word into the target language (en, es, fr,
 * de) through a small glossary; a word it does not hold stays as it is, and so do spaces and marks.
 * A blank text or an unknown target is refused.
 */
object TranslateEndpoints {
    /** Each row: one word in en, es, fr, de. */
    private val glossary = listOf(
        listOf("hello", "hola", "bonjour", "hallo"),
        listOf("friend", "amigo", "ami", "freund"),
        listOf("good", "buenos", "bon", "guten"),
        listOf("morning", "días", "matin", "morgen"),
        listOf("thanks", "gracias", "merci", "danke"),
        listOf("yes", "sí", "oui", "ja"),
        listOf("no", "no", "non", "nein"),
        listOf("see", "ver", "voir", "sehen"),
        listOf("you", "tú", "toi", "du"),
        listOf("tomorrow", "mañana", "demain", "morgen"),
        listOf("my", "mi", "mon", "mein"),
        listOf("water", "agua", "eau", "wasser")
    )
    private val languages = listOf("en", "es", "fr", "de")

    fun register(routes: Routes) {
        routes.post("translate.json") { call ->
            val text = call.required("text")
            val to = languages.indexOf(call.required("target").lowercase().substringBefore('-').substringBefore('_'))
            if (to < 0) return@post Reply.fail(400, "Unsupported language")
            Reply.ok(translate(text, to))
        }
    }

    private fun translate(text: String, to: Int): String = Regex("\\p{L}+").replace(text) { word ->
        val row = glossary.firstOrNull { row -> row.any { it.equals(word.value, ignoreCase = true) } }
            ?: return@replace word.value
        val out = row[to]
        if (word.value[0].isUpperCase()) out.replaceFirstChar { it.uppercase() } else out
    }
}
