/*
 * Checked exception carrying a status code alongside the message that getMessage returns.
 */
package com.dalvevio.solvalix.test.api;

public class ApiException extends Exception {
    private int code;
    private String message;
    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
    }
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
