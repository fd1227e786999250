package com.unity3d.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A helper interface with methods for SDK initialization */
public interface InitializationManager {

    /**
     * Registers given IInitializationListener
     *
     * @param listener IInitializationListener
     */
    void addInitializationListener(@NonNull IInitializationListener listener);

    /** @return string with SDK version */
    @NonNull
    String getSdkVersion();

    /**
     * Initializes the Mediation SDK.
     *
     * @param sdkConfiguration InitializationConfiguration
     */
    void initialize(@NonNull InitializationConfiguration sdkConfiguration);

    /**
     * Returns the installation ID.
     *
     * @return installation id, or null
     */
    @Nullable
    String getInstallationId();

    /**
     * Returns current initialization state.
     *
     * @return InitializationState which describes current SDK state
     */
    @NonNull
    InitializationState getState();
}
