package app.credentials;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A base proxy class for the mechanics of calling remote methods.
 *
 */
public class RemoteProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Always recycles both parcels, so the caller must not touch data afterwards. Flags 0 makes a
     * blocking two-way call. readException rethrows an exception reported by the remote side.
     */
    protected final void transactAndRead(int method, Parcel data) throws RemoteException {
        int flags = 0;
        Parcel response = Parcel.obtain();
        try {
            binder.transact(method, data, response, flags);
            response.readException();
        } finally {
            data.recycle();
            response.recycle();
        }
    }

    /**
     * Create a new Parcel object prepended with the interface token
     * for the remote class.
     */
    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }
}
