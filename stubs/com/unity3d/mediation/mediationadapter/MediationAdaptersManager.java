package com.unity3d.mediation.mediationadapter;

import com.unity3d.mediation.logger.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the Unity mediation SDK's registry of the adapter info each network's adapter logs. */
public final class MediationAdaptersManager {
    public static final MediationAdaptersManager INSTANCE = new MediationAdaptersManager();
    public final Map<AdNetwork, AdapterInfo> adapterInfos = new ConcurrentHashMap<>();

    public void logAdapterInfo(AdapterInfo info) {
        Logger.info("Adapter " + info.adNetwork + ": " + info.title + ", SDK " + info.sdkVersion);
        adapterInfos.put(info.adNetwork, info);
    }

    public AdapterInfo getInfoForAdNetwork(AdNetwork adNetwork) {
        return adapterInfos.get(adNetwork);
    }
}
