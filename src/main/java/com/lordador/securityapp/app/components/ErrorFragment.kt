/*
 * Shows an error title and message handed to the fragment as arguments. The caller puts an
 * ErrorData under the key "error" in the arguments Bundle. onCreate reads it back from the parcel,
 * and onViewCreated copies its two strings into the text views of the inflated layout. ErrorData
 * writes and reads its fields in the same order, title then message, which is what lets the parcel
 * round trip.
 */
package com.lordador.securityapp.app.components

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.resources.ResourceIds
import com.lordador.securityapp.R

class ErrorFragment : Fragment()
{
        class ErrorData(parcel: Parcel) : Parcelable
        {
                var title : String

                var message : String


                // The write order here must match the read order in init, or title and message
                // come back swapped after unparcelling.
                override fun writeToParcel(parcel: Parcel, flags: Int)
                {
                        parcel.writeString(title)
                        parcel.writeString(message)
                }

                override fun describeContents(): Int
                {
                        return 0
                }

                class ErrorDataCreator : Parcelable.Creator<ErrorData>
                {
                        override fun createFromParcel(parcel: Parcel): ErrorData
                        {
                                return ErrorData(parcel)
                        }

                        override fun newArray(size: Int): Array<ErrorData?>
                        {
                                return arrayOfNulls(size)
                        }
                }

                init
                {
                        title = parcel.readString()
                        message = parcel.readString()
                }

                companion object
                {
                        // Android looks up a static field named CREATOR to rebuild the object, and
                        // @JvmField exposes this property as that static field instead of through
                        // a getter.
                        @JvmField
                        val CREATOR = ErrorDataCreator()
                }
        }

        /**
         * Stays null when the fragment has no arguments or no "error" entry, and the text views
         * then receive null text.
         */
        private var error : ErrorData? = null

        override fun onCreate(savedInstanceState : Bundle?)
        {
                super.onCreate(savedInstanceState)

                val args = arguments
                if (args != null)
                {
                        error = args.getParcelable<ErrorData>("error")
                }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View?
        {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                return inflater.inflate(R.layout.fragment_error, container, false)
        }

        override fun onDestroyView()
        {
                super.onDestroyView()
        }

        override fun onViewCreated(view : View, savedInstanceState : Bundle?)
        {
                super.onViewCreated(view, savedInstanceState)

                view.findViewById<TextView>(ResourceIds.error_title).text = error?.title
                view.findViewById<TextView>(ResourceIds.error_message).text = error?.message

        }
}
