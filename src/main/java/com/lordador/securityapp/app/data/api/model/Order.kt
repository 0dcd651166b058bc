/*
 * Carries one order notification, filled by Gson under the serialized JSON names, and moves it
 * through an Android Parcel. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so both must change together.
 */
package com.lordador.securityapp.app.data.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class Order(
    val id: String,
    val language: String,
    val createdTime: Date?,
    @SerializedName("notificationType")
    val notificationTypeString: String?,
    val read: Boolean?,
    val readTime: Date?,
    val secTanTitle: String?,
    val secTan: String?,
    @SerializedName("tanStatusCode")
    val tanStatusCodeString: String,
    @SerializedName("orders")
    val orderDetails: Array<OrderDetails>
) : Parcelable {

    /**
     * Converted from the raw string on each read rather than stored, so it always matches
     * notificationTypeString.
     */
    val notificationType: NotificationType?
        get() = NotificationType.fromString(notificationTypeString)

    val tanStatusCode get() = TanStatusCode.fromString(tanStatusCodeString)

    /**
     * The !! calls throw if a non-null field comes back null; the count read first sizes the
     * details array, and OrderDetails(parcel) reads each element.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as Date?,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readSerializable() as Date?,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        Array(parcel.readInt()) { OrderDetails(parcel) },
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(language)
        parcel.writeSerializable(createdTime)
        parcel.writeString(notificationTypeString)
        // A nullable Boolean is written as a flag int, then the value: null writes 0, true writes
        // 1 then 1, and false writes 1 then 0.
        if (read != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (read) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeSerializable(readTime)
        parcel.writeString(secTanTitle)
        parcel.writeString(secTan)
        parcel.writeString(tanStatusCodeString)
        // The count goes first, so the reader knows how many OrderDetails to read back.
        parcel.writeInt(orderDetails.size)
        orderDetails.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Order?> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
