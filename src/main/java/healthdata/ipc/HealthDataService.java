/*
 * Declares a Binder interface for a health data service with four calls, plus a Stub whose
 * asInterface gives back the in-process object when there is one and otherwise wraps the binder in
 * a Proxy. Each Proxy call writes the interface token, then its arguments via ParcelWriter and any
 * callback binder, and makes a blocking transact with a fixed code. It then rethrows a remote
 * exception through readException and recycles both parcels. Results come back through the
 * callbacks, except for getVersion's int.
 */
package healthdata.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.health.platform.client.permission.Permission;
import androidx.health.platform.client.request.ReadDataRangeRequest;
import androidx.health.platform.client.request.RequestContext;
import androidx.health.platform.client.service.IFilterGrantedPermissionsCallback;
import androidx.health.platform.client.service.IOnChangesListener;
import androidx.health.platform.client.service.IReadDataRangeCallback;

import java.util.List;

/**
 * Binder for Health Data IPC. A reduced copy of connect-client's AIDL IHealthDataService; the
 * callback binders are the library's own AIDL callback types.
 */
public interface HealthDataService extends IInterface {

  int getVersion() throws RemoteException;

  void requestPermissions(
      RequestContext requestContext,
      List<Permission> permissions,
      IFilterGrantedPermissionsCallback permissionsCallback)
      throws RemoteException;

  /** Reads the data range described by the given {@link ReadDataRangeRequest}. */
  void readDataRange(
      RequestContext requestContext, ReadDataRangeRequest request, IReadDataRangeCallback callback)
      throws RemoteException;

  void registerListener(RequestContext requestContext, IOnChangesListener listener)
      throws RemoteException;

  abstract class Stub extends Binder implements HealthDataService {

    /** Casts an IBinder to a HealthDataService interface, generating a proxy if needed. */
    public static HealthDataService asInterface(android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // Non-null only when the binder lives in this process under this descriptor, which must
      // match the token each Proxy call writes.
      IInterface iin =
          obj.queryLocalInterface("androidx.health.platform.client.service.IHealthDataService");
      if (((iin != null) && (iin instanceof HealthDataService))) {
        return (HealthDataService) iin;
      }
      // A cross-process binder gets a Proxy that marshals each call.
      return new Proxy(obj);
    }

    private static class Proxy implements HealthDataService {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void requestPermissions(
          RequestContext requestContext,
          List<Permission> permissions,
          IFilterGrantedPermissionsCallback permissionsCallback)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
          // ParcelWriter writes a presence marker before the object, so a null context is sent as
          // a single 0.
          ParcelWriter.writeParcelable(data, requestContext, 0);
          ParcelWriter.writeParcelableList(data, permissions, 0);
          // Sends the callback as a binder, so the service can call back into this process.
          data.writeStrongInterface(permissionsCallback);
          // The transaction code must match the service's numbering. Flags 0 make this a blocking
          // two-way call.
          remote.transact(23, data, reply, 0);
          // Throws on this side if the service wrote an exception into the reply.
          reply.readException();
        } finally {
          // The finally block returns both parcels to the pool, even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void readDataRange(
          RequestContext requestContext, ReadDataRangeRequest request, IReadDataRangeCallback callback)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
          ParcelWriter.writeParcelable(data, requestContext, 0);
          ParcelWriter.writeParcelable(data, request, 0);
          data.writeStrongInterface(callback);
          remote.transact(16, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void registerListener(RequestContext requestContext, IOnChangesListener listener)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
          ParcelWriter.writeParcelable(data, requestContext, 0);
          data.writeStrongInterface(listener);
          remote.transact(9, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
          remote.transact(1, data, reply, 0);
          reply.readException();
          // The version int follows the exception header in the reply.
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  /**
   * Static helpers that write nullable Parcelables and lists, each prefixed with a marker.
   */
  class ParcelWriter {
    private static <T extends Parcelable> void writeParcelableList(
        Parcel dest, List<T> list, int flags) {
      // A null list is written as -1. Otherwise the size comes first, then each element. Example:
      // two permissions give 2, then 1 and the body for each.
      if ((list == null)) {
        dest.writeInt(-1);
      } else {
        int size = list.size();
        dest.writeInt(size);
        for (int i = 0; (i < size); i++) {
          writeParcelable(dest, list.get(i), flags);
        }
      }
    }

    private static <T extends Parcelable> void writeParcelable(
        Parcel dest, T value, int parcelableFlags) {
      // 1 followed by the object's own fields, or a lone 0 for null.
      if ((value != null)) {
        dest.writeInt(1);
        value.writeToParcel(dest, parcelableFlags);
      } else {
        dest.writeInt(0);
      }
    }
  }
}
