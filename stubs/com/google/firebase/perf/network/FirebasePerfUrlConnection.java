// Stand-in for com.google.firebase:firebase-perf's FirebasePerfUrlConnection (not served by the
// registry). The real one wraps a connection to time it; this one hands the connection back as is.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    /**
     * The connection is returned unchanged; Firebase Performance wraps HTTP connections to time
     * them.
     */
    public static Object instrument(Object connection) {
        return connection;
    }

    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }

    public static Object getContent(URL url) throws IOException {
        return url.getContent();
    }
}
