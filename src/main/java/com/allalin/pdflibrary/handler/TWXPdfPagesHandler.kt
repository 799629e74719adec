package com.allalin.pdflibrary.handler

import android.content.Context

/** The last read page of each PDF, by path, in the shared preferences file "TWXPdfPages". */
object TWXPdfPagesHandler {
    private const val PREFERENCES = "TWXPdfPages"

    fun includePageStatus(path: String, page: Int, context: Context) {
        // Keyed by path, so the same document at another path has no stored page; apply writes
        // asynchronously.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(path, page).apply()
    }

    fun getPageStatus(path: String, context: Context, defaultPage: Int): Int {
        // defaultPage comes back when no page was stored for the path.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(path, defaultPage)
    }
}
