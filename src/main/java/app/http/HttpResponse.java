package app.http;

/**
 * What HttpGetRequest.execute returns: the status code and the body text (null when the
 * connection gave no body stream).
 */
public class HttpResponse {
    public final int responseCode;
    public final String responseData;

    public HttpResponse(int responseCode, String responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }
}
