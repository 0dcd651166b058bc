/*
 * Holds one labelled value of an order detail, ranked by sortOrder when OrderDetails sorts its
 * attributes, and copies itself through a Parcel.
 */
package com.lordador.securityapp.app.data.api.model

import android.os.Parcel
import android.os.Parcelable

data class OrderAttribute(
    val label: String,
    val sortOrder: Int,
    val value: String
) : Parcelable {
    /**
     * Reads label, sortOrder and value in the order writeToParcel writes them; a null string from
     * the parcel makes !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeInt(sortOrder)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OrderAttribute> {
        override fun createFromParcel(parcel: Parcel): OrderAttribute {
            return OrderAttribute(parcel)
        }

        override fun newArray(size: Int): Array<OrderAttribute?> {
            return arrayOfNulls(size)
        }
    }
}
