package com.unity3d.mediation;

import android.content.Context;

import java.util.Map;

/** Stand-in for the Unity mediation SDK's privacy store: the "unity_mediation_data+privacy" preferences. */
public final class DataPrivacy {
    public static Map<String, ?> getPrivacyData(Context context) {
        return context.getSharedPreferences("unity_mediation_data+privacy", Context.MODE_PRIVATE).getAll();
    }
}
