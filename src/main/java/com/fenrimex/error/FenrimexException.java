/*
 * Checked exception holding a numeric code and message; code 3001 with network error gives the
 * text Error no: 3001 error message: network error.
 */
package com.fenrimex.error;

public class FenrimexException extends Exception {
    private int errorCode;
    private String errorMessage;

    public FenrimexException(int errorCode, String errorMessage) {
        super(String.format("Error no: %d error message: %s", errorCode, errorMessage));
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
