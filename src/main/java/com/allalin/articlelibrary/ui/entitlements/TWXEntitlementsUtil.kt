package com.allalin.articlelibrary.ui.entitlements

import android.content.Context
import android.net.Uri
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit

/**
 * Addresses of the project's entitlement server: its entitlementsUrl with the action in "do"
 * (signin_form, signin, signin_succeeded, signin_error), the app and device, the collection asked
 * for, and one more value (the token, or the error to show).
 */
object TWXEntitlementsUtil {

    fun urlForAction(project: TWXProject, collection: TWXCollection?, action: String, context: Context?): String {
        return urlForAction(project, collection, action, null, null, context)
    }

    /**
     * Parameters are appended in this order: do, app_id and udid when there is a context,
     * collection_id when there is a collection, and then the extra pair. For example, action
     * "signin" with key "token" and value "abc" ends in do=signin&…&token=abc. The pair is added
     * only when key is non-null and value is non-empty.
     */
    fun urlForAction(project: TWXProject, collection: TWXCollection?, action: String, key: String?, value: String?, context: Context?): String {
        val builder = Uri.parse(project.entitlementsUrl ?: "").buildUpon().appendQueryParameter("do", action)
        if (context != null) {
            builder.appendQueryParameter("app_id", TWXReaderSettings.appIdentifier(context))
            builder.appendQueryParameter("udid", TWXDeviceKit.getUUID(context))
        }
        if (collection != null) {
            builder.appendQueryParameter("collection_id", collection.id)
        }
        if (key != null && !value.isNullOrEmpty()) {
            builder.appendQueryParameter(key, value)
        }
        return builder.build().toString()
    }
}
