/*
 * Maps a Volley failure to the code string that the screens switch on.
 */
package app.database;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;

/**
 * Sorts a failed Volley request into the two cases the screens tell apart.
 */
public class ErrorMessages {

    /**
     * "1": the server was reached or timed out but gave no usable answer (server error, auth
     * failure, parse error, timeout), shown as "server not responding". "2": there is no network
     * connection (NoConnectionError and other NetworkErrors), shown as "no internet". A null
     * error counts as "2". The context is not needed for the decision.
     */
    public static String getErrorCode(VolleyError error, Context context) {
        // Volley's NoConnectionError extends NetworkError, so it lands here; TimeoutError and
        // ServerError do not, and give "1".
        if (error == null || error instanceof NetworkError) return "2";
        return "1";
    }
}
