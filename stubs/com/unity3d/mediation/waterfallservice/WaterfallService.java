package com.unity3d.mediation.waterfallservice;

/** Stand-in for the Unity mediation SDK's waterfall service interface (type only). */
public interface WaterfallService {
}
