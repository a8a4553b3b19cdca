/*
 * Carries a scan's page paths and details between screens as a Parcelable. createFromParcel must
 * read the fields in exactly the order writeToParcel writes them, with qrtext last.
 */
package com.ly.scan.virtuoso.dao

import android.os.Parcel
import android.os.Parcelable

/**
 * The pages of one scan and what they are, handed between screens.
 */
class Photo(
    var paths: MutableList<String>?,
    var type: String? = null,
    var title: String? = null,
    var cardType: String? = null,
    var level: Int = 0,
    var creatTime: Long = 0
) : Parcelable {

    /**
     * Declared outside the constructor, so createFromParcel sets it after building the object.
     */
    var qrtext: String? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null list is written as -1, and createStringArrayList reads it back as null.
        dest.writeStringList(paths)
        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(cardType)
        dest.writeInt(level)
        dest.writeLong(creatTime)
        dest.writeString(qrtext)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so the Parcelable lookup finds it as a static field.
     */
    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(source: Parcel): Photo {
            val photo = Photo(
                source.createStringArrayList(), source.readString(), source.readString(),
                source.readString(), source.readInt(), source.readLong()
            )
            photo.qrtext = source.readString()
            return photo
        }

        override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
    }
}
