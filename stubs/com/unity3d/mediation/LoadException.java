package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;

/** Stand-in for the Unity mediation SDK's load exception. */
public class LoadException extends Exception {
    public final LoadError loadError;

    public LoadException(String message, LoadError loadError) {
        super(message);
        this.loadError = loadError;
    }
}
