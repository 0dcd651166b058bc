/*
 * Parcels a bare Errors.ErrorType value as an identity key followed by the constant's name, or a
 * null string when the value is null. read resolves a key seen earlier from the identity
 * collection. Otherwise it looks the constant up by name with Enum.valueOf and stores it under the
 * key from the stream. Unlike the other two wrappers it reserves no slot first, because the
 * constant has no nested fields to read.
 */
package com.lordador.securityapp.app.data.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

import org.parceler.ParcelerRuntimeException;

public class Errors$ErrorType$$Parcelable
    implements Parcelable, ParcelWrapper<Errors.ErrorType>
{

    public Errors.ErrorType errorType$$0;
    public final static Parcelable.Creator<Errors$ErrorType$$Parcelable> CREATOR = new Creator<Errors$ErrorType$$Parcelable>() {


        @Override
        public Errors$ErrorType$$Parcelable createFromParcel(Parcel parcel) {
            return new Errors$ErrorType$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Errors$ErrorType$$Parcelable[] newArray(int size) {
            return new Errors$ErrorType$$Parcelable[size] ;
        }

    }
    ;

    public Errors$ErrorType$$Parcelable(Errors.ErrorType type) {
        this.errorType$$0 = type;
    }

    @Override
    public Errors.ErrorType getParcel() {
        return errorType$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(errorType$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Errors.ErrorType type, Parcel parcel, int flags, IdentityCollection identity) {
        int identityKey = identity.getKey(type);
        if (identityKey != -1) {
            parcel.writeInt(identityKey);
        } else {
            identityKey = identity.put(type);
            parcel.writeInt(identityKey);
            // A null type is written as a null string, and read maps that back to null instead of
            // calling Enum.valueOf.
            parcel .writeString((type == null) ? null : type.name());
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

    public static Errors.ErrorType read(Parcel parcel, IdentityCollection identity) {
        Errors.ErrorType value;
        int existingId = parcel.readInt();
        if (identity.containsKey(existingId)) {
            if (identity.isReserved(existingId)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Errors.ErrorType) identity.get(existingId);
            }
        } else {
            // Enum.valueOf throws IllegalArgumentException when the stored name matches no current
            // constant.
            String typeName = parcel.readString();
            value = ((typeName == null) ? null : Enum.valueOf(Errors.ErrorType.class, typeName));
            identity.put(existingId, value);
            return value;
        }
    }

}
