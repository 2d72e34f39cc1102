/*
 * Rebuilds a Feature from a Parcel in SafeParcelable format by reading tagged fields up to the
 * object's end offset. It also allocates Feature arrays for the Parcelable framework.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FeatureCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the absolute parcel position where this object's
        // data ends.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults stand when a field is absent: name null, versionCode 0, longVersionCode
        // -1.
        long longVersionCode = -1L;
        int versionCode = 0;
        String name = null;
        while (parcel.dataPosition() < end) {
            int property = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(property)) {
                case 1:
                    name = SafeParcelReader.createString(parcel, property);
                    break;
                case 2:
                    versionCode = SafeParcelReader.readInt(parcel, property);
                    break;
                case 3:
                    longVersionCode = SafeParcelReader.readLong(parcel, property);
                    break;
                // Skips an unrecognised field id by its recorded length, so parcels carrying extra
                // fields still parse.
                default:
                    SafeParcelReader.skipUnknownField(parcel, property);
            }
        }

        // Throws if reading moved past the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new Feature(name, versionCode, longVersionCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Feature[size];
    }

}
