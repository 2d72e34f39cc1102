/*
 * Sends one HTTPS GET request and returns its status code and body text. The query map is turned
 * into key=value pairs joined by "&" and added to the base URL, then the headers collected through
 * addHeader are set on the connection. The response body is read as UTF-8 text into an
 * HttpResponse. Headers only take effect if they are added before execute is called.
 */
package app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import logging.Logger;

public class HttpGetRequest {
    private final String url;
    private final Map<String, String> queryParams;
    private final Map<String, String> headers;

    public HttpGetRequest(String url, Map<String,String> queryParams) {
        this.url = url;
        this.queryParams = queryParams;
        this.headers = new HashMap<>();
    }

    /**
     * Builds "k1=v1&k2=v2" in the map's iteration order, with keys and values appended exactly as
     * given; a null value gives "k=" and an empty map gives "".
     */
    private String buildQueryString(Map<String, String> params) {
        StringBuilder queryStringBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }

        Map.Entry<String, String> firstEntry = iterator.next();

        queryStringBuilder.append(firstEntry.getKey()).append("=")
                .append(firstEntry.getValue() != null ? firstEntry.getValue() : "");

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            queryStringBuilder.append("&").append(entry.getKey()).append("=")
                    .append(entry.getValue() != null ? entry.getValue() : "");
        }

        return queryStringBuilder.toString();
    }

    private String appendQuery(String url, Map<String, String> params) {
        String query = buildQueryString(params);
        if (query.isEmpty()) {
            return url;
        }

        if (url.contains("?")) {
            // URL already has query params
            if (url.endsWith("&")) {
                return url + query;
            } else {
                return url + "&" + query;
            }
        } else {
            // No existing query params
            return url + "?" + query;
        }
    }

    private String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        char[] buffer = new char[8192];
        StringBuilder out = new StringBuilder();
        int bytesRead;
        // read returns the number of chars filled, not bytes, and -1 at end of stream, so only the
        // filled part of the buffer is appended.
        while ((bytesRead = reader.read(buffer)) != -1) {
            out.append(buffer, 0, bytesRead);
        }
        return out.toString();
    }

    public HttpResponse execute() throws IOException {
        InputStream is = null;
        String responseData = null;
        int responseCode;
        HttpsURLConnection urlConnection = null;
        try {
            String fullUrl = appendQuery(url, queryParams);
            Logger.tag("HttpGetRequest").info("GET Request URL: " + fullUrl);

            URL requestUrl = new URL(fullUrl);
            urlConnection = (HttpsURLConnection) requestUrl.openConnection();
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            urlConnection.setRequestMethod("GET");

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();
            is = responseCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
            if (is != null) {
                responseData = readStream(is);
            }

        } finally {
            // Runs even when reading throws, so the stream is closed and the connection released;
            // the exception then propagates and no HttpResponse is built.
            if (is != null) {
                is.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return new HttpResponse(responseCode, responseData);

    }

    /**
     * Returns this so calls can be chained; adding the same header name again replaces the earlier
     * value.
     */
    public HttpGetRequest addHeader(String headerName, String headerValue) {
        headers.put(headerName, headerValue);
        return this;
    }

}
