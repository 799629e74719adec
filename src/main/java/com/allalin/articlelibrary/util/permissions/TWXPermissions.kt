package com.allalin.articlelibrary.util.permissions

import android.content.Context
import android.content.pm.PackageManager

object TWXPermissions {
    /**
     * Whether the app's manifest asks for the advertising id permission.
     */
    fun isAdIdPermissionSet(context: Context): Boolean {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        // requestedPermissions is null when the manifest asks for none, which gives false.
        return info.requestedPermissions?.contains("com.google.android.gms.permission.AD_ID") == true
    }
}
