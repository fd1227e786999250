/*
 * HttpClient uses this for I/O failures (3001) and other unexpected exceptions (3999).
 */
package com.fenrimex.error;

public final class NetworkException extends FenrimexException {
    public NetworkException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
