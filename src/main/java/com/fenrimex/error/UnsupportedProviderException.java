/*
 * HttpClient throws this with code 1005 when the server answers HTTP 404.
 */
package com.fenrimex.error;

public final class UnsupportedProviderException extends FenrimexException {
    public UnsupportedProviderException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
