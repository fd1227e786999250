/*
 * HttpClient throws this with code 1001 for an empty response body.
 */
package com.fenrimex.error;

public final class EmptyBodyException extends FenrimexException {
    public EmptyBodyException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
