/*
 * Holds one series' metadata and carries it through two formats: Android Parcel, via writeToParcel
 * and the parcel constructor, and Java object streams, via writeObject and readObject. Each pair
 * writes and reads the same fields in the same order, so that field order is the format.
 */
package net.pelnolin.ranobe.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

data class SeriesBean(
    var source: String,
    var offline: Boolean = false,
    var id: String,
    var name: String,
    var imageUrl: String? = null,
    var otherNames: String? = null,
    var genres: String? = null,
    var year: String? = null,
    var author: String? = null,
    var status: String? = null,
    var summary: String? = null
) : ISeries, Parcelable {

    /**
     * Rebuilds the bean in the exact order writeToParcel uses. The !! on source, id and name
     * throws if those slots held null, while the other seven fields may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(stream: ObjectInputStream) {
        // The reads must mirror writeObject step by step, because reordering shifts every later
        // read onto the wrong field.
        source = stream.readUTF()
        offline = stream.readBoolean()
        id = stream.readUTF()
        name = stream.readUTF()
        // Nullable fields use readObject, not readUTF, since writeUTF cannot take null; the cast
        // lets null through.
        imageUrl = stream.readObject() as String?
        otherNames = stream.readObject() as String?
        genres = stream.readObject() as String?
        year = stream.readObject() as String?
        author = stream.readObject() as String?
        status = stream.readObject() as String?
        summary = stream.readObject() as String?
    }

    @Throws(IOException::class)
    private fun writeObject(stream: ObjectOutputStream) {
        // writeUTF is used only for the four non-null fields. It fails on strings whose modified
        // UTF-8 form exceeds 65535 bytes.
        stream.writeUTF(source)
        stream.writeBoolean(offline)
        stream.writeUTF(id)
        stream.writeUTF(name)
        stream.writeObject(imageUrl)
        stream.writeObject(otherNames)
        stream.writeObject(genres)
        stream.writeObject(year)
        stream.writeObject(author)
        stream.writeObject(status)
        stream.writeObject(summary)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(source)
        // The boolean is stored as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        parcel.writeByte(if (offline) 1 else 0)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeString(otherNames)
        parcel.writeString(genres)
        parcel.writeString(year)
        parcel.writeString(author)
        parcel.writeString(status)
        parcel.writeString(summary)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SeriesBean> {
        override fun createFromParcel(parcel: Parcel): SeriesBean {
            return SeriesBean(parcel)
        }

        override fun newArray(size: Int): Array<SeriesBean?> {
            return arrayOfNulls(size)
        }
    }
}
