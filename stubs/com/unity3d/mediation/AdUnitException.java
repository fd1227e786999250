package com.unity3d.mediation;

/** Stand-in for the Unity mediation SDK's ad unit exception. */
public class AdUnitException extends Exception {
    public AdUnitException(String message) {
        super(message);
    }

    public AdUnitException(String message, Throwable cause) {
        super(message, cause);
    }
}
