package com.vungle.warren.error;

/** Stand-in for the Vungle SDK's exception with an error code (obfuscated name kept). */
public class a extends Exception {
    private final int code;

    public a(int code, String message) {
        super(message);
        this.code = code;
    }

    /** The error code. */
    public int a() {
        return code;
    }
}
