// Stand-in for Play Integrity's service error, with the API's error code.
package com.google.android.play.core.integrity;

public class IntegrityServiceException extends Exception {
    public static final int API_NOT_AVAILABLE = -1;
    private final int errorCode;

    public IntegrityServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
