/*
 * Parcels a single Errors.Error with the same identity-key scheme as the Errors wrapper, which
 * calls it once for each list entry and shares its identity collection. After the key come four
 * strings in a fixed order: path, backendErrorText, the errorType constant name, and errorCode.
 * The enum is stored by name and restored with Enum.valueOf, and a null name stands for a null
 * type, so read must consume the strings in exactly the order write produces them.
 */
package com.lordador.securityapp.app.data.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

import org.parceler.ParcelerRuntimeException;

public class Errors$Error$$Parcelable
    implements Parcelable, ParcelWrapper<Errors.Error>
{

    public Errors.Error error$$0;
    public final static Parcelable.Creator<Errors$Error$$Parcelable> CREATOR = new Creator<Errors$Error$$Parcelable>() {


        @Override
        public Errors$Error$$Parcelable createFromParcel(Parcel parcel) {
            return new Errors$Error$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Errors$Error$$Parcelable[] newArray(int size) {
            return new Errors$Error$$Parcelable[size] ;
        }

    }
    ;

    public Errors$Error$$Parcelable(Errors.Error error) {
        this.error$$0 = error;
    }

    @Override
    public Errors.Error getParcel() {
        return error$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(error$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Errors.Error error, Parcel parcel, int flags, IdentityCollection identity) {
        // A repeated Error instance in the same parcel is written only as its earlier key, so it
        // is encoded once.
        int identityKey = identity.getKey(error);
        if (identityKey != -1) {
            parcel.writeInt(identityKey);
        } else {
            identityKey = identity.put(error);
            parcel.writeInt(identityKey);
            parcel.writeString(error.path);
            parcel.writeString(error.backendErrorText);
            // Storing name() rather than the ordinal keeps old parcels valid if constants are
            // reordered; a name no longer present in ErrorType makes Enum.valueOf throw
            // IllegalArgumentException on read.
            parcel.writeString((error.errorType == null) ? null : error.errorType.name());
            parcel.writeString(error.errorCode);
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

    public static Errors.Error read(Parcel parcel, IdentityCollection identity) {
        int existingId = parcel.readInt();
        if (identity.containsKey(existingId)) {
            if (identity.isReserved(existingId)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Errors.Error) identity.get(existingId);
            }
        } else {
            // The slot is reserved before the fields are read, as in the Errors wrapper, so a
            // nested lookup of the same key during construction is reported as a loop.
            int reservedId = identity.reserve();
            Errors.Error value = new Errors.Error();
            identity.put(reservedId, value);
            // These reads must stay in the order of write: path, backendErrorText, type name,
            // errorCode.
            value.path = parcel.readString();
            value.backendErrorText = parcel.readString();
            String typeName = parcel.readString();
            value.errorType = ((typeName == null) ? null : Enum.valueOf(Errors.ErrorType.class, typeName));
            value.errorCode = parcel.readString();
            identity.put(existingId, value);
            return value;
        }
    }

}
