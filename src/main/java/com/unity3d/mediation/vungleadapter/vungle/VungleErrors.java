/*
 * Translates Vungle SDK error objects into the mediation layer's load and show error enums, and
 * into a readable message that combines the error's numeric code with its localized text.
 */
package com.unity3d.mediation.vungleadapter.vungle;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.unity3d.mediation.errors.AdapterLoadError;
import com.unity3d.mediation.errors.ShowError;
import com.vungle.warren.error.a;

public class VungleErrors
{
    @NonNull
    public static String describeError(@NonNull a error)
    {
        // Both ad classes use this as the failure message that goes with the mapped enum.
        return "Vungle error with code ("+error.a()+") and message ("+error.getLocalizedMessage()+")";
    }

    @SuppressLint("SwitchIntDef")
    @NonNull
    public static AdapterLoadError toAdapterLoadError(@NonNull a error)
    {
        // Codes 1 and 8 get specific load errors; every other code falls back to
        // ADAPTER_AD_NETWORK_ERROR.
        switch (error.a())
        {
            case 1:
                return AdapterLoadError.NO_FILL;
            case 8:
                return AdapterLoadError.TOO_MANY_REQUESTS;
            default:
                return AdapterLoadError.ADAPTER_AD_NETWORK_ERROR;
        }
    }

    @SuppressLint("SwitchIntDef")
    @NonNull
    public static ShowError toShowError(@NonNull a error)
    {
        // Five codes map to AD_NOT_LOADED; all others become AD_NETWORK_ERROR.
        switch (error.a())
        {
            case 1:
            case 11:
            case 19:
            case 23:
            case 24:
                return ShowError.AD_NOT_LOADED;
            default:
                return ShowError.AD_NETWORK_ERROR;
        }
    }
}
