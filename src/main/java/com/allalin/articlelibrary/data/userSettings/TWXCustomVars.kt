package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.net.Uri

import org.json.JSONObject

/**
 * Custom variables that a publication's web content sets (tp-set-custom-vars://?name=value&...)
 * and reads back (tp-get-custom-vars), kept per project across runs.
 */
class TWXCustomVars private constructor() {

    /**
     * Stores each query parameter of the link; true when the link set at least one variable.
     */
    fun process(context: Context, uri: Uri, projectId: String): Boolean {
        // A link with no query sets nothing, writes nothing and returns false.
        val names = uri.queryParameterNames
        val editor = preferences(context, projectId).edit()
        for (name in names) {
            // A name repeated in one link stores only its first value. A later link overwrites
            // earlier values of the same name.
            editor.putString(name, uri.getQueryParameter(name))
        }
        editor.apply()
        return names.isNotEmpty()
    }

    /**
     * Every stored value is a string, so the JSON holds strings only.
     */
    fun customVars(context: Context, projectId: String): JSONObject = JSONObject(preferences(context, projectId).all)

    private fun preferences(context: Context, projectId: String) =
        context.getSharedPreferences("custom_vars_$projectId", Context.MODE_PRIVATE)

    companion object {
        val instance = TWXCustomVars()
    }
}
