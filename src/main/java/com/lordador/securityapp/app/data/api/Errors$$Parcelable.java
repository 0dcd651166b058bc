/*
 * Lets an Errors object travel inside an Android Parcel using the org.parceler identity scheme.
 * write emits an identity key first. An object already seen in this parcel is written as that key
 * alone, and a new one is followed by its fields. read consumes the same sequence: the key, then
 * the error-list size (-1 for null) with each entry delegated to Errors$Error$$Parcelable, then a
 * status-code flag and value. Both directions pass one IdentityCollection down to the nested Error
 * entries, and CREATOR and writeToParcel start a fresh one for each top-level parcel.
 */
package com.lordador.securityapp.app.data.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

import java.util.ArrayList;
import java.util.List;

import org.parceler.ParcelerRuntimeException;

public class Errors$$Parcelable
    implements Parcelable, ParcelWrapper<Errors>
{

    public Errors errors$$0;
    public final static Parcelable.Creator<Errors$$Parcelable> CREATOR = new Creator<Errors$$Parcelable>() {


        @Override
        public Errors$$Parcelable createFromParcel(Parcel parcel) {
            return new Errors$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Errors$$Parcelable[] newArray(int size) {
            return new Errors$$Parcelable[size] ;
        }

    }
    ;

    public Errors$$Parcelable(Errors errors) {
        this.errors$$0 = errors;
    }

    @Override
    public Errors getParcel() {
        return errors$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(errors$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Errors errors, Parcel parcel, int flags, IdentityCollection identity) {
        // getKey yields -1 for an instance not yet written with this identity collection;
        // otherwise the key alone is enough for the reader to resolve the earlier copy.
        int identityKey = identity.getKey(errors);
        if (identityKey != -1) {
            parcel.writeInt(identityKey);
        } else {
            identityKey = identity.put(errors);
            parcel.writeInt(identityKey);
            // A size of -1 marks a null list so the reader can restore null instead of an empty
            // list.
            if (errors.errors == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(errors.errors.size());
                for (Errors.Error errorItem : errors.errors) {
                    Errors$Error$$Parcelable.write(errorItem, parcel, flags, identity);
                }
            }
            // statusCode is a boxed Integer, so a flag int precedes it: null writes -1, while 404
            // writes the two ints 1 and 404.
            if (errors.statusCode == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(errors.statusCode);
            }
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

    public static Errors read(Parcel parcel, IdentityCollection identity) {
        int existingId = parcel.readInt();
        // A known key means this instance was already read earlier in the same parcel; a key that
        // is still reserved means its construction has not finished, which is a loop the reader
        // cannot resolve.
        if (identity.containsKey(existingId)) {
            if (identity.isReserved(existingId)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Errors) identity.get(existingId);
            }
        } else {
            // The new instance is registered under a reserved slot before its nested Error entries
            // are read. It is stored under the key taken from the stream only once every field is
            // filled.
            int reservedId = identity.reserve();
            Errors value = new Errors();
            identity.put(reservedId, value);
            int errorsSize = parcel.readInt();
            List<Errors.Error> listErrors = new ArrayList<Errors.Error>();
            // A negative size is the null marker written by write, so the list built above is
            // replaced by null.
            if (errorsSize >= 0) {
                for (int i = 0; i < errorsSize; i ++) {
                    listErrors.add(Errors$Error$$Parcelable.read(parcel, identity));
                }
            } else {
                listErrors = null;
            }
            value.errors = listErrors;
            // The flag is read first, and a second int is consumed only when the flag is
            // non-negative, mirroring write.
            if (parcel.readInt() < 0) {
                value.statusCode = null;
            } else {
                value.statusCode = parcel.readInt();
            }
            identity.put(existingId, value);
            return value;
        }
    }

}
