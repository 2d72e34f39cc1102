/*
 * Checked exception that carries only an integer error code.
 */
package app.dialog;

public final class ServiceErrorException extends Exception {
    public final int errorCode;

    public ServiceErrorException(int errorCode) {
        this.errorCode = errorCode;
    }
}
