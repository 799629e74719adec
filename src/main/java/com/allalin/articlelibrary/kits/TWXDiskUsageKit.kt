/*
 * Measures several app storage folders (fonts, local content, cache, image cache) by adding up
 * file lengths recursively. Each size is formatted as readable text and then either passed to a
 * callback as labelled lines or logged. Each size getter returns null when its folder does not
 * exist. The callback report also skips entries that read "0".
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.text.TextUtils

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.core.TWXLogger

import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

object TWXDiskUsageKit {
    /**
     * @param context the application context
     * @return the readable size of the local content folder, or null if it doesn't exist
     */
    private fun getLocalSize(context: Context): String? {
        // The folder location comes from TWXFileKit; a missing folder yields null rather than "0".
        val localPath = TWXFileKit.localPath(context)
        val localFile = File(localPath)
        var localSize: String? = null
        if (localFile.exists()) {
            localSize = readableFileSize(getFolderSize(localFile))
        }
        return localSize
    }

    private fun getFontSize(context: Context): String? {
        val fontPath = TWXFileKit.fontsPath(context)
        val fontFile = File(fontPath)
        var fontSize: String? = null
        if (fontFile.exists()) {
            fontSize = readableFileSize(getFolderSize(fontFile))
        }
        return fontSize
    }

    private fun getCacheSize(context: Context): String? {
        val cachePath = TWXFileKit.cachePath(context)
        val cacheFile = File(cachePath)
        var cacheSize: String? = null
        if (cacheFile.exists()) {
            cacheSize = readableFileSize(getFolderSize(cacheFile))
        }
        return cacheSize
    }

    //Picasso
    private fun getPicassoSize(context: Context): String? {
        // filesDir.path has no trailing separator, so one is added before the package name.
        val imageCachePath = "${context.filesDir.path}/${context.applicationContext.packageName}/cache"
        val imageCacheFile = File(imageCachePath)
        var imageCacheSize: String? = null
        if (imageCacheFile.exists()) {
            imageCacheSize = readableFileSize(getFolderSize(imageCacheFile))
        }
        return imageCacheSize
    }

    /**
     * @param dir: fullyformed path
     */
    private fun getFolderSize(dir: File): Long {
        var size: Long = 0
        if (dir.isDirectory) {
            val files = dir.listFiles()
            if (files != null && files.size != 0) {
                for (file in files) {
                    size += getFolderSize(file)
                }
            }
            else return 0
        } else size = dir.length()

        return size
    }

    /**
     * The callback is called exactly once, synchronously, on the caller's thread.
     */
    fun diskUsageInfo(context: Context, completionCallback: TWXCallbackCompletion) {
        var info = ""
        val fontSize = getFontSize(context)
        //add font size
        if (!TextUtils.isEmpty(fontSize)) {
            // "0" is what readableFileSize returns for an empty or zero-byte folder.
            if (!fontSize.equals("0", ignoreCase = true)) {
                info += "AllalinCustomFonts: " + fontSize + "\n"
            }
        }
        //add repository size
        val localSize = getLocalSize(context)
        if (!TextUtils.isEmpty(localSize)) {
            if (!localSize.equals("0", ignoreCase = true)) {
                info += "TwixlContentRepository: " + localSize + "\n"

            }
        }
        //add media library cache size
        val cacheSize = getCacheSize(context)
        if(!TextUtils.isEmpty(cacheSize)) {
            if (!cacheSize.equals("0", ignoreCase = true)) {
                info += "AllalinCache: " + cacheSize + "\n"
            }
        }
        //add image library cache size
        val imageSize = getPicassoSize(context)
        if (!TextUtils.isEmpty(imageSize)) {
            if(!imageSize.equals("0", ignoreCase = true))
                info += "Image Cache: $imageSize\n"
         }

        // trim removes the trailing newline; the result is an empty string when no folder
        // qualified.
        completionCallback.complete(info.trim { it <= ' ' })
    }

    fun logDiskUsage(context: Context) {

        //add font size
        val fontSize: String? = getFontSize(context)
        // Unlike diskUsageInfo, this also logs folders whose size is "0".
        if(!TextUtils.isEmpty(fontSize))
            TWXLogger.info("AllalinCustomFonts: $fontSize")

        //add repository size
        val localSize : String? = getLocalSize(context)
        if(!TextUtils.isEmpty(localSize))
            TWXLogger.info("TwixlContentRepository: $localSize")

        //add media library cache size
        val cacheSize : String? = getCacheSize(context)
        if(!TextUtils.isEmpty(cacheSize))
            TWXLogger.info("AllalinCache: $cacheSize")

        //add image library cache size
        val imageSize : String? = getPicassoSize(context)
        if(!TextUtils.isEmpty(imageSize))
            TWXLogger.info("Image Cache: $imageSize")

    }


    /**
     * @param bytes: size in bytes
     */
    fun readableFileSize(bytes: Long): String {
        return try {
            // Zero or negative sizes return "0" before any logarithm is taken.
            if (bytes <= 0) return "0"

            val units = arrayOf("B", "kB", "MB", "GB", "TB")
            // The 1024-power unit index; for example, 1536 bytes gives 1.06, truncated to 1, so
            // the output is 1.5 kB. Sizes of 1024^5 bytes or more index past "TB", and the catch
            // returns "Failed".
            val digitGroups = (Math.log10(bytes.toDouble()) / Math.log10(1024.0)).toInt()

            // The English locale keeps the comma grouping and dot decimal on every device; for
            // example, 1023 bytes gives "1,023.0 B".
            val numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH) as DecimalFormat
            numberFormat.applyPattern("#,##0.0")

            val humanReadable = numberFormat.format(bytes / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]

            humanReadable
        } catch (e: Exception) {
            TWXLogger.error(e)
            "Failed"
        }
    }
}
