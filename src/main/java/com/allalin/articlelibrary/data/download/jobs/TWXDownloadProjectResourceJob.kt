package com.allalin.articlelibrary.data.download.jobs

import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSink
import okio.buffer
import okio.sink

import android.content.Context
import android.text.TextUtils

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.allalin.ZipArchive

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.HashMap

class TWXDownloadProjectResourceJob(private val context: Context, private val listener: IProjectResourcesDownloadListener) {

    var isRunning = false
        private set

    /**
     * Downloads and extracts a zip packaged with the project resources. Errors are reported to the listener.
     *
     * @param projectId The project id to download
     */
    fun run(projectId: String) {
        try {
            isRunning = true
            this.download(projectId)
        } catch (ex: Exception) {
            // Every failure, including the network and HTTP errors, reaches the listener as code
            // 404 with the exception itself, so its message is kept.
            listener.onError(404, ex)
        } finally {
            // Cleared in finally so isRunning is false again after both success and failure.
            isRunning = false
        }
    }

    /**
     * Downloads the resources zip and moves its fonts, images and templates into place
     *
     * @param project_id The project id to download
     * @throws Exception Something went wrong
     */
    @Throws(Exception::class)
    private fun download(project_id: String) {
        val context = context
        val dbResource = TWXDatabaseHelper.getDatabase(context)!!
        val fontsDao = dbResource.fontsDao()!!
        val customFonts = fontsDao.all

        val reachable = TWXHttpKit.isReachable(context)
        // Fails before any request is made when there is no network, using a localized message.
        if (!reachable) {
            val exceptionString = context.resources.getString(R.string.error_no_network_connection)
            throw RuntimeException(exceptionString)
        }

        val base = TWXRetrofitBase.getBaseValues(context) as HashMap<String, String?>

        // Report the checksums of fonts that are already downloaded.
        val installedFonts = ArrayList<String?>()
        if (!customFonts!!.isEmpty()) {
            for (font in customFonts) {
                // A font counts as installed only when it has a checksum and its file is present
                // on disk.
                if (font!!.checksum != null && font.isDownloaded(context)) {
                    installedFonts.add(font.checksum)
                }
            }
        }

        // The server receives the checksums of fonts already on disk as one comma-separated
        // string, and an empty string when none are installed.
        base["installed_fonts"] = TextUtils.join(",", installedFonts)

        val pair = ApplicationCalls.resources(context, project_id, base)
        val raw = pair.raw()
        val body = pair.body()
        val httpResponseCode = raw.code

        val wasSuccess = raw.isSuccessful
        if (!wasSuccess) {
            val error = raw.message + " " + body
            TWXLogger.error(error)
            throw Exception(raw.message)
        }

        if (wasSuccess) {
            val myRaw = raw
            val networkResponse = myRaw.networkResponse
            if (networkResponse != null) {
                val networkResponseCode = networkResponse.code
                // A 304 from the network means the server has nothing newer; the listener hears
                // onNothingChanged and the progress reaching 100 is skipped.
                if (networkResponseCode == 304) {
                    listener.onNothingChanged()
                    return
                }
            }

            // Any other success code, such as 204, is treated as an error, since only a 200
            // carries the zip body.
            if (httpResponseCode != 200) {
                throw RuntimeException("ERROR:($httpResponseCode)")
            }
            val dir = TWXFileKit.cachesPath("", context)
            val filePath = dir + "ziptemp-" + project_id
            val extractPath = dir + "filestemp-" + project_id
            val templatePath = TWXFileKit.templatesPath(context)
            val fontPath = TWXFileKit.fontsPath(context)
            val backgroundPath = TWXFileKit.backgroundImagesPath(context)
            // Make a ziptemp path and a temp path for the extracted files.
            if (!TWXFileKit.isDirectory(filePath)) TWXFileKit.createDirectory(filePath)

            if (!TWXFileKit.isDirectory(extractPath)) TWXFileKit.createDirectory(extractPath)

            if (!TWXFileKit.isDirectory(templatePath)) TWXFileKit.createDirectory(templatePath)

            if (!TWXFileKit.isDirectory(fontPath)) TWXFileKit.createDirectory(fontPath)

            if (!TWXFileKit.isDirectory(backgroundPath)) TWXFileKit.createDirectory(backgroundPath)

            val output = File("$filePath/temp.zip")
            // An old zip from an earlier run is removed so the download always starts from an
            // empty file.
            if (output.exists()) output.delete()

            val createResult = output.createNewFile()

            if (createResult) {
                val body2: ResponseBody = body as ResponseBody
                val source = body2.source()
                val stream = FileOutputStream(output, false)
                val sink: BufferedSink = stream.sink().buffer()
                val sinkBuffer: Buffer = sink.buffer

                val totalBytes = body2.contentLength()
                var totalBytesRead = 0L
                val bufferSize = 8 * 1024
                var bytesRead: Long = 0
                var lastProgress = -10
                // The download fills the first half of the progress range
                while ((source.read(sinkBuffer, bufferSize.toLong()).also { bytesRead = it }) != -1L) {
                    totalBytesRead += bytesRead
                    val progress = (50 * totalBytesRead / totalBytes).toDouble()
                    // Only the multiples 0, 20 and 40 are reported, each once; lastProgress
                    // starting at -10 lets the first 0 through.
                    if (progress % 20 == 0.0 && lastProgress != progress.toInt()) {
                        lastProgress = progress.toInt()
                        listener.onProgress(lastProgress)
                    }
                    // Writes full buffer segments to the file as they fill, so memory stays
                    // bounded; the remainder is written by the flush below.
                    sink.emitCompleteSegments()
                }
                sink.flush()
                sink.close()

                // Extract the zip file to the caches directory
                val archive = ZipArchive(output.absolutePath)
                archive.extractAll(extractPath, true, "") { progress ->
                    // Extraction progress is reported above the download's share
                    listener.onProgress((progress / 50 + 50).toInt())
                }

                // Remove zip temp directory
                TWXFileKit.deleteRecursive(dir + "ziptemp-" + project_id)

                // Move the extracted fonts
                val fonts = dir + "filestemp-" + project_id + "/custom-fonts"
                // listFiles returns null when the folder is absent from the archive, so that
                // resource type is skipped.
                if (File(fonts).listFiles() != null) {
                    for (file in File(fonts).listFiles()!!) {
                        val path = fontPath + "/" + file.name
                        // The result of renameTo is ignored, so a file that cannot be moved is
                        // lost when the temp directory is deleted below.
                        file.renameTo(File(path))
                    }
                }

                // Move the extracted background images
                val images = dir + "filestemp-" + project_id + "/images"
                if (File(images).listFiles() != null) {
                    for (file in File(images).listFiles()!!) {
                        val path = backgroundPath + "/" + file.name
                        file.renameTo(File(path))
                    }
                }

                // Move the extracted content templates
                val templates = dir + "filestemp-" + project_id + "/content-templates"
                if (File(templates).listFiles() != null) {
                    for (file in File(templates).listFiles()!!) {
                        val path = templatePath + "/" + file.name
                        file.renameTo(File(path))
                    }
                }

                // Remove file temp directory
                TWXFileKit.deleteRecursive(dir + "filestemp-" + project_id)

                source.close()

                // Close the response body
                body2.close()
            } else {
                throw RuntimeException("FILE NOT CREATED")
            }

            listener.onProgress(100)
        }
    }
}
