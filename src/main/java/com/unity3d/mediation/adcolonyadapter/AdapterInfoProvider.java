/*
 * Describes the adapter to mediation as the ADCOLONY network, with fixed name and version strings,
 * through one shared INSTANCE.
 */
package com.unity3d.mediation.adcolonyadapter;

import androidx.annotation.NonNull;

import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterInfo;

/**
 * Describes this AdColony adapter to the mediation SDK.
 */
public class AdapterInfoProvider {
    public static final AdapterInfoProvider INSTANCE = new AdapterInfoProvider();

    @NonNull
    public AdapterInfo getAdapterInfo() {
        // Every call builds a new AdapterInfo.
        return new AdapterInfo(AdNetwork.ADCOLONY, "AdColony Adapter 1.0.0", "1.0.0");
    }
}
