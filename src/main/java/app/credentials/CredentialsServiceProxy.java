/*
 * Gives the credentials service binder a typed wrapper; all call handling lives in RemoteProxy,
 * and this class only fixes the descriptor.
 */
package app.credentials;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Client-side proxy of the Play services credentials service (ICredentialsService), the copy of
 * play-services-auth's internal.auth-api.zbt that CredentialsClient hands out. Calls go through
 * RemoteProxy with this interface's descriptor.
 */
public final class CredentialsServiceProxy extends RemoteProxy implements IInterface {

    /**
     * Package-private, so only app.credentials code wraps binders.
     */
    CredentialsServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
    }
}
