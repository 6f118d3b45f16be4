/*
 * Holds a bookmarked series and moves it through Android Parcels. writeToParcel writes the seven
 * fields in declaration order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so any field change must be made on both sides.
 */
package net.pelnolin.ranobe.bean

import android.os.Parcel
import android.os.Parcelable

data class BookmarkSeriesBean(
        val source: String,
        val id: String,
        val name: String,
        val imageUrl: String? = null,
        var lastChapterId: String? = null,
        var hasUpdates: Boolean = false,
        var updatesCount: Int = 0
) : ISeries {
    /**
     * The reads mirror writeToParcel field by field. The !! on the first three matches the
     * non-null types of source, id and name.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() > 0,
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(source)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeString(lastChapterId)
        parcel.writeInt(if (hasUpdates) 1 else 0)
        parcel.writeInt(updatesCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookmarkSeriesBean> {
        override fun createFromParcel(parcel: Parcel): BookmarkSeriesBean {
            return BookmarkSeriesBean(parcel)
        }

        override fun newArray(size: Int): Array<BookmarkSeriesBean?> {
            return arrayOfNulls(size)
        }
    }

}
