package com.unity3d.mediation.mediationadapter;

/** Stand-in for the Unity mediation SDK's adapter info: network, adapter title and network SDK version. */
public class AdapterInfo {
    public final AdNetwork adNetwork;
    public final String title;
    public final String sdkVersion;

    public AdapterInfo(AdNetwork adNetwork, String title, String sdkVersion) {
        this.adNetwork = adNetwork;
        this.title = title;
        this.sdkVersion = sdkVersion;
    }
}
