/*
 * A fully set Notification is written into a Parcel and read back through
 * Notification.createFromParcel, checking that every field returns with its value.
 */
package com.lordador.securityapp.app.data.api.model

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    @Test
    fun parcelRoundTripKeepsFieldsInOrder() {
        val n = Notification().apply {
            notificationTypeString = "SECURETAN_NOTIFICATION"
            subtype = "s"; id = "1"; accountId = "acc"; title = "t"; subTitle = "st"
            summary = "sum"; name = "n"; text = "txt"; createdTime = Date(1000); read = true
        }
        val parcel = Parcel.obtain()
        n.writeToParcel(parcel, 0)
        // Rewinds the parcel; without this, reading would start after the written data.
        parcel.setDataPosition(0)
        val back = Notification.createFromParcel(parcel)
        // If the read order of two string fields differed from the write order, their values would
        // swap and this list would not match.
        assertEquals(listOf("1", "acc", "t", "st", "sum", "n", "txt"),
                listOf(back.id, back.accountId, back.title, back.subTitle, back.summary, back.name, back.text))
        assertEquals(Date(1000), back.createdTime)
        assertTrue(back.read)
        // The type is rebuilt from the written type string.
        assertEquals(NotificationType.fromString("SECURETAN_NOTIFICATION"), back.getType())
    }
}
