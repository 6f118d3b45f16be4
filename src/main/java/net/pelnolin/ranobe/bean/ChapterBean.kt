/*
 * Holds one chapter's ids, display date, timestamp, read and added flags and an optional download
 * date. It moves through Parcels via CREATOR and the Parcel constructor, and can also go through
 * Java serialization. Both Parcel sides use one fixed field order, so a change to one must be
 * matched in the other.
 */
package net.pelnolin.ranobe.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.Date

data class ChapterBean(
        val id: String,
        val chapter: String,
        val date: String?,
        val timestamp: Long,
        var flagRead: Boolean = false,
        var flagAdded: Boolean = false,
        val downloadedDate: Date? = null
) : Parcelable, Serializable {
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readLong(),
            parcel.readInt() > 0,
            parcel.readInt() > 0,
            parcel.readLong().let { if (it < 0) null else Date(it) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(chapter)
        parcel.writeString(date)
        parcel.writeLong(timestamp)
        parcel.writeInt(if (flagRead) 1 else 0)
        parcel.writeInt(if (flagAdded) 1 else 0)
        // Writes epoch milliseconds, or -1 when downloadedDate is null, as the marker the
        // constructor checks for.
        parcel.writeLong(downloadedDate?.let { it.time } ?: -1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChapterBean> {
        override fun createFromParcel(parcel: Parcel): ChapterBean {
            return ChapterBean(parcel)
        }

        override fun newArray(size: Int): Array<ChapterBean?> {
            return arrayOfNulls(size)
        }
    }

}
