/*
 * A Parcelable value for a subtopic; checked is its only mutable field. writeToParcel and CREATOR
 * must keep the same order: id, name, path, exclusions, then checked as an int.
 */
package com.dorbeza.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A subtopic of a Your News [Topic]: a section the reader can follow on its own.
 */
class SubTopic(
    val id: String?,
    val name: String?,
    val path: String?,
    val pathExclusions: List<String>?,
    var checked: Boolean = false
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(path)
        dest.writeStringList(pathExclusions)
        // checked is written as 1 or 0 and read back as true only for 1.
        dest.writeInt(if (checked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubTopic> {
            // Reads in writeToParcel's order. A null exclusion list written by writeStringList
            // comes back as null.
            override fun createFromParcel(source: Parcel) = SubTopic(
                source.readString(), source.readString(), source.readString(),
                source.createStringArrayList(), source.readInt() == 1
            )

            // Sized for Parcelable array creation; every entry starts null.
            override fun newArray(size: Int): Array<SubTopic?> = arrayOfNulls(size)
        }
    }
}
