package app.credentials;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A base aidl 'Stub' class for the mechanics of implementing remote methods.
 *
 */
public class RemoteStub extends Binder implements IInterface {

    /**
     * attachInterface lets queryLocalInterface return this object to callers in the same process,
     * so those calls skip parceling.
     */
    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int method, Parcel data, Parcel response, int flags) throws RemoteException {
        if (method > 0xffffff) {
            // Codes above the user range are offered to the superclass first.
            if (super.onTransact(method, data, response, flags)) {
                return true;
            }
        } else {
            // Calls in the user code range are rejected unless the caller wrote this stub's
            // descriptor as the interface token. Higher codes that the superclass does not handle
            // reach handleTransact without this check.
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return handleTransact(method, data, response, flags);
    }

    protected boolean handleTransact(int method, Parcel data, Parcel response, int flags) {
        throw null;
    }
}
