/*
 * Bundles a series with its chapter list so both travel together in one Parcel or Java
 * serialization stream. The series is written as a nested parcelable and the chapters as a typed
 * list, and the parcel constructor reads them back in that same order.
 */
package net.pelnolin.ranobe.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Holder object to ease passing around a series with a list of chapters object.
 */
data class SeriesChaptersBean(
    val series: SeriesBean,
    val chapters: MutableList<ChapterBean> = ArrayList()
) : Parcelable, Serializable {

    /**
     * Both reads use !!, so a parcel lacking the series or the list throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(SeriesBean::class.java.classLoader)!!,
        parcel.createTypedArrayList(ChapterBean)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(series, flags)
        parcel.writeTypedList(chapters)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SeriesChaptersBean> {
        override fun createFromParcel(parcel: Parcel): SeriesChaptersBean {
            return SeriesChaptersBean(parcel)
        }

        override fun newArray(size: Int): Array<SeriesChaptersBean?> {
            return arrayOfNulls(size)
        }
    }
}
