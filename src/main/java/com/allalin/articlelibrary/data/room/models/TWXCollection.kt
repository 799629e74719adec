/*
 * Stores a collection as a row of the Room table "collections" and passes it between Android
 * components as a Parcelable with a hand-written format. The item list is held only in memory.
 * Room ignores it and the parcel format skips it, so callers must attach items with
 * setContentItems before the tile getters return anything. writeToParcel and
 * Creator.createFromParcel must keep the same field order and the same presence flags. isPurchased
 * checks the free flag first, then the in-app purchase kit, then saved preferences.
 */
package com.allalin.articlelibrary.data.room.models

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit

/**
 * Each constructor property becomes a column and id is the primary key. Properties without a
 * ColumnInfo name, such as name and title, use the property name as the column name.
 */
@Entity(tableName = "collections")
@SuppressLint("ParcelCreator")
data class TWXCollection(@PrimaryKey var id: String,
                         @ColumnInfo(name = "paid_collection_id") var paidCollectionId: String? = null,
                         @ColumnInfo(name = "preview_collection_id") var previewCollectionId: String? = null,
                         @ColumnInfo(name = "collection_style_id") var collectionStyleId: String? = null,
                         @ColumnInfo(name = "project_id") var projectId: String? = null,
                         var name: String? = null,
                         var title: String? = null,
                         @ColumnInfo(name = "is_free") var isFree: Boolean? = null,
                         @ColumnInfo(name = "is_most_recent") var isMostRecent: Boolean = false,
                         @ColumnInfo(name ="is_root") var isRoot: Boolean = false,
                         @ColumnInfo(name ="requires_entitlements") var requiresEntitlements: Boolean = false,
                         @ColumnInfo(name ="product_identifier") var productIdentifier: String? = null,
                         @ColumnInfo(name ="sort_mode") var sortMode: String? = null,
                         @ColumnInfo(name ="open_collection_as") var openCollectionAs: String? = null,
                         @ColumnInfo(name ="previous_open_collection_as") var previousOpenCollectionAs: String? = null,
                         @ColumnInfo(name ="sort_order") var sortOrder: Long = 0,
                         @ColumnInfo(name ="purchase_title") var purchaseTitle: String? = null,
                         @ColumnInfo(name ="purchase_info") var purchaseInfo: String? = null,
                         @ColumnInfo(name ="is_offline") var isOffline: Boolean = false,
                         @ColumnInfo(name ="is_atomic") var isAtomic: Boolean = false,
                         @ColumnInfo(name ="published_on") var publishedOn: Int? = null,
                         @ColumnInfo(name ="created_on") var createdOn: Int? = null,
                         @ColumnInfo(name ="is_hamburger_menu") var isHamburgerMenu: Boolean = false): Parcelable {

    // Builds a collection from an id alone. Every other argument is passed explicitly with the
    // same null, false or 0 default the primary constructor declares.
    constructor(id: String) : this(id, null, null, null, null, null, null, null, false, false, false, null, null,
                                   null, null, 0L, null, null, false, false, null, null, false)

    // The collection's items, when the one who loaded the collection also loaded them.
    @Ignore
    private var contentItems: List<TWXContentItem>? = null

    // Returns null, not an empty list, until setContentItems is called. Collections rebuilt from a
    // parcel or a database row therefore start with null here.
    fun getContentItems(): List<TWXContentItem>? = contentItems

    // Replaces the whole list, and passing null clears it. The tile getters below read whatever
    // list is set at the time they are called.
    fun setContentItems(items: List<TWXContentItem>?) {
        contentItems = items
    }

    // Returns the first item whose isBrowseTile() is true. It is null when items were never set or
    // when none match.
    val firstBrowseTile: TWXContentItem?
        get() = contentItems?.firstOrNull { it.isBrowseTile() }

    // The first item that opens another collection.
    val firstCollectionTile: TWXContentItem?
        get() = contentItems?.firstOrNull { !it.targetCollectionId.isNullOrEmpty() }

    // A collection is enabled once it is published: it has no publish time (seconds) in the future.
    fun isEnabled(): Boolean = publishedOn == null || publishedOn!! <= System.currentTimeMillis() / 1000

    // A collection opened "as detail" shows its items in the full readers.
    fun supportsFullReaders(): Boolean = openCollectionAs.equals("detail", ignoreCase = true)

    companion object {
        // JvmField exposes CREATOR as a public static field, which is where the Android parcel
        // framework looks for it.
        @JvmField
        val CREATOR: Parcelable.Creator<TWXCollection> = Creator()
    }

    class Creator : Parcelable.Creator<TWXCollection> {
        override fun createFromParcel(`in`: Parcel): TWXCollection {
            val id = `in`.readString()
            val paidCollectionId = `in`.readString()
            val previewCollectionId = `in`.readString()
            val collectionStyleId = `in`.readString()
            val projectId = `in`.readString()
            val name = `in`.readString()
            val title = `in`.readString()
            // isFree is nullable, so the writer puts a presence int first: 0 means null and no
            // value follows. Otherwise a second int holds the boolean. For example, false is
            // written as 1 then 0, read back as present, then 0 != 0 gives false.
            val isFree = when (`in`.readInt()) {
                          0 -> null
                          else -> `in`.readInt() != 0 }

            val isMostRecent = `in`.readInt() != 0
            val isRoot = `in`.readInt() != 0
            val requiresEntitlements = `in`.readInt() != 0
            val productIdentifier = `in`.readString()
            val sortMode = `in`.readString()
            val openCollectionAs = `in`.readString()
            val previousOpenCollectionAs = `in`.readString()
            val sortOrder = `in`.readLong()
            val purchaseTitle = `in`.readString()
            val purchaseInfo = `in`.readString()
            val isOffline = `in`.readInt() != 0
            val isAtomic = `in`.readInt() != 0
            // Uses the same presence scheme as isFree. A null publishedOn is written as a single
            // 0, so this branch returns null without reading another int, which keeps the later
            // fields aligned.
            val publishedOn = when (`in`.readInt()) {
                               0 -> null
                               else -> `in`.readInt()}

            val createdOn = when (`in`.readInt()) {
                             0 -> null
                             else -> `in`.readInt()}

            val isHamburgerMenu = `in`.readInt() != 0

            // The writer always writes id first. If the string at that position is null, the `!!`
            // throws instead of building a collection.
            return TWXCollection(id!!, paidCollectionId, previewCollectionId,
                                 collectionStyleId, projectId, name,
                                 title, isFree, isMostRecent, isRoot,
                                 requiresEntitlements, productIdentifier,
                                 sortMode, openCollectionAs,
                                 previousOpenCollectionAs,
                                 sortOrder, purchaseTitle, purchaseInfo,
                                 isOffline, isAtomic, publishedOn, createdOn,
                                 isHamburgerMenu)
        }

        /**
         * The framework fills this array itself, so every slot starts as null.
         */
        override fun newArray(size: Int): Array<TWXCollection?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    // A free collection returns true before productIdentifier or context is touched. For any other
    // collection, productIdentifier and context must be non-null or the `!!` throws. The
    // preference result is compared with true, so a null answer counts as not purchased.
    fun isPurchased(context: Context?): Boolean {
        if (isFree == true) {
            return true
        }

        if (TWXInAppPurchasesKit.productIdentiferIsPurchased(productIdentifier!!)) {
            return true
        }

        return if (TWXPreferences.isRegisteredAsPurchase(productIdentifier, context!!) == true) {
            true
        } else
            false
    }

    // Must write fields in exactly the order createFromParcel reads them. Booleans go out as 1 or
    // 0, and contentItems is not written.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(paidCollectionId)
        dest.writeString(previewCollectionId)
        dest.writeString(collectionStyleId)
        dest.writeString(projectId)
        dest.writeString(name)
        dest.writeString(title)
        // Writes the presence flag, then the value, matching the two reads in createFromParcel.
        when (isFree) {
        null -> dest.writeInt(0)
        else -> {
            dest.writeInt(1)
            dest.writeInt(if (isFree!!) 1 else 0)
                }
            }
        dest.writeInt(if (isMostRecent)  1 else 0)
        dest.writeInt(if (isRoot) 1 else 0)
        dest.writeInt(if (requiresEntitlements) 1 else 0)
        dest.writeString(productIdentifier)
        dest.writeString(sortMode)
        dest.writeString(openCollectionAs)
        dest.writeString(previousOpenCollectionAs)
        // sortOrder is the only long and is read back with readLong. Writing it as an int would
        // shift every field read after it.
        dest.writeLong(sortOrder)
        dest.writeString(purchaseTitle)
        dest.writeString(purchaseInfo)
        dest.writeInt(if (isOffline) 1 else 0)
        dest.writeInt(if (isAtomic) 1 else 0)
        // A null publishedOn writes only the 0 flag. A value writes 1 followed by the seconds
        // value.
        when (publishedOn) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(publishedOn!!)
            }
        }
        when (createdOn) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(createdOn!!)
            }
        }
        // This is the last field in the format. A new field must be added at the same position on
        // both the write side and the read side.
        dest.writeInt(if (isHamburgerMenu) 1 else 0)

    }
}
