/*
 * Carries one title string through a Parcel: writeToParcel writes it, and ParcelCreator reads it
 * back with readString.
 */
package app.ui.expandable

import android.os.Parcel
import android.os.Parcelable

class TitleParcel(var title: String) : Parcelable {

    class ParcelCreator : Parcelable.Creator<TitleParcel> {
        override fun createFromParcel(parcel: Parcel): TitleParcel {
            return TitleParcel(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TitleParcel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
