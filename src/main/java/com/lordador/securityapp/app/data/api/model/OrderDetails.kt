package com.lordador.securityapp.app.data.api.model

import android.os.Parcel
import android.os.Parcelable

data class OrderDetails(
    val title: String,
    val subTitle: String?,
    val summary: String?,
    val detailTitle: String?,
    val attributes: Array<OrderAttribute>
) : Parcelable {
    /**
     * Sorted on each access: Gson builds orders without running the constructor, so a stored or
     * lazy value would be missing. sortedBy is stable, so attributes with equal sortOrder keep
     * their array order.
     */
    val sortedAttributes
        get() = attributes.sortedBy { it.sortOrder }

    /**
     * Mirrors writeToParcel: four strings, then the attribute count and that many OrderAttribute
     * entries. The !! throws if title arrived as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        Array(parcel.readInt()) { OrderAttribute(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subTitle)
        parcel.writeString(summary)
        parcel.writeString(detailTitle)
        parcel.writeInt(attributes.size)
        attributes.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OrderDetails> {
        override fun createFromParcel(parcel: Parcel): OrderDetails {
            return OrderDetails(parcel)
        }

        override fun newArray(size: Int): Array<OrderDetails?> {
            return arrayOfNulls(size)
        }
    }
}
