/*
 * Rebuilds a zaa from a parcel laid out as a tagged record, where each field begins with an int
 * header whose low 16 bits give its id. Ids 1, 2 and 3 fill the version code, result code and
 * Intent, and any other id is skipped. Fields absent from the parcel keep their zero or null
 * defaults.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zaa;

public final class ResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = Closeables.validateObjectHeader(parcel);
        int versionCode = 0;
        Intent intent = null;
        int resultCode = 0;
        // Reading continues until the position reaches the record's end, so field order does not
        // matter and a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (header & 0xFFFF) {
                case 1: {
                    versionCode = Closeables.readInt(parcel, header);
                    continue;
                }
                case 2: {
                    resultCode = Closeables.readInt(parcel, header);
                    continue;
                }
                case 3: {
                    intent = Closeables.createParcelable(parcel, header, Intent.CREATOR);
                    continue;
                }
                default: {
                    Closeables.skipUnknownField(parcel, header);
                    continue;
                }
            }
        }
        Closeables.ensureAtEnd(parcel, end);
        return new zaa(versionCode, resultCode, intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zaa[size];
    }
}
