package com.allalin.allalin

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * A zip file on disk, extracted with java.util.zip. Archives with a password are not supported.
 */
class ZipArchive(private val path: String) {

    /**
     * Hears how far an extraction is, in percent of the bytes to extract.
     */
    fun interface ProgressListener {
        fun onProgress(progress: Long)
    }

    /**
     * Extracts every entry below destination, keeping files that are already there unless
     * overwrite is set, and reports the progress after each entry.
     */
    fun extractAll(destination: String, overwrite: Boolean, password: String, listener: ProgressListener) {
        ZipFile(path).use { zip ->
            val entries = zip.entries().toList()
            // An entry of unknown size reports -1 and counts as 0; the floor of 1 keeps an archive
            // of only empty entries from dividing by zero.
            val total = entries.sumOf { maxOf(it.size, 0L) }.coerceAtLeast(1L)
            var extracted = 0L
            val root = File(destination).canonicalPath + File.separator
            for (entry in entries) {
                val file = File(destination, entry.name)
                // A name with "../" would land outside the destination; the added separator keeps
                // a sibling such as "out2" from passing for "out".
                if (!(file.canonicalPath + File.separator).startsWith(root)) {
                    throw IOException("Entry is outside the destination: ${entry.name}")
                }
                if (entry.isDirectory) {
                    file.mkdirs()
                } else if (overwrite || !file.exists()) {
                    file.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> file.outputStream().use { input.copyTo(it) } }
                }
                extracted += maxOf(entry.size, 0L)
                // E.g. entries of 30 and 70 bytes report 30, then 100.
                listener.onProgress(extracted * 100 / total)
            }
        }
    }
}
