package app.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Client for the Play services credentials service. The two overridden strings are the service
 * interface descriptor and the action used to start it.
 * A copy of play-services-auth 20.7.0's internal credentials client (internal.auth-api.zbo). Its
 * options are the library's Auth.AuthCredentialsOptions, whose members are obfuscated there: the
 * field zba is the default options, zba() the options bundle and Builder.zba(String) sets the log
 * session id.
 */
public final class CredentialsClient extends GmsClient<IInterface> {

    private final Auth.AuthCredentialsOptions options;

    public CredentialsClient(Context context, Looper looper, ClientSettings clientSettings,
                             Auth.AuthCredentialsOptions credentialsOptions,
                             GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                             GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 68, clientSettings, connectionCallbacks, connectionFailedListener);

        // Null options fall back to DEFAULT, and CredentialsDefaults are applied on top. The
        // result is built once here and reused for every bundle.
        Auth.AuthCredentialsOptions.Builder builder = new Auth.AuthCredentialsOptions.Builder(credentialsOptions == null ? Auth.AuthCredentialsOptions.zba : credentialsOptions);
        builder.zba(CredentialsDefaults.create());
        options = new Auth.AuthCredentialsOptions(builder);
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return options.zba();
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 12800000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        // No binder means no service interface, so null is returned.
        if (binder == null) {
            return null;
        }

        // Must match the descriptor returned by getServiceDescriptor. An in-process proxy is reused; any other binder
        // is wrapped in a new proxy.
        IInterface localIInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        if (localIInterface instanceof CredentialsServiceProxy) {
            return (CredentialsServiceProxy) localIInterface;
        } else {
            return new CredentialsServiceProxy(binder);
        }
    }
}
