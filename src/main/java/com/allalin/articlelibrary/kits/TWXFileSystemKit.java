/*
 * Reports storage figures for the volume holding the app's external files directory, read through
 * StatFs. usedDiskSpace is total minus free, and any failure, including a missing external
 * directory, makes a figure 0.
 */
package com.allalin.articlelibrary.kits;

import android.content.Context;
import android.os.StatFs;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class TWXFileSystemKit {
    public static final TWXFileSystemKit INSTANCE = new TWXFileSystemKit();

    private TWXFileSystemKit() {
    }

    private static long freeDiskSpace(Context context) {
        try {
            File externalFilesDir = context.getExternalFilesDir(null);
            Intrinsics.checkNotNull(externalFilesDir);
            String path = externalFilesDir.getPath();
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long totalDiskSpace(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            File externalFilesDir = context.getExternalFilesDir(null);
            Intrinsics.checkNotNull(externalFilesDir);
            String path = externalFilesDir.getPath();

            StatFs stat = new StatFs(path);
            return stat.getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long usedDiskSpace(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The two figures come from separate StatFs reads. For example, 64,000,000,000 total and
        // 20,000,000,000 free give 44,000,000,000 used; if only the total read fails, the result
        // is negative.
        return totalDiskSpace(context) - freeDiskSpace(context);
    }
}
