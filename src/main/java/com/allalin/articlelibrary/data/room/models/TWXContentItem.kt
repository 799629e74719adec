/*
 * A Room entity row for one content item, also passed between Android components as a Parcelable
 * and Serializable. Most of its logic maps the item to files on disk. localFolder resolves,
 * through a database lookup of the linked target item, a cached "<base>/<id>/v<version>" folder.
 * localPath, localFolderPath, zipPath, isDownloaded, validationErrors, updateDiskUsage and
 * clearDiskCache all build on that folder, and localURL repeats the same resolution. Because
 * localFolder and localURL throw on the main thread, every caller of these helpers must run on a
 * background thread. writeToParcel and Creator share one field order that must stay in step.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.Serializable
import java.util.Date
import java.util.UUID

/**
 * Rows live in content_items keyed by id; the three SerializedName keys map the JSON names "text",
 * "image" and "previewImage" onto the three maps.
 */
@Entity(tableName = "content_items")
 data class TWXContentItem(
        @PrimaryKey var id: String,
        var projectId: String?,
        var collectionId: String?,
        var cellStyleId: String?,
        var targetContentItemId: String?,
        var targetCollectionId: String?,
        var name: String?,
        var title: String?,
        var articleUrl: String?,
        var sharingText: String?,
        var isFree: Boolean,
        var isMostRecent: Boolean,
        var productIdentifier: String?,
        var contentSize: Long,
        var contentVersion: Long,
        var lastVisit: Date?,
        var showInToc: Boolean,
        var showInBrowse: Boolean,
        var showInDetail: Boolean,
        var hasContent: Boolean,
        var contentData: String?,
        var contentUrlString: String?,
        var contentType: String?,
        var contentTemplate: String?,
        @SerializedName("text") var textLibrary: Map<String, String>?,
        @SerializedName("image") var imageLibrary: Map<String, String>?,
        @SerializedName("previewImage") var previewImageLibrary: Map<String, String>?,
        var diskUsage: Long,
        var sortOrder: Long,
        var purchaseTitle: String?,
        var purchaseInfo: String?,
        var publishedOn: Int?) : Parcelable, Serializable {

    /**
     * Cache filled on the first localFolder call and never cleared in this class, so later changes
     * to contentVersion or targetContentItemId do not move the folder on the same instance. It is
     * not written to the parcel, so an unparcelled copy resolves it again.
     */
    @Ignore
    private var localFolder: String? = null

    /**
     * A random UUID is drawn once per instance, so repeated calls on one object return the same
     * temp path, while a new instance (for example one read back from a parcel) gets a different
     * one.
     */
    @Ignore
    private var localTempPath: String? = null

    /**
     * Room is told to skip this constructor and use the primary one. Defaults are an empty id,
     * isFree, showInToc, showInBrowse and hasContent true, isMostRecent and showInDetail false,
     * zero numbers and null everywhere else.
     */
    @Ignore
    constructor() : this("", null, null,
            null, null, null, null,
            null, null, null, true, false, null, 0, 0,
            null, true, true, false, true,
            null, null, null, null, null, null, null,
            0, 0, null, null, null)

    /**
     * Same defaults as the no-argument constructor, with only the id filled in.
     */
    @Ignore
    constructor(id: String) : this(id, null, null,
            null, null, null, null,
            null, null, null, true, false, null, 0, 0,
            null, true, true, false, true,
            null, null, null, null, null, null, null,
            0, 0, null, null, null)

    /**
     * Deletes the parent of the version folder, which removes every version of this id: for
     * "<base>/abc/v3", the whole "<base>/abc" including v1 and v2 goes. It then recreates an empty
     * v3, so the item's folder still exists afterwards. It must run off the main thread because
     * localFolder does.
     */
    fun clearDiskCache(context: Context) {
        TWXFileKit.deleteItem(File(localFolder(context)).parent)
        TWXFileKit.createDirectory(localFolder(context))
    }

    /**
     * The parcel carries no file descriptors, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only part of the fields are compared: flags, sizes, versions, contentData,
     * previewImageLibrary, diskUsage and publishedOn are left out, and hashCode leaves them out too.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TWXContentItem) {
            return false
        }

        return this.sortOrder == other.sortOrder &&
                this.id == other.id &&
                this.projectId == other.projectId &&
                this.collectionId == other.collectionId &&
                this.cellStyleId == other.cellStyleId &&
                this.targetContentItemId == other.targetContentItemId &&
                this.targetCollectionId == other.targetCollectionId &&
                this.name == other.name &&
                this.title == other.title &&
                this.articleUrl == other.articleUrl &&
                this.sharingText == other.sharingText &&
                this.productIdentifier == other.productIdentifier &&
                this.lastVisit == other.lastVisit &&
                this.contentUrlString == other.contentUrlString &&
                this.contentType == other.contentType &&
                this.contentTemplate == other.contentTemplate &&
                this.purchaseTitle == other.purchaseTitle &&
                this.purchaseInfo == other.purchaseInfo &&
                this.textLibrary == other.textLibrary &&
                this.imageLibrary == other.imageLibrary
    }

    /**
     * Looks up the "cover" key in the full-size library, never the preview one; the result is null
     * both when the library is null and when it has no cover entry.
     */
    fun getCoverImageUrl(withSize: Boolean, width: Int, height: Int): String? {
        return if (imageLibrary != null) getImage("cover", withSize, width, height, false) else null
    }

    fun getImage(key: String?,
                 withSize: Boolean,
                 width: Int,
                 height: Int,
                 preferPreview: Boolean): String? {
        // The preview library is used only when asked for and non-empty. If it is non-empty but
        // lacks the key, the result is null; there is no fall back to imageLibrary.
        val imgName = when {
            preferPreview && !previewImageLibrary.isNullOrEmpty() -> previewImageLibrary?.get(key)
            else -> imageLibrary?.get(key)
        }

        if (imgName != null) {
            // The stored name is parsed as a URI so a query parameter can be added. An existing
            // query is kept: "img.jpg?v=2" with width 300 and height 200 becomes
            // "img.jpg?v=2&size=300".
            val builder: Uri.Builder = Uri.parse(imgName).buildUpon()
            if (withSize) {
                // The larger side is sent, so 300x200 and 200x300 both request size 300; equal
                // sides take height, which is the same value.
                val size = if (width > height) width else height
                builder.appendQueryParameter("size", size.toString())
            }
            return builder.build().toString()
        }
        return null
    }

    /**
     * An empty targetContentItemId counts as no target, so the item's own id is used: with target
     * "" and id "a", targetId is "a".
     */
    val targetId: String
        get() {
            return if (targetContentItemId?.isNotEmpty() == true) targetContentItemId!! else id
        }

    // The name that links to this item, as in "tp-pagelink://<name>"; the id when it has none.
    fun getLink(): String? = name ?: id

    // A tile of the browse grid that opens an article rather than another collection.
    fun isBrowseTile(): Boolean = showInBrowse && targetCollectionId.isNullOrEmpty()

    /**
     * imageLibrary must be non-null when this is called.
     */
    fun hasImage(key: String?): Boolean {
        return imageLibrary!!.containsKey(key)
    }

    /**
     * Standard 31-multiplier combination of the fields that equals compares; a null field adds 0.
     */
    override fun hashCode(): Int {
        // Each field added to equals needs a matching line here, or two equal items could land in
        // different hash buckets.
        var result = id.hashCode()
        result = 31 * result + (projectId?.hashCode() ?: 0)
        result = 31 * result + (collectionId?.hashCode() ?: 0)
        result = 31 * result + (cellStyleId?.hashCode() ?: 0)
        result = 31 * result + (targetContentItemId?.hashCode() ?: 0)
        result = 31 * result + (targetCollectionId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (articleUrl?.hashCode() ?: 0)
        result = 31 * result + (sharingText?.hashCode() ?: 0)
        result = 31 * result + (productIdentifier?.hashCode() ?: 0)
        result = 31 * result + (lastVisit?.hashCode() ?: 0)
        result = 31 * result + (contentUrlString?.hashCode() ?: 0)
        result = 31 * result + (contentType?.hashCode() ?: 0)
        result = 31 * result + (contentTemplate?.hashCode() ?: 0)
        result = 31 * result + (textLibrary?.hashCode() ?: 0)
        result = 31 * result + (imageLibrary?.hashCode() ?: 0)
        result = 31 * result + sortOrder.hashCode()
        result = 31 * result + (purchaseTitle?.hashCode() ?: 0)
        result = 31 * result + (purchaseInfo?.hashCode() ?: 0)
        return result
    }

    /**
     * The path is a single file for pdf, image and movie and the version folder otherwise. The six
     * listed types also need hasFiles to succeed. Any other type, webviewer included, counts as
     * downloaded once the path exists.
     */
    fun isDownloaded(context: Context): Boolean {
        val path = localPath(context)

        if (!TWXFileKit.fileExists(path)) {
            return false
        }

        return when (this.contentType) {
            "pdf" -> TWXFileKit.hasFiles(path)
            "article" -> TWXFileKit.hasFiles(path)
            "indesign-article" -> TWXFileKit.hasFiles(path)
            "image" -> TWXFileKit.hasFiles(path)
            "movie" -> TWXFileKit.hasFiles(path)
            "embedded-webviewer" -> TWXFileKit.hasFiles(path)
            else -> true
        }
    }

    /* item is highlightable unless it is a placeholder or a web viewer */
    val isHighlightable: Boolean
        get() = when (contentType) {
            "placeholder" -> false
            "webviewer" -> false
            "embedded-webviewer" -> false
            else -> true
        }

    /**
     * Movies are left out even though isDownloaded checks them like the packaged types, and
     * zipPath gives them no ".zip" suffix.
     */
    val isPackaged: Boolean
        get() = when (this.contentType) {
            "pdf" -> true
            "article" -> true
            "indesign-article" -> true
            "image" -> true
            "embedded-webviewer" -> true
            else -> false
        }

    /**
     * Checks run from cheapest to costliest: free, then the store's purchase state, then a
     * purchase registered in preferences. productIdentifier must be set for any non-free item. The
     * context is needed only when the store check fails.
     */
    fun isPurchased(context: Context?): Boolean {
        if (isFree) return true
        if (TWXInAppPurchasesKit.productIdentiferIsPurchased(productIdentifier!!)) return true
        if (TWXPreferences.isRegisteredAsPurchase(productIdentifier, context!!)) return true
        return false
    }

    /**
     * Blocks the main thread because the first call may query the database.
     */
    fun localFolder(context: Context): String {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw RuntimeException("THIS CAN NOT BE CALLED FROM THE MAIN THREAD!!!")
        }

        if (localFolder == null) {
            val basePath = TWXFileKit.localPath(context)
            var id = targetId
            var version = contentVersion

            val target = targetContentItemId
            // Items that link to another item share that item's folder, named from the target's
            // own id and version. With id "a", version 2 and target "b" at version 5, the folder
            // is "<base>/b/v5". If "b" is not in the database, targetId "b" is kept with this
            // item's version, giving "<base>/b/v2".
            if (target != null && target.isNotEmpty()) {
                val db: TWXDatabase = TWXDatabaseHelper.getDatabase(context)!!;
                val targetItem: TWXContentItem? = db.itemDao()!!.getById(targetContentItemId)
                if (targetItem != null) {
                    id = targetItem.id
                    version = targetItem.contentVersion
                }
            }
            localFolder = "$basePath/$id/v$version"
        }
        return localFolder!!
    }

    /**
     * Joins with a single "/", so path is expected to be relative: "index.json" gives
     * "<folder>/index.json".
     */
    fun localFolderPath(path: String, context: Context): String {
        return localFolder(context) + "/" + path
    }

    /**
     * pdf, image and movie content is one file inside the version folder. Every other type keeps
     * its content loose in the folder itself.
     */
    fun localPath(context: Context): String {
        return when (contentType) {
            "pdf" -> "${localFolder(context)}/content.pdf"
            "image" -> "${localFolder(context)}/content.jpg"
            "movie" -> "${localFolder(context)}/movie.mp4"
            else -> localFolder(context)
        }
    }

    fun localTempPath(context: Context?): String {
        if (localTempPath == null) {
            // The temp folder sits beside the version folders under the target id, e.g.
            // "<base>/b/<uuid>". Unlike localFolder it does no database lookup and has no
            // main-thread check.
            localTempPath = TWXFileKit.localPath(context!!) + "/" + targetId + "/" + UUID.randomUUID()
        }
        return localTempPath!!
    }

    /**
     * Builds the path afresh instead of using the cached localFolder, and applies the same target
     * lookup, so a missing target again keeps this item's version. Other types default to
     * "<base>/<id>/v<version>/index.html", images included. pdf and movie point at their single
     * file, while webviewer and online-article return contentData as is, which may be null. The
     * context must be non-null once the path is built.
     */
    fun localURL(context: Context?): String? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw RuntimeException("THIS CAN NOT BE CALLED FROM THE MAIN THREAD!!!")
        }

        val type = contentType
        var id = targetId
        var version = contentVersion

        val target = targetContentItemId

        if (target != null && target.isNotEmpty()) {
            if (!targetContentItemId.isNullOrEmpty()) {
                val db: TWXDatabase = TWXDatabaseHelper.getDatabase(context)!!;
                val targetItem: TWXContentItem? = db.itemDao()!!.getById(targetContentItemId)
                if (targetItem != null) {
                    id = targetItem.id
                    version = targetItem.contentVersion
                }
            }
        }

        val basePath = TWXFileKit.localPath(context!!)
        var url: String? = "$basePath/$id/v$version/index.html"

        if (type == "pdf" || type == "movie") {
            url = localPath(context)
        }

        if (type == "webviewer") {
            url = contentData
        }

        if (type == "online-article") {
            url = contentData
        }
        return url
    }

    fun mayBeDeleted(database: TWXDatabase): Boolean {
        /* If item is not pointing to another item then its safe to delete it */
        if (targetId == id) {
            return true
        }

        /* If linked to other content items than its not safe to delete it */
        val countOfItems = database.itemDao()!!.getByCountOfTarget(targetId)
        // The count must be non-null. A count of 0 or 1 allows deletion, and 2 or more blocks it
        // because other items still share the target's folder.
        if (countOfItems!! > 1) {
            return false
        }
        return true
    }

    fun updateDiskUsage(context: Context) {
        // Only updates the field in memory; persisting it to the database is left to the caller.
        diskUsage = TWXFileKit.fileSize(localFolder(context))
    }

    /**
     * Only templated items are validated. The JSON definition is checked before the rendered HTML,
     * so the first missing file decides the message. null means either valid or no template.
     */
    fun validationErrors(context: Context): String? {
        val defJSONFile =
                localFolderPath("index.json", context)

        val defHTMLFile =
                localFolderPath("index.html", context)

        if (contentTemplate != null && contentTemplate!!.isNotEmpty()) {
            if (!TWXFileKit.fileExists(defJSONFile)) {
                return "Failed to determine template"
            }
            if (!TWXFileKit.fileExists(defHTMLFile)) {
                return "Failed to render template"
            }
        }
        return null
    }

    /**
     * Field order here must match Creator.createFromParcel exactly, since a parcel holds no names.
     * Booleans go as 1/0 ints, and the cached local and temp paths are not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(projectId)
        dest.writeString(collectionId)
        dest.writeString(cellStyleId)
        dest.writeString(targetContentItemId)
        dest.writeString(targetCollectionId)
        dest.writeString(name)
        dest.writeString(title)
        dest.writeString(articleUrl)
        dest.writeString(sharingText)
        dest.writeInt(if (isFree) 1 else 0)
        dest.writeInt(if (isMostRecent) 1 else 0)
        dest.writeString(productIdentifier)
        dest.writeLong(contentSize)
        dest.writeLong(contentVersion)
        // Written as a Serializable so a null date survives the round trip.
        dest.writeSerializable(lastVisit)
        dest.writeInt(if (showInToc) 1 else 0)
        dest.writeInt(if (showInBrowse) 1 else 0)
        dest.writeInt(if (showInDetail) 1 else 0)
        dest.writeInt(if (hasContent) 1 else 0)
        dest.writeString(contentData)
        dest.writeString(contentUrlString)
        dest.writeString(contentType)
        dest.writeString(contentTemplate)

        // Each map is a presence flag, then its size, then key/value pairs. {"a":"x"} writes 1, 1,
        // "a", "x", and an empty map writes 1, 0, which keeps it distinct from null (0).
        val text = textLibrary
        if (text == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(text.size)
            for ((key, value) in text) {
                dest.writeString(key)
                dest.writeString(value)
            }
        }

        val image = imageLibrary
        if (image == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(image.size)
            for ((key, value) in image) {
                dest.writeString(key)
                dest.writeString(value)
            }
        }

        val previewImage = previewImageLibrary
        if (previewImage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(previewImage.size)
            for ((key, value) in previewImage) {
                dest.writeString(key)
                dest.writeString(value)
            }
        }

        dest.writeLong(diskUsage)
        dest.writeLong(sortOrder)
        dest.writeString(purchaseTitle)
        dest.writeString(purchaseInfo)

        val publish = publishedOn
        // A null publishedOn is a single 0. Otherwise a 1 comes before the value, so a stored 0 is
        // not taken for null.
        if (publish == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(publish)
        }
    }

    /**
     * Single-file types return their file path unchanged. Folder types get ".zip" added, so
     * "<base>/a/v2" becomes "<base>/a/v2.zip".
     */
    fun zipPath(context: Context): String {
        val path = localPath(context)
        when (contentType) {
            "pdf" -> {
            }
            "image" -> {
            }
            "movie" -> {
            }
            else -> return "$path.zip"
        }
        return path
    }

    /**
     * Reads fields back in writeToParcel's order. The id must be non-null. The last argument reads
     * the publishedOn flag and then the value only when the flag is non-zero.
     */
    class Creator : Parcelable.Creator<TWXContentItem> {
        override fun createFromParcel(parcel: Parcel): TWXContentItem {
            return TWXContentItem(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readSerializable() as Date?,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),

                    when (parcel.readInt()) {
                        0 -> null
                        else -> {
                            val textLibrary: MutableMap<String, String> = mutableMapOf()
                            // The range end is read once, before the loop, so the size is consumed
                            // before any pair.
                            for (i in 0 until parcel.readInt()) {
                                // The key expression runs before the value expression, which
                                // matches writeToParcel writing each key before its value.
                                textLibrary[parcel.readString()!!] = parcel.readString()!!
                            }
                            textLibrary
                        }
                    },

                    when (parcel.readInt()) {
                        0 -> null
                        else -> {
                            val imageLibrary: MutableMap<String, String> = mutableMapOf()
                            for (i in 0 until parcel.readInt()) {
                                // Same flag, size and pair layout as the text library.
                                imageLibrary[parcel.readString()!!] = parcel.readString()!!
                            }
                            imageLibrary
                        }
                    },

                    when (parcel.readInt()) {
                        0 -> null
                        else -> {
                            val previewImageLibrary: MutableMap<String, String> = mutableMapOf()
                            for (i in 0 until parcel.readInt()) {
                                // Same layout again for the preview images, the last map in the
                                // parcel.
                                previewImageLibrary[parcel.readString()!!] = parcel.readString()!!
                            }
                            previewImageLibrary
                        }
                    },

                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null)
        }

        /**
         * Gives Parcel an empty typed array to fill when it reads a list of items.
         */
        override fun newArray(size: Int): Array<TWXContentItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<TWXContentItem> = Creator()
    }
}
