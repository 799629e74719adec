/*
 * Holds a collection's layout settings as a Room row that can also be passed between screens.
 * @JvmOverloads lets Java code build one from the id alone, which gives one column, no padding or
 * spacing, and nulls elsewhere.
 */
package com.allalin.articlelibrary.data.room.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * How a collection lays out its cells (table collection_styles).
 */
data class TWXCollectionStyle @JvmOverloads constructor(
    var id: String,
    var projectId: String? = null,
    var numberOfColumns: Int = 1,
    var allowSwipingInDetailView: Boolean = false,
    var showScrollbars: Boolean = false,
    var paddingTop: Float = 0f,
    var paddingRight: Float = 0f,
    var paddingBottom: Float = 0f,
    var paddingLeft: Float = 0f,
    var spacingHorizontal: Int = 0,
    var spacingVertical: Int = 0,
    var scrollDirection: String? = null,
    var backgroundColor: String? = null,
    var textColor: String? = null,
    var backgroundImage: String? = null
) : Parcelable, Serializable {

    override fun describeContents(): Int = 0

    /**
     * Parcels the whole object through Java serialization, and CREATOR reads it back and casts it,
     * so every field must stay Serializable or writing fails.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TWXCollectionStyle> = object : Parcelable.Creator<TWXCollectionStyle> {
            override fun createFromParcel(parcel: Parcel) = parcel.readSerializable() as TWXCollectionStyle
            override fun newArray(size: Int): Array<TWXCollectionStyle?> = arrayOfNulls(size)
        }
    }
}
