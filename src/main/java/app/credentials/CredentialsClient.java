package app.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.c_2;

import app.auth.CredentialsApi;
import app.client.ClientSettings;

/**
 * Client for the Play services credentials service. The two overridden strings are the service
 * interface descriptor and the action used to start it.
 */
public final class CredentialsClient extends c_2 {

    private final CredentialsApi.CredentialsOptions options;

    public CredentialsClient(Context context, Looper looper, ClientSettings clientSettings,
                             CredentialsApi.CredentialsOptions credentialsOptions,
                             GoogleApiClient.b_2 connectionCallbacks,
                             GoogleApiClient.c_2 connectionFailedListener) {
        super(context, looper, 68, clientSettings, connectionCallbacks, connectionFailedListener);

        // Null options fall back to DEFAULT, and CredentialsDefaults are applied on top. The
        // result is built once here and reused for every bundle.
        CredentialsApi.CredentialsOptions.CredentialsOptionsBuilder builder = new CredentialsApi.CredentialsOptions.CredentialsOptionsBuilder(credentialsOptions == null ? CredentialsApi.CredentialsOptions.DEFAULT : credentialsOptions);
        builder.setDefaults(CredentialsDefaults.create());
        options = new CredentialsApi.CredentialsOptions(builder);
    }

    @Override
    protected final Bundle F() {
        return options.toBundle();
    }

    @Override
    protected final String J() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String K() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int m() {
        return 12800000;
    }

    @Override
    protected final IInterface x(IBinder binder) {
        // No binder means no service interface, so null is returned.
        if (binder == null) {
            return null;
        }

        // Must match the descriptor returned by J. An in-process proxy is reused; any other binder
        // is wrapped in a new proxy.
        IInterface localIInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        if (localIInterface instanceof CredentialsServiceProxy) {
            return (CredentialsServiceProxy) localIInterface;
        } else {
            return new CredentialsServiceProxy(binder);
        }
    }
}
