// Stand-in for ML Kit (com.google.mlkit:common) MlKitException, thrown by the frame processors. The
// pose model is not served by any package here, so the ML Kit types the games call are written here.
package com.google.mlkit.common;

public class MlKitException extends Exception {
    public static final int UNAVAILABLE = 14;
    public static final int INVALID_ARGUMENT = 3;

    /**
     * The code is stored, but this stub has no getErrorCode, unlike ML Kit's exception.
     */
    private final int errorCode;

    public MlKitException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
