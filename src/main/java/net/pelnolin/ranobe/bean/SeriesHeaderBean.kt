/*
 * A parcelable ISeries carrying only a name, written as a single string.
 */
package net.pelnolin.ranobe.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Header bean. Only has one attr: the name.
 */
data class SeriesHeaderBean(val name: String) : ISeries, Parcelable {

    /**
     * Reads back the one string that writeToParcel wrote; a null there throws through !!.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        // Zero, as the parcel holds no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SeriesHeaderBean> {
        override fun createFromParcel(parcel: Parcel): SeriesHeaderBean {
            return SeriesHeaderBean(parcel)
        }

        override fun newArray(size: Int): Array<SeriesHeaderBean?> {
            return arrayOfNulls(size)
        }
    }
}
