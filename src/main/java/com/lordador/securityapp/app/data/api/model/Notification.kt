/*
 * Notification record filled from JSON by Gson and passed between Android components as a
 * Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR is what the platform uses to rebuild instances.
 */
package com.lordador.securityapp.app.data.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

class Notification() : Parcelable {
    /**
     * The JSON key notificationType maps to this raw string; getType turns it into the enum.
     */
    @SerializedName("notificationType")
    var notificationTypeString: String = "ACCOUNT_NOTIFICATION"
    var subtype: String = "incoming_booking"
    lateinit var id: String
    lateinit var accountId: String
    lateinit var title: String
    lateinit var subTitle: String
    lateinit var summary: String
    lateinit var name: String
    lateinit var text: String
    lateinit var createdTime: Date
    var read: Boolean = false

    /**
     * Returns null when the string matches no NotificationType value, compared ignoring case.
     */
    fun getType() : NotificationType? {
        return NotificationType.fromString(notificationTypeString)
    }

    /**
     * Read order must stay in step with writeToParcel; adding a field means changing both.
     */
    constructor(parcel: Parcel) : this() {
        notificationTypeString = parcel.readString()
        subtype = parcel.readString()
        id = parcel.readString()
        accountId = parcel.readString()
        title = parcel.readString()
        subTitle = parcel.readString()
        summary = parcel.readString()
        name = parcel.readString()
        text = parcel.readString()
        // The date travels through Java serialization, so the slot must hold a Date for the cast
        // to succeed.
        createdTime = parcel.readSerializable() as Date
        // read travels as one byte: 1 for true, 0 for false.
        read = parcel.readByte() != 0.toByte()
    }

    /**
     * Every lateinit field must be set before this runs, since reading an unset one throws.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(notificationTypeString)
        parcel.writeString(subtype)
        parcel.writeString(id)
        parcel.writeString(accountId)
        parcel.writeString(title)
        parcel.writeString(subTitle)
        parcel.writeString(summary)
        parcel.writeString(name)
        parcel.writeString(text)
        parcel.writeSerializable(createdTime)
        parcel.writeByte(if (read) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Notification> {
        override fun createFromParcel(parcel: Parcel): Notification {
            return Notification(parcel)
        }

        override fun newArray(size: Int): Array<Notification?> {
            return arrayOfNulls(size)
        }
    }
}
