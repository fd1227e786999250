package com.unity3d.mediation.utilities;

import android.content.Context;

/** Stand-in for the Unity mediation SDK's advertising ID source interface. */
public interface AdvertisingInfoSource {
    String getAdvertisingId();

    void fetchAdvertisingInfo(Context context);
}
