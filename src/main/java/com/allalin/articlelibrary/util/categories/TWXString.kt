package com.allalin.articlelibrary.util.categories

import java.util.Locale

object TWXString {
    /**
     * Strips trim from both ends, as often as it stands there: "/intro/3/" by "/" gives "intro/3".
     */
    fun trimStringByString(string: String, trim: String): String {
        var result = string
        // An empty trim would never stop matching, so both loops check for it.
        while (trim.isNotEmpty() && result.startsWith(trim)) result = result.substring(trim.length)
        while (trim.isNotEmpty() && result.endsWith(trim)) result = result.substring(0, result.length - trim.length)
        return result
    }

    /**
     * Puts the text library's values in place of their {key} placeholders; other placeholders stay.
     */
    fun remapString(template: String?, textLibrary: Map<*, String?>?): String {
        var result = template ?: ""
        // "Hi {name}" with name → "Ann" gives "Hi Ann"; a null value removes the placeholder.
        textLibrary?.forEach { (key, value) -> result = result.replace("{$key}", value ?: "") }
        return result
    }

    fun toTitleCase(string: String): String =
        string.split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.titlecase(Locale.getDefault()) } }

    fun safeEmptyString(string: String?): String = string ?: ""
}
